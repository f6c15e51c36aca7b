/*
 * Decodes images from content URIs into bounded, EXIF-corrected Bitmaps and encodes them as JPEG
 * bytes or Base64 text. decodeScaledBitmap opens the URI three times: once to read the dimensions,
 * once to decode with subsampling, and once through readRotation to read the orientation tag. The
 * scaled* helpers wrap that decode, encode the result and recycle the Bitmap they created, so
 * callers get only the encoded data.
 */
package app.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageUtils {
    public static final Logger log = LoggerFactory.getLogger(ImageUtils.class);

    /** Compress a Bitmap to JPEG bytes */
    public static byte[] toJpegBytes(Bitmap bmp, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /** Compress a Bitmap to Base64 JPEG string */
    public static String toBase64Jpeg(Bitmap bmp, int quality) {
        // Base64.DEFAULT inserts line breaks into long output, so the returned string spans
        // several lines.
        return Base64.encodeToString(toJpegBytes(bmp, quality), Base64.DEFAULT);
    }

    /** Read EXIF rotation (0/90/180/270) */
    public static int readRotation(Context context, Uri uri) {
        // try-with-resources closes the stream; an open or close failure is printed and treated as
        // no rotation.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return readExifRotation(in);
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Every orientation other than the three rotations, including the default and the mirrored
     * ones, gives 0. A read failure also gives 0, so the image is left unrotated.
     */
    public static int readExifRotation(InputStream in) {
        try {
            ExifInterface exif = new ExifInterface(in);
            int o = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (o == ExifInterface.ORIENTATION_ROTATE_270) return 270;
            if (o == ExifInterface.ORIENTATION_ROTATE_180) return 180;
            if (o == ExifInterface.ORIENTATION_ROTATE_90) return 90;
            return 0;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Decode a scaled Bitmap from Uri and correct orientation by EXIF.
     */
    public static Bitmap decodeScaledBitmap(ContextWrapper contextWrapper, Uri uri, int maxW, int maxH) {
        try {
            // First, get original size
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream firstOpenInputStream = contextWrapper.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(firstOpenInputStream, null, opts);
            }

            // Second, decode with inSampleSize to avoid OOM
            BitmapFactory.Options opts2 = new BitmapFactory.Options();
            // The ratio is truncated to an int, and BitmapFactory uses the nearest lower power of
            // two, treating values below 1 as 1. Example: 4000x3000 into a 1000x1000 box gives
            // max(4.0, 3.0) = 4, which decodes at 1000x750.
            opts2.inSampleSize = (int) Math.max(opts.outWidth / (float) maxW, opts.outHeight / (float) maxH);
            if (opts2.inSampleSize < 0) opts2.inSampleSize = 0;
            Bitmap bmp;
            try (InputStream secondOpenInputStream = contextWrapper.getContentResolver().openInputStream(uri)) {
                bmp = BitmapFactory.decodeStream(secondOpenInputStream, null, opts2);
            }

            // Third, scale to the final destination
            float scale = Math.min(maxW / (float) bmp.getWidth(), maxH / (float) bmp.getHeight());
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int) (bmp.getWidth() * scale), (int) (bmp.getHeight() * scale), true);
            // createScaledBitmap can return the same object when the size is unchanged, so the
            // source is recycled only when a new bitmap was made; the same check guards the
            // rotated copy below.
            if (bmp != scaled) bmp.recycle();

            // Finally, correct the orientation by EXIF
            int rotate = readRotation(contextWrapper, uri);
            if (rotate > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotate);
                Bitmap rotated = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
                if (scaled != rotated) scaled.recycle();
                scaled = rotated;
            }
            return scaled;
        } catch (Exception e) {
            // Any failure here, including a null decode reaching getWidth, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /** Convenience: get scaled JPEG bytes */
    public static byte[] scaledJpegBytes(ContextWrapper contextWrapper, Uri uri, int maxW, int maxH, int quality) {
        Bitmap bmp = decodeScaledBitmap(contextWrapper, uri, maxW, maxH);
        if (bmp == null) return null;
        byte[] data = toJpegBytes(bmp, quality);
        // The bitmap is recycled after encoding because it was created here and is not handed
        // back.
        bmp.recycle();
        return data;
    }

    /** Convenience: get scaled Base64 JPEG */
    public static String scaledBase64(ContextWrapper contextWrapper, Uri uri, int maxW, int maxH, int quality) {
        Bitmap bmp = decodeScaledBitmap(contextWrapper, uri, maxW, maxH);
        if (bmp == null) return null;
        String b64 = toBase64Jpeg(bmp, quality);
        bmp.recycle();
        return b64;
    }
}
