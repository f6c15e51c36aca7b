/*
 * An EmptyMessage subclass with no fields: one default instance, registered at class load, backs
 * its builders and parser, and newMessage supplies fresh instances.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class Parsed extends EmptyMessage<Parsed> {
  private static final Parsed DEFAULT_INSTANCE = new Parsed();

  static {
    registerDefaultInstance(Parsed.class, DEFAULT_INSTANCE);
  }

  public static Parsed getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected Parsed newMessage() {
    return new Parsed();
  }

  @Override
  protected Parsed defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
