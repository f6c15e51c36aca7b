/*
 * Enum lookup map that returns null for every number.
 */
package app.barcode.model;

import com.google.protobuf.Internal;

public final class NoOpFactoryA implements Internal.EnumLiteMap {
  @Override
  public Internal.EnumLite findValueByNumber(int number) {
    return null;
  }
}
