package app.barcode.model;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BarcodeSettings extends GeneratedMessageLite implements MessageLiteOrBuilder {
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
  public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
    switch (method.ordinal()) {
      case 0:
        return (byte) 1;
      case 2:
        Object[] objects =
            new Object[] {"", "", FormatModeVerifier.FORMAT_MODE_VERIFIER, "", "", ""};
        String info = "";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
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
    GeneratedMessageLite.registerDefaultInstance(BarcodeSettings.class, defaultInstance);
  }
}
