/*
 * Holds no fields; it registers a single default instance when loaded and gives EmptyMessage that
 * instance and fresh ones for building and parsing.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class Summary extends EmptyMessage<Summary> {
  private static final Summary DEFAULT_INSTANCE = new Summary();

  static {
    registerDefaultInstance(Summary.class, DEFAULT_INSTANCE);
  }

  public static Summary getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected Summary newMessage() {
    return new Summary();
  }

  @Override
  protected Summary defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
