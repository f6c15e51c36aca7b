package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k4_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.v2_2;

public final class DetectorOptionsBuilder extends v2_2 implements k4_2 {
  public DetectorOptionsBuilder() {
    super(BarcodeResult.getDefaultInstance());
  }

  public DetectorOptionsBuilder setResult(int index, BarcodeItem value) {
    o();
    BarcodeResult.setItem((BarcodeResult) e, index, value);
    return this;
  }

  public DetectorOptionsBuilder(BuilderToken token) {
    super(BarcodeResult.getDefaultInstance());
  }
}
