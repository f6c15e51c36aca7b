/*
 * A field-less protobuf-lite message that registers one shared default on loading; EmptyMessage
 * uses newMessage and defaultMessage to serve the runtime's instance, builder and parser requests.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class BoundingBox extends EmptyMessage<BoundingBox> {
  private static final BoundingBox DEFAULT_INSTANCE = new BoundingBox();

  static {
    registerDefaultInstance(BoundingBox.class, DEFAULT_INSTANCE);
  }

  public static BoundingBox getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected BoundingBox newMessage() {
    return new BoundingBox();
  }

  @Override
  protected BoundingBox defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
