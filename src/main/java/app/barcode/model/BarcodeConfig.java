/*
 * A field-less protobuf-lite message on EmptyMessage: the static block registers its single
 * default instance, which getDefaultInstance, getInstance and defaultMessage all return, while
 * newMessage makes fresh mutable ones.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class BarcodeConfig extends EmptyMessage<BarcodeConfig> {
  private static final BarcodeConfig DEFAULT_INSTANCE = new BarcodeConfig();

  static {
    registerDefaultInstance(BarcodeConfig.class, DEFAULT_INSTANCE);
  }

  public static BarcodeConfig getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  public static BarcodeConfig getInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected BarcodeConfig newMessage() {
    return new BarcodeConfig();
  }

  @Override
  protected BarcodeConfig defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
