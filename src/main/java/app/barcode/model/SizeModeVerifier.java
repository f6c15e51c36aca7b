/*
 * Enum check for the proto runtime: a number is valid when SizeMode.forNumber maps it to anything
 * but 0.
 */
package app.barcode.model;

import com.google.protobuf.Internal;

public final class SizeModeVerifier implements Internal.EnumVerifier {
  public static final Internal.EnumVerifier SIZE_MODE_VERIFIER = new SizeModeVerifier();

  @Override
  public final boolean isInRange(int number) {
    return SizeMode.forNumber(number) != 0;
  }
}
