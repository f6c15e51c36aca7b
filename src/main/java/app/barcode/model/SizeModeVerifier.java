package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f3_2;

public final class SizeModeVerifier implements f3_2 {
  public static final f3_2 SIZE_MODE_VERIFIER = new SizeModeVerifier();

  @Override
  public final boolean k(int number) {
    return SizeMode.forNumber(number) != 0;
  }
}
