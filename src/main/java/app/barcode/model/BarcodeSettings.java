/*
 * Lite protobuf message with three strings and an enum-backed size mode that getSizeMode reports
 * as 1 when FormatMode gives 0. The runtime reaches it through dynamicMethod, and getInstance and
 * getDefaultInstance both return the one registered default.
 */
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

  // Message operations requested by the proto runtime.
  @Override
  public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
    switch (method) {
      case GET_MEMOIZED_IS_INITIALIZED:
        // With no memo field the answer is fixed: this message always reports itself initialized.
        return (byte) 1;
      case BUILD_MESSAGE_INFO:
        Object[] objects =
            new Object[] {"", "", FormatModeVerifier.FORMAT_MODE_VERIFIER, "", "", ""};
        String info = "";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case NEW_MUTABLE_INSTANCE:
        return new BarcodeSettings();
      case NEW_BUILDER:
        return new SettingsBuilder(null);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
    }

    // Every unlisted request, including one that would store an initialization result, ends here
    // and returns null without changing anything.
    return null;
  }

  /** Returns the size mode, or 1 when the stored value is not known. */
  public int getSizeMode() {
    // For example, a stored number that FormatMode.forNumber maps to 0 comes back as 1.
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
