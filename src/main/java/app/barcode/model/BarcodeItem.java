/*
 * An empty protobuf-lite message whose default instance is made and registered when the class
 * loads; EmptyMessage builds parsers and builders from it, and newMessage supplies mutable
 * instances.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class BarcodeItem extends EmptyMessage<BarcodeItem> {
  private static final BarcodeItem DEFAULT_INSTANCE = new BarcodeItem();

  static {
    registerDefaultInstance(BarcodeItem.class, DEFAULT_INSTANCE);
  }

  public static BarcodeItem getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected BarcodeItem newMessage() {
    return new BarcodeItem();
  }

  @Override
  protected BarcodeItem defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
