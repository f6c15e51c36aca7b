/*
 * A raw protobuf-lite builder that always starts from the default BarcodeSettings message,
 * whatever token is passed.
 */
package app.barcode.model;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class SettingsBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
  public SettingsBuilder(BuilderToken token) {
    super(BarcodeSettings.getDefaultInstance());
  }
}
