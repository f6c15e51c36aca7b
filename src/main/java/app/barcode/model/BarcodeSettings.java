package app.barcode.model;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.b3_2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.k4_2;

public final class BarcodeSettings extends b3_2 implements k4_2 {
  private int bitField0;
  private String pages_ = "";
  private int sizeMode_;
  private String rawValue_ = "";
  private String displayValue_ = "";

  public String getPages() {
    return pages_;
  }

  public String getDisplayValue() {
    return displayValue_;
  }

  public String getRawValue() {
    return rawValue_;
  }

  // Message operations requested by the proto runtime, selected by method - 1.
  @Override
  public final Object H(int method, Object arg1, Object arg2) {
    switch (method - 1) {
      case 0:
        return (byte) 1;
      case 2:
        Object[] objects =
            new Object[] {"", "", FormatModeVerifier.FORMAT_MODE_VERIFIER, "", "", ""};
        String info = "";
        return y(DEFAULT_INSTANCE, info, objects);
      case 3:
        return new BarcodeSettings();
      case 4:
        return new SettingsBuilder(null);
      case 5:
        return DEFAULT_INSTANCE;
    }

    return null;
  }

  /** Returns the size mode, or 1 when the stored value is not known. */
  public int getSizeMode() {
    int result = FormatMode.forNumber(sizeMode_);
    return result == 0 ? 1 : result;
  }

  public static BarcodeSettings getInstance() {
    return DEFAULT_INSTANCE;
  }

  public static BarcodeSettings getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final BarcodeSettings DEFAULT_INSTANCE;
  static {
    BarcodeSettings defaultInstance = new BarcodeSettings();
    DEFAULT_INSTANCE = defaultInstance;
    b3_2.B(BarcodeSettings.class, defaultInstance);
  }
}
