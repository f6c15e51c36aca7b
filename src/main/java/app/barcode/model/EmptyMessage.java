package app.barcode.model;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * A part of the barcode result whose fields the app never reads: a message with no fields.
 */
public abstract class EmptyMessage<M extends EmptyMessage<M>>
    extends GeneratedMessageLite<M, EmptyMessage.Builder<M>> implements MessageLiteOrBuilder {

  protected abstract M newMessage();

  protected abstract M defaultMessage();

  @Override
  protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
    switch (method) {
      case GET_MEMOIZED_IS_INITIALIZED:
        return (byte) 1;
      case BUILD_MESSAGE_INFO:
        return newMessageInfo(defaultMessage(), "\u0000\u0000", null);
      case NEW_MUTABLE_INSTANCE:
        return newMessage();
      case NEW_BUILDER:
        return new Builder<M>(defaultMessage());
      case GET_DEFAULT_INSTANCE:
        return defaultMessage();
      case GET_PARSER:
        return new DefaultInstanceBasedParser<M>(defaultMessage());
      default:
        return null;
    }
  }

  public static final class Builder<M extends EmptyMessage<M>>
      extends GeneratedMessageLite.Builder<M, Builder<M>> {
    Builder(M defaultInstance) {
      super(defaultInstance);
    }
  }
}
