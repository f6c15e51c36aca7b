/*
 * An EnumVerifier for FormatMode numbers: isInRange holds only for 0, the one number forNumber
 * maps to nonzero.
 */
package app.barcode.model;

import com.google.protobuf.Internal;

public final class FormatModeVerifier implements Internal.EnumVerifier {
  public static final Internal.EnumVerifier FORMAT_MODE_VERIFIER = new FormatModeVerifier();

  @Override
  public final boolean isInRange(int number) {
    return FormatMode.forNumber(number) != 0;
  }
}
