/*
 * A field-less protobuf-lite message that registers one default instance on load and leaves every
 * runtime call to EmptyMessage, which uses newMessage and defaultMessage.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class LandmarkAdapter extends EmptyMessage<LandmarkAdapter> {
  private static final LandmarkAdapter DEFAULT_INSTANCE = new LandmarkAdapter();

  static {
    registerDefaultInstance(LandmarkAdapter.class, DEFAULT_INSTANCE);
  }

  public static LandmarkAdapter getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected LandmarkAdapter newMessage() {
    return new LandmarkAdapter();
  }

  @Override
  protected LandmarkAdapter defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
