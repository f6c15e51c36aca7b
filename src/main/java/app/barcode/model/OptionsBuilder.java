/*
 * A raw protobuf-lite builder that always starts from the default DetectorOptions message,
 * whatever token is passed.
 */
package app.barcode.model;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class OptionsBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
  public OptionsBuilder(BuilderToken token) {
    super(DetectorOptions.getDefaultInstance());
  }
}
