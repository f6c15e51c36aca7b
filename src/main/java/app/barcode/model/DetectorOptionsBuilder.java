/*
 * Builder over BarcodeResult; both constructors seed it from that default instance, and setResult
 * replaces one item entry and returns the builder for chaining.
 */
package app.barcode.model;

import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.GeneratedMessageLite;

public final class DetectorOptionsBuilder extends GeneratedMessageLite.Builder implements MessageLiteOrBuilder {
  public DetectorOptionsBuilder() {
    super(BarcodeResult.getDefaultInstance());
  }

  public DetectorOptionsBuilder setResult(int index, BarcodeItem value) {
    // copyOnWrite gives the builder its own mutable instance before setItem writes, so the shared
    // default is not changed.
    copyOnWrite();
    BarcodeResult.setItem((BarcodeResult) instance, index, value);
    return this;
  }

  public DetectorOptionsBuilder(BuilderToken token) {
    super(BarcodeResult.getDefaultInstance());
  }
}
