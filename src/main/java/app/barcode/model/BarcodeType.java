/*
 * Cannot be instantiated; forNumber maps 0 to 1 and every other number, negative ones included, to
 * 0.
 */
package app.barcode.model;

/**
 * An enum field of the barcode messages, held as its number. The copied messages carry no table
 * of its values, so only the proto3 default, 0, is known: forNumber gives 1 for it and 0 (not
 * known) for any other number.
 */
public final class BarcodeType {
  private BarcodeType() {}

  public static int forNumber(int number) {
    return number == 0 ? 1 : 0;
  }
}
