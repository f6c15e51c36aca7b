package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f3_2;

public final class BarcodeTypeVerifier implements f3_2 {
  public static final f3_2 BARCODE_TYPE_VERIFIER = new BarcodeTypeVerifier();

  @Override
  public final boolean k(int number) {
    return BarcodeType.forNumber(number) != 0;
  }
}
