package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k4_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.v2_2;

public final class BarcodeSettingsBuilder extends v2_2 implements k4_2 {
  public BarcodeSettingsBuilder(BuilderToken token) {
    super(BarcodeConfig.getInstance());
  }
}
