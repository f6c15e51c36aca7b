/*
 * A message with no fields: its shared default is registered on class load, and EmptyMessage makes
 * its builder, parser and new instances through these two overrides.
 */
package app.barcode.model;

/** A part of the barcode result that the app never reads. */
public final class ExtraInfo extends EmptyMessage<ExtraInfo> {
  private static final ExtraInfo DEFAULT_INSTANCE = new ExtraInfo();

  static {
    registerDefaultInstance(ExtraInfo.class, DEFAULT_INSTANCE);
  }

  public static ExtraInfo getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  @Override
  protected ExtraInfo newMessage() {
    return new ExtraInfo();
  }

  @Override
  protected ExtraInfo defaultMessage() {
    return DEFAULT_INSTANCE;
  }
}
