/*
 * An empty protobuf-lite message whose two overrides give EmptyMessage a new instance and the
 * registered default, from which it serves parsing and building.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class ImageInfo extends EmptyMessage<ImageInfo> {
  private static final ImageInfo DEFAULT_INSTANCE = new ImageInfo();

  static {
    registerDefaultInstance(ImageInfo.class, DEFAULT_INSTANCE);
  }

  public static ImageInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected ImageInfo newMessage() {
    return new ImageInfo();
  }

  @Override
  protected ImageInfo defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
