/*
 * Enum check for the proto runtime: a number is valid when BarcodeType.forNumber maps it to
 * anything but 0.
 */
package app.barcode.model;

import com.google.protobuf.Internal;

public final class BarcodeTypeVerifier implements Internal.EnumVerifier {
  public static final Internal.EnumVerifier BARCODE_TYPE_VERIFIER = new BarcodeTypeVerifier();

  @Override
  public final boolean isInRange(int number) {
    return BarcodeType.forNumber(number) != 0;
  }
}
