/*
 * Builder seeded from BarcodeConfig's shared instance; the constructor ignores its token argument.
 */
package app.barcode.model;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite;

public final class BarcodeSettingsBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
  public BarcodeSettingsBuilder(BuilderToken token) {
    super(BarcodeConfig.getInstance());
  }
}
