/*
 * Writes a small blank JPEG with ImageUtils.toJpegBytes, optionally stamps an EXIF orientation tag
 * on it, and checks that readExifRotation turns that tag into clockwise degrees.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call gets its own temp file, so no case sees another case's tag; the pixels are blank,
     * and only the EXIF data matters.
     */
    private int rotationOf(String orientation) throws Exception {
        File jpeg = tmp.newFile();
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            out.write(ImageUtils.toJpegBytes(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888), 90));
        }
        // Null leaves the JPEG without an orientation tag, which must read as 0 degrees.
        if (orientation != null) {
            ExifInterface exif = new ExifInterface(jpeg.getAbsolutePath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
            exif.saveAttributes();
        }
        try (FileInputStream in = new FileInputStream(jpeg)) {
            return ImageUtils.readExifRotation(in);
        }
    }

    @Test
    public void exifOrientationGivesTheRotation() throws Exception {
        // The EXIF orientation values 6, 3 and 8 are the standard rotate-90, rotate-180 and
        // rotate-270 cases.
        assertEquals(90, rotationOf("6"));
        assertEquals(180, rotationOf("3"));
        assertEquals(270, rotationOf("8"));
        assertEquals(0, rotationOf(null));
    }
}
