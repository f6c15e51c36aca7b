/*
 * Lite protobuf message with two name strings, an enum-backed format number and a boolean.
 * getFormat maps the stored int through SizeMode.forNumber, the same table SizeModeVerifier checks
 * in the message info, and reports 1 when that gives 0. The runtime drives creation and parsing
 * through dynamicMethod. One default instance is registered statically and returned by both
 * getInstance and getDefaultInstance.
 */
package app.barcode.model;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class DetectorOptions extends GeneratedMessageLite implements MessageLiteOrBuilder {
  private int bitField0;
  /**
   * Holds 2 until the default branch records 0 or 1, so the runtime can tell that no result has
   * been recorded yet.
   */
  private byte memoizedIsInitialized = 2;
  private String modelName_ = "";
  private String formatName_ = "";
  private int format_;
  private boolean enableFallback_;

  // Message operations requested by the proto runtime.
  @Override
  public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object arg1, Object arg2) {
    switch (method) {
      case GET_MEMOIZED_IS_INITIALIZED:
        return Byte.valueOf(memoizedIsInitialized);
      case BUILD_MESSAGE_INFO:
        Object[] objects =
            new Object[] {"", "", "", SizeModeVerifier.SIZE_MODE_VERIFIER, "", ""};
        String info = "";
        return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case NEW_MUTABLE_INSTANCE:
        return new DetectorOptions();
      case NEW_BUILDER:
        return new OptionsBuilder(null);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      default:
        // Any unlisted method ends here; a null arg1 records 0, anything else records 1.
        memoizedIsInitialized = (arg1 == null) ? (byte) 0 : (byte) 1;
        return null;
    }
  }

  public String getFormatName() {
    return formatName_;
  }

  public String getModelName() {
    return modelName_;
  }

  /** Returns the format, or 1 when the stored value is not known. */
  public int getFormat() {
    // For example, a stored number that SizeMode.forNumber maps to 0 is returned as 1.
    int result = SizeMode.forNumber(format_);
    return result == 0 ? 1 : result;
  }

  public static DetectorOptions getInstance() {
    return DEFAULT_INSTANCE;
  }

  public static DetectorOptions getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final DetectorOptions DEFAULT_INSTANCE;

  static {
    DetectorOptions defaultInstance = new DetectorOptions();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(DetectorOptions.class, defaultInstance);
  }
}
