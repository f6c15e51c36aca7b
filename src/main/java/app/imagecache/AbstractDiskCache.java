/*
 * Stores each image as a file whose name the FileNameGenerator derives from the image URI, placed
 * in cacheDir or, if that directory can't be created, in reserveCacheDir. Both save methods write
 * to a sibling ".tmp" file first and rename it onto the final name only after a good write,
 * deleting the temp file otherwise. As a result, a partly written image never shows up under its
 * final name. get only resolves the path; it doesn't check that the file exists.
 */
package app.imagecache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base disk cache.
 *
 */
public abstract class AbstractDiskCache implements DiskCache {

    public static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * Used both as the output stream buffer and as the chunk size handed to copyStream.
     */
    public int bufferSize = 32 * 1024; // 32 Kb

    public final File cacheDir;
    public final File reserveCacheDir;

    /**
     * FileNameGenerator
     */
    public final FileNameGenerator fileNameGenerator;

    public Bitmap.CompressFormat compressFormat = DEFAULT_COMPRESS_FORMAT;
    public int quality = 100;


    /**
     * reserveCacheDir may be null, in which case there is no fallback directory.
     */
    public AbstractDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator) {
        if (cacheDir == null) {
            throw new IllegalArgumentException("cacheDir argument must be not null");
        }
        if (fileNameGenerator == null) {
            throw new IllegalArgumentException("fileNameGenerator argument must be not null");
        }

        this.cacheDir = cacheDir;
        this.reserveCacheDir = reserveCacheDir;
        this.fileNameGenerator = fileNameGenerator;
    }

    @Override
    public boolean save(String imageUri, Bitmap bitmap) throws FileNotFoundException {
        File imageFile = resolveFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
        boolean loaded;
        try {
            // If compress throws, the stream is closed and the temp file deleted before the error
            // is rethrown, so no half-written file remains.
            loaded = bitmap.compress(compressFormat, quality, os);
        } catch (Throwable e) {
            IoUtils.closeSilently(os);
            tmpFile.delete();
            throw e;
        }
        IoUtils.closeSilently(os);
        // A failed rename counts as a failed save, so the temp file is removed below.
        if (loaded && !tmpFile.renameTo(imageFile)) {
            loaded = false;
        }

        if (!loaded) {
            tmpFile.delete();
        }
        // The bitmap is recycled after both success and failure, so callers must not use it
        // afterwards; only an exception from compress skips this.
        bitmap.recycle();
        return loaded;
    }

    @Override
    public File get(String imageUri) {
        return resolveFile(imageUri);
    }

    @Override
    public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
        File imageFile = resolveFile(imageUri);
        File tmpFile = new File(imageFile.getAbsolutePath() + ".tmp");
        boolean loaded = false;
        try {
            BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(tmpFile), bufferSize);
            try {
                // A false result from copyStream is handled like a failed write.
                loaded = IoUtils.copyStream(imageStream, os, listener, bufferSize);
            } finally {
                IoUtils.closeSilently(os);
            }
        } finally {
            // This runs in finally, so it also cleans up when the copy throws; loaded is still
            // false then and the exception propagates.
            if (loaded && !tmpFile.renameTo(imageFile)) {
                loaded = false;
            }
            if (!loaded) {
                tmpFile.delete();
            }
        }
        return loaded;
    }

    @Override
    public File getDirectory() {
        return cacheDir;
    }

    @Override
    public boolean remove(String imageUri) {
        return resolveFile(imageUri).delete();
    }

    @Override
    public void close() {
    }

    @Override
    public void clear() {
        // Only cacheDir is cleared, not reserveCacheDir; listFiles gives null when the directory
        // is missing. A non-empty subdirectory stays, because delete fails on it.
        File[] files = cacheDir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    public File resolveFile(String imageUri) {
        String fileName = fileNameGenerator.generate(imageUri);

        File dir = this.cacheDir;
        // mkdirs is tried on every call. If the reserve directory can't be used either, the path
        // still points into cacheDir.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            if (reserveCacheDir != null && (reserveCacheDir.exists() || reserveCacheDir.mkdirs())) {
                dir = reserveCacheDir;
            }
        }

        return new File(dir, fileName);
    }

}
