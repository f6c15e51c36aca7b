/*
 * Enum check for the proto runtime: a number is valid when BarcodeFormat.forNumber maps it to
 * anything but 0.
 */
package app.barcode.model;

import com.google.protobuf.Internal;

public final class FormatVerifier implements Internal.EnumVerifier {
  public static final Internal.EnumVerifier FORMAT_VERIFIER = new FormatVerifier();

  @Override
  public final boolean isInRange(int number) {
    return BarcodeFormat.forNumber(number) != 0;
  }
}
