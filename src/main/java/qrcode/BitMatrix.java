/*
 * Holds a width-by-height grid of byte cells stored as rows, so bits[y][x] is the cell at column
 * x, row y; every accessor takes x first but indexes the row first. The array is public and
 * getBits returns it as is, so the mask scorers read the same storage that set and fill write.
 */
package qrcode;

import java.lang.reflect.Array;
import java.util.Arrays;

public final class BitMatrix {
   public final byte[][] bits;
   public final int width;
   public final int height;

   public BitMatrix(int width, int height) {
      // Builds height rows of width bytes each, all starting at zero.
      this.bits = (byte[][])Array.newInstance(Byte.TYPE, height, width);
      this.width = width;
      this.height = height;
   }

   public void fill(byte b) {
      byte[][] rows = this.bits;

      for(byte[] row : rows) {
         Arrays.fill(row, b);
      }

   }

   public byte get(int x, int y) {
      return this.bits[y][x];
   }

   public byte[][] getBits() {
      return this.bits;
   }

   public int getHeight() {
      return this.height;
   }

   public int getWidth() {
      return this.width;
   }

   public void set(int x, int y, int b) {
      this.bits[y][x] = (byte)b;
   }

   public void setBoolean(int x, int y, boolean b) {
      byte[] row = this.bits[y];
      row[x] = (byte)(b ? 1 : 0);
   }

   @Override
   public String toString() {
      // The capacity allows two characters per cell; the row newlines can push the text past that,
      // and the builder then grows.
      StringBuilder result = new StringBuilder(2 * this.width * this.height + 2);

      for(int y = 0; y < this.height; ++y) {
         byte[] bitsY = this.bits[y];

         for(int x = 0; x < this.width; ++x) {
            byte bit = bitsY[x];
            // Only 0 and 1 print as digits; any other value, such as one written by set or fill,
            // prints as two spaces, so the columns stay aligned.
            switch(bit) {
            case 0:
               result.append(" 0");
               break;
            case 1:
               result.append(" 1");
               break;
            default:
               result.append("  ");
            }
         }

         result.append('\n');
      }

      return result.toString();
   }
}
