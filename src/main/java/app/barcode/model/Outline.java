/*
 * A field-less message on EmptyMessage; its default is built and registered once on class load,
 * and newMessage gives the runtime separate mutable instances.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class Outline extends EmptyMessage<Outline> {
  private static final Outline DEFAULT_INSTANCE = new Outline();

  static {
    registerDefaultInstance(Outline.class, DEFAULT_INSTANCE);
  }

  public static Outline getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected Outline newMessage() {
    return new Outline();
  }

  @Override
  protected Outline defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
