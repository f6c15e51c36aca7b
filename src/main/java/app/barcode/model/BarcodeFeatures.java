/*
 * A field-less protobuf-lite message: EmptyMessage answers the runtime's dynamicMethod calls,
 * using newMessage for fresh instances and defaultMessage for the single registered default.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class BarcodeFeatures extends EmptyMessage<BarcodeFeatures> {
  private static final BarcodeFeatures DEFAULT_INSTANCE = new BarcodeFeatures();

  static {
    registerDefaultInstance(BarcodeFeatures.class, DEFAULT_INSTANCE);
  }

  public static BarcodeFeatures getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected BarcodeFeatures newMessage() {
    return new BarcodeFeatures();
  }

  @Override
  protected BarcodeFeatures defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
