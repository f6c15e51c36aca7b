/*
 * Turns text into a QR code bit matrix. encode checks the arguments and reads the error correction
 * level (default L) and quiet zone width (default 4) from the hints. It passes the text, level and
 * hints to Encoder. renderMatrix then scales each module by the largest whole factor that fits and
 * centres the result in a BitMatrix. That matrix is never smaller than the code plus its quiet
 * zone.
 */
package barcode.qrcode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;
import com.google.zxing.qrcode.encoder.QRCode;

import java.util.Map;

import com.google.zxing.Writer;

import com.google.zxing.common.BitMatrix;

/**
 * This object renders a QR Code as a BitMatrix.
 */
public final class QRCodeWriter implements Writer {

    // Input cells equal to 1 are drawn as filled squares in the output matrix.
    public static BitMatrix renderMatrix(QRCode code, int width, int height, int quietZone) {
        ByteMatrix matrix = code.getMatrix();
        if (matrix == null) {
            // A QRCode without a module matrix cannot be drawn, so rendering stops here rather
            // than failing later on a null dereference.
            throw new IllegalStateException();
        }
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        int qrWidth = matrixWidth + (quietZone << 1);
        int qrHeight = matrixHeight + (quietZone << 1);
        // Raising the output to at least the code plus quiet zone keeps multiple at 1 or more. A
        // requested width of 0 therefore still gives a readable, minimum-size code.
        int outputWidth = Math.max(width, qrWidth);
        int outputHeight = Math.max(height, qrHeight);

        // The smaller ratio keeps modules square. Example: a 21x21 code with quiet zone 4 gives
        // qrWidth 29, and a 100x100 request gives multiple 100/29 = 3.
        int multiple = Math.min(outputWidth / qrWidth, outputHeight / qrHeight);
        // Padding centres the scaled code inside the output, covering both the quiet zone
        // and any extra space from the requested dimensions.
        int leftPadding = (outputWidth - (matrixWidth * multiple)) / 2;
        // Continuing the example, padding is (100 - 63) / 2 = 18 on each side. That is at least
        // the 4-module quiet zone times 3.
        int topPadding = (outputHeight - (matrixHeight * multiple)) / 2;

        BitMatrix output = new BitMatrix(outputWidth, outputHeight);
        for (int inputY = 0, outputY = topPadding; inputY < matrixHeight; inputY++, outputY += multiple) {
            // Write the contents of this row of the barcode
            for (int inputX = 0, outputX = leftPadding; inputX < matrixWidth; inputX++, outputX += multiple) {
                if (matrix.get(inputX, inputY) == 1) {
                    output.setRegion(outputX, outputY, multiple, multiple);
                }
            }
        }
        return output;
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
        // Null hints mean level L, quiet zone 4 and Encoder's own defaults.
        return encode(contents, format, width, height, null);
    }

    @Override
    public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints) throws WriterException {

        if (contents.isEmpty()) {
            throw new IllegalArgumentException("Found empty contents");
        }

        if (format != BarcodeFormat.QR_CODE) {
            throw new IllegalArgumentException("Can only encode QR_CODE, but got " + format);
        }

        // Zero is accepted and yields the minimum size from renderMatrix.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Requested dimensions are too small: " + width + 'x' + height);
        }

        ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;
        int quietZone = 4;
        if (hints != null) {
            if (hints.containsKey(EncodeHintType.ERROR_CORRECTION)) {
                // Going through toString accepts either the enum constant or its name as a string.
                // An unknown name makes valueOf throw IllegalArgumentException.
                errorCorrectionLevel = ErrorCorrectionLevel.valueOf(hints.get(EncodeHintType.ERROR_CORRECTION).toString());
            }
            if (hints.containsKey(EncodeHintType.MARGIN)) {
                // A margin value that is not an integer string throws NumberFormatException.
                quietZone = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
            }
        }

        QRCode code = Encoder.encode(contents, errorCorrectionLevel, hints);
        return renderMatrix(code, width, height, quietZone);
    }

}
