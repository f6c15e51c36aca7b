package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f3_2;

public final class FormatVerifier implements f3_2 {
  public static final f3_2 FORMAT_VERIFIER = new FormatVerifier();

  @Override
  public final boolean k(int number) {
    return BarcodeFormat.forNumber(number) != 0;
  }
}
