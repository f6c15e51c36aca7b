package app.barcode.model;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/** The message that {@link BarcodeResultBuilder} builds; the app reads none of its fields. */
public final class BarcodeResultMessage
    extends GeneratedMessageLite<BarcodeResultMessage, BarcodeResultBuilder>
    implements MessageLiteOrBuilder {
  private static final BarcodeResultMessage DEFAULT_INSTANCE = new BarcodeResultMessage();

  static {
    registerDefaultInstance(BarcodeResultMessage.class, DEFAULT_INSTANCE);
  }

  public static BarcodeResultMessage getInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case GET_MEMOIZED_IS_INITIALIZED:
        return (byte) 1;
      case BUILD_MESSAGE_INFO:
        return newMessageInfo(DEFAULT_INSTANCE, "\u0000\u0000", null);
      case NEW_MUTABLE_INSTANCE:
        return new BarcodeResultMessage();
      case NEW_BUILDER:
        return new BarcodeResultBuilder(null);
      case GET_DEFAULT_INSTANCE:
        return DEFAULT_INSTANCE;
      case GET_PARSER:
        return new DefaultInstanceBasedParser<BarcodeResultMessage>(DEFAULT_INSTANCE);
      default:
        return null;
    }
  }
}
