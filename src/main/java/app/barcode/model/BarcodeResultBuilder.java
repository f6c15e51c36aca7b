/*
 * Builder for BarcodeResultMessage, seeded from that type's shared instance; the constructor does
 * not read its token.
 */
package app.barcode.model;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite;

public final class BarcodeResultBuilder
      extends GeneratedMessageLite.Builder<BarcodeResultMessage, BarcodeResultBuilder>
      implements MessageLiteOrBuilder {
  public BarcodeResultBuilder(BuilderToken token) {
    super(BarcodeResultMessage.getInstance());
  }
}
