/*
 * Saves a bitmap as a JPEG in the shared image media store and returns the new row's content URI
 * as a string, or null on failure. saveImage inserts a row and writes the compressed bitmap into
 * it. On Android Q and earlier it also loads a thumbnail and passes it to createThumbnail, which
 * adds a 50 by 50 micro thumbnail row. A row that fails or gets no bitmap is deleted again.
 */
package app.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Size;

import java.io.OutputStream;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaSaver {

    public static final Logger LOG = LoggerFactory.getLogger(MediaSaver.class);

    public static String saveImage(final ContentResolver r, final Bitmap b, final String t, final String d) {
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.TITLE, t);
        v.put(MediaStore.Images.Media.DISPLAY_NAME, t);
        boolean hasDescription = d != null;
        if (hasDescription) v.put(MediaStore.Images.Media.DESCRIPTION, d);
        v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        long time = new Date().getTime();
        // DATE_ADDED and DATE_MODIFIED are in seconds while DATE_TAKEN stays in milliseconds, so
        // 90500 ms stores 90, 90 and 90500.
        v.put(MediaStore.Images.Media.DATE_ADDED, time / 1000);
        v.put(MediaStore.Images.Media.DATE_MODIFIED, time / 1000);
        v.put(MediaStore.Images.Media.DATE_TAKEN, time);
        Bitmap bm = null;
        OutputStream fos;
        Uri uri = null;
        try {
            uri = r.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
            boolean hasBitmap = b != null;
            if (hasBitmap) {
                fos = r.openOutputStream(uri);
                try {
                    // The finally closes the stream even when compress throws.
                    b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
                // From Android R on, the URI is returned at once and no thumbnail is made.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.Q) {
                    return uri != null ? uri.toString() : null;
                } else {
                    // The row id is the URI's last path segment and links the thumbnail row to the
                    // image.
                    long id = ContentUris.parseId(uri);
                    int reqW, reqH;
                    reqW = reqH = 96; // thumb requested size
                    // Only Android Q reaches this branch, since later versions returned above;
                    // older versions use the legacy MINI_KIND lookup.
                    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                        try {
                            bm = r.loadThumbnail(uri, new Size(reqW, reqH), null);
                        } catch (Exception x) {
                            // A failed load is only logged; bm stays null, so the thumbnail step
                            // is skipped and the image URI is still returned.
                            LOG.warn(String.format("drop, empty thumb: %s", x.getMessage()));
                        }
                    } else {
                        bm = MediaStore.Images.Thumbnails.getThumbnail(r, id, MediaStore.Images.Thumbnails.MINI_KIND, null);
                    }
                    if (bm != null) try{
                        Bitmap thumb = createThumbnail(r, bm, id, 50, 50, MediaStore.Images.Thumbnails.MICRO_KIND);
                        // createBitmap can return the source itself, so thumb is recycled only
                        // when it is a separate bitmap, and bm is recycled once in the finally.
                        if (bm != thumb && thumb != null) thumb.recycle();
                    } finally {
                        if (bm != null) bm.recycle();
                    }
                }
            } else {
                // Without a bitmap the empty row is removed and null is returned.
                r.delete(uri, null, null);
                uri = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure after the insert removes the row, so no empty entry remains.
            if (uri != null) r.delete(uri, null, null);
            uri = null;
        }
        return uri != null ? uri.toString() : null;
    }

    public static String saveImageWithContext(final Context c, final Bitmap b, final String t) {
        return MediaSaver.saveImage(c.getContentResolver(), b, t, null);
    }

    /*
     * Creates a thumbnail image from a bitmap source (any size) and saves it to provided resolver.
     *
     * @param r        the resolver to which save the thumbnail
     * @param b       the original bitmap to create a thumbnail from
     * @param srcId    the id of the source image within the resolver
     * @param targetW the target width of the thumbnail
     * @param targetH the target height of the thumbnail
     * @param kind     the thumbnail kind (see Images.Thumbnail#MICRO_KIND or Images.Thumbnail#MINI_KIND)
     * @return the scaled thumbnail, or null if it could not be saved
     */
    public static Bitmap createThumbnail(final ContentResolver r, final Bitmap b, final long srcId, final float targetW, final float targetH, final int kind) {
        Matrix matrix = new Matrix();
        // Separate x and y factors stretch the image to the exact target size: a 200 by 100 source
        // with a 50 by 50 target scales by 0.25 and 0.5.
        matrix.setScale(targetW / b.getWidth(), targetH / b.getHeight());
        Bitmap thumb = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

        ContentValues v = new ContentValues(4);
        v.put(MediaStore.Images.Thumbnails.KIND, kind);
        // The source id is narrowed to int for this column.
        v.put(MediaStore.Images.Thumbnails.IMAGE_ID, (int) srcId);
        v.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.getHeight());
        v.put(MediaStore.Images.Thumbnails.WIDTH, thumb.getWidth());

        Uri t = r.insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, v);
        // When the row cannot be inserted or written, null is returned, and saveImage's null check
        // then skips recycling.
        if (t == null) return null;
        try {
            OutputStream o = r.openOutputStream(t);
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, o);
            o.close();
            return thumb;
        } catch (Exception e) {
            LOG.error(e.getMessage());
        }
        return null;
    }
}
