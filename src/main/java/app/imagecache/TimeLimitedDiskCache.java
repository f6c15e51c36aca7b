package app.imagecache;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Disk cache limited by lifetime. Age of cached file is defined by last modification date.
 * Cached files which are older specified lifetime are deleted.
 *
 */
public class TimeLimitedDiskCache extends AbstractDiskCache {

	/**
	 * Last save or first-seen time per resolved file, in milliseconds. It takes precedence over
	 * the file's modification date.
	 */
	public final Map<File, Long> lastUsageDates = Collections.synchronizedMap(new HashMap<File, Long>());

	public final long maxFileAge;

	/**
	 * @param cacheDir
	 *            Directory for file caching. <b>Important:</b> Specify separate folder for cached files.
	 * @param maxFileAge
	 *            Max file age (in seconds). If file age will exceed this value then it'll be removed on next treatment (and
	 *            therefore be reloaded).
	 */
	public TimeLimitedDiskCache(File cacheDir, long maxFileAge) {
		// This constructor sets no reserve directory.
		this(cacheDir, null, com.nostra13.universalimageloader.core.DefaultConfigurationFactory.createFileNameGenerator(), maxFileAge);
	}

	@Override
	public boolean save(String imageUri, Bitmap bitmap) throws FileNotFoundException {
		boolean loaded = super.save(imageUri, bitmap);
		// Restarts the file's age from now.
		rememberUsage(imageUri);
		return loaded;
	}

	@Override
	public File get(String imageUri) {
		File file = super.get(imageUri);
		if (file != null && file.exists()) {
			boolean cached;
			// A file with no map entry falls back to its modification date, which is then recorded
			// in the map.
			Long loadingDate = lastUsageDates.get(file);
			if (loadingDate == null) {
				cached = false;
				loadingDate = file.lastModified();
			} else {
				cached = true;
			}

			// An expired file is deleted, but the same File object is still returned, so callers
			// must check exists().
			if (System.currentTimeMillis() - loadingDate > maxFileAge) {
				file.delete();
				lastUsageDates.remove(file);
			} else if (!cached) {
				lastUsageDates.put(file, loadingDate);
			}
		}
		return file;
	}

	@Override
	public boolean save(String imageUri, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		boolean saved = super.save(imageUri, imageStream, listener);
		rememberUsage(imageUri);
		return saved;
	}

	public final void rememberUsage(String imageUri) {
		File file = resolveFile(imageUri);
		long currentTime = System.currentTimeMillis();
		// Stamping the file as well keeps its age correct when the map has no entry, because
		// getFile then reads lastModified.
		file.setLastModified(currentTime);
		lastUsageDates.put(file, currentTime);
	}

	/**
	 * @param cacheDir
	 *            Directory for file caching. <b>Important:</b> Specify separate folder for cached files.
	 * @param reserveCacheDir
	 *            null-ok; Reserve directory for file caching. It's used when the primary directory isn't available.
	 * @param fileNameGenerator
	 *            Name generator for cached files.
	 * @param maxFileAge
	 *            Max file age (in seconds).
	 */
	public TimeLimitedDiskCache(File cacheDir, File reserveCacheDir, FileNameGenerator fileNameGenerator, long maxFileAge) {
		super(cacheDir, reserveCacheDir, fileNameGenerator);
		// Stored in milliseconds: 86400 seconds becomes 86,400,000.
		this.maxFileAge = maxFileAge * 1000L; // to milliseconds
	}

}
