/*
 * Robolectric tests of the protobuf barcode messages. The first checks what an empty BarcodeResult
 * and its nested parts read as, the two ends of FormatVerifier's range, and that a field-less
 * ImageInfo round-trips through zero bytes. The second checks the errors
 * DetectorOptionsBuilder.setResult raises and that the shared default result stays untouched.
 */
package app.barcode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeResultTest {

    @Test
    public void anEmptyResultReadsAsDefaults() throws Exception {
        BarcodeResult result = BarcodeResult.getDefaultInstance();
        assertEquals("", result.getRawText());
        assertFalse(result.hasRawText());
        // assertSame requires the very ByteString.EMPTY instance, not just an equal empty value.
        assertSame(ByteString.EMPTY, result.getRawBytes());
        assertTrue(result.getItemsList().isEmpty());
        assertSame(BoundingBox.getDefaultInstance(), result.getBoundingBox());
        assertSame(DetectorOptions.getDefaultInstance(), result.getTemplate());
        // On an empty message, format mode and error correction read as 1, not 0.
        assertEquals(1, result.getFormatMode());
        assertEquals(1, result.getErrorCorrection());
        // Checks only the two values given: 0 is accepted and 7 is refused.
        assertTrue(FormatVerifier.FORMAT_VERIFIER.isInRange(0));
        assertFalse(FormatVerifier.FORMAT_VERIFIER.isInRange(7));
        // a part with no fields writes nothing and reads back as its default
        assertEquals(0, ImageInfo.getDefaultInstance().toByteArray().length);
        assertEquals(ImageInfo.getDefaultInstance(), ImageInfo.getDefaultInstance().getParserForType().parseFrom(new byte[0]));
    }

    @Test
    public void theBuilderCopiesBeforeWritingAndRefusesAMissingItem() {
        DetectorOptionsBuilder builder = new DetectorOptionsBuilder();
        // An empty builder has no item at index 0, so setting one throws
        // IndexOutOfBoundsException. A null item throws NullPointerException instead, so the null
        // check comes before the index check.
        assertThrows(IndexOutOfBoundsException.class, () -> builder.setResult(0, BarcodeItem.getDefaultInstance()));
        assertThrows(NullPointerException.class, () -> builder.setResult(0, null));
        // The default result still has no items after the failed calls, so nothing was written
        // into it.
        assertTrue(BarcodeResult.getDefaultInstance().getItemsList().isEmpty());
    }
}
