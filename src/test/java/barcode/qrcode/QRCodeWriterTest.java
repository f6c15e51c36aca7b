/*
 * Verifies QRCodeWriter against ZXing's reader. The matrix it encodes is painted black on white
 * into ARGB pixels, and it must decode back to the same text at the requested size. The second
 * test pins how a requested size below the code's natural size is raised to the code plus its
 * margin, and which inputs are refused.
 */
package barcode.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.EncodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QRCodeWriterTest {

    @Test
    public void encodedMatrixDecodesBackToTheContents() throws Exception {
        BitMatrix m = new QRCodeWriter().encode("https://localhost/item/42", BarcodeFormat.QR_CODE, 200, 200);
        assertEquals(200, m.getWidth());
        int[] px = new int[m.getWidth() * m.getHeight()];
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                // Set bits become opaque black and clear bits opaque white, in the row-major int
                // array that RGBLuminanceSource reads.
                px[y * m.getWidth() + x] = m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF;
            }
        }
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(m.getWidth(), m.getHeight(), px)));
        assertEquals("https://localhost/item/42", new QRCodeReader().decode(image).getText());
    }

    @Test
    public void sizeIsRaisedToCodePlusMarginAndBadInputIsRefused() throws Exception {
        QRCodeWriter writer = new QRCodeWriter();
        // "A" fits a version 1 code: 21 modules, with a margin of 1 on each side.
        BitMatrix m = writer.encode("A", BarcodeFormat.QR_CODE, 0, 0, Collections.singletonMap(EncodeHintType.MARGIN, 1));
        // 21 modules plus a margin of 1 on each side gives 23, although 0 by 0 was asked for.
        assertEquals(23, m.getWidth());
        assertEquals(23, m.getHeight());
        // Empty contents, a format other than QR_CODE and a negative size are each refused with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> writer.encode("", BarcodeFormat.QR_CODE, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("A", BarcodeFormat.EAN_13, 10, 10));
        assertThrows(IllegalArgumentException.class, () -> writer.encode("A", BarcodeFormat.QR_CODE, -1, 10));
    }
}
