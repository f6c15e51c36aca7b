/*
 * Scores a grid of 0/1 cells with four penalty rules, and decides for each of eight mask patterns
 * which cells the pattern selects. Each rule reads the matrix's bits array directly and returns
 * its own penalty, so the four results are independent and can be summed. Rule 1 scores long runs
 * of equal cells, rule 2 equal 2x2 blocks, rule 3 a 1-0-1-1-1-0-1 pattern next to empty cells, and
 * rule 4 how far the share of 1 cells strays from half.
 */
package qrcode;

public final class MaskUtil {

   public static int applyMaskPenaltyRule1(BitMatrix matrix) {
      // Rows and columns are scored separately, so a cell can add to both a horizontal and a
      // vertical run.
      return applyMaskPenaltyRule1Internal(matrix, true) + applyMaskPenaltyRule1Internal(matrix, false);
   }

   /**
    * When isHorizontal is true, i walks rows and j walks columns; otherwise they swap. A run of n
    * equal cells with n of 5 or more adds 3 + (n - 5), so a run of 5 adds 3 and a run of 7 adds 5.
    */
   public static int applyMaskPenaltyRule1Internal(BitMatrix matrix, boolean isHorizontal) {
      int penalty = 0;
      int iLimit = isHorizontal?matrix.getHeight():matrix.getWidth();
      int jLimit = isHorizontal?matrix.getWidth():matrix.getHeight();
      byte[][] bits = matrix.getBits();

      for(int i = 0; i < iLimit; ++i) {
         int numSameBitCells = 0;
         byte prevBit = -1;

         for(int j = 0; j < jLimit; ++j) {
            byte bit = isHorizontal?bits[i][j]:bits[j][i];
            // Any two equal values extend a run, including values other than 0 and 1.
            if(bit == prevBit) {
               ++numSameBitCells;
            } else {
               if(numSameBitCells >= 5) {
                  penalty += 3 + (numSameBitCells - 5);
               }

               numSameBitCells = 1;
               prevBit = bit;
            }
         }

         // A run that reaches the end of the line is never closed inside the loop, so it is scored
         // here.
         if(numSameBitCells >= 5) {
            penalty += 3 + (numSameBitCells - 5);
         }
      }

      return penalty;
   }

   /**
    * Each 2x2 block of four equal cells counts once, and overlapping blocks count separately: a
    * 3x3 area of equal cells holds 4 blocks and scores 12.
    */
   public static int applyMaskPenaltyRule2(BitMatrix matrix) {
      int penalty = 0;
      byte[][] array = matrix.getBits();
      int width = matrix.getWidth();
      int height = matrix.getHeight();

      for(int y = 0; y < height - 1; ++y) {
         byte[] arrayY = array[y];

         for(int x = 0; x < width - 1; ++x) {
            byte value = arrayY[x];
            if(value == arrayY[x + 1] && value == array[y + 1][x] && value == array[y + 1][x + 1]) {
               ++penalty;
            }
         }
      }

      return 3 * penalty;
   }

   public static int applyMaskPenaltyRule3(BitMatrix matrix) {
      int numPenalties = 0;
      byte[][] array = matrix.getBits();
      int width = matrix.getWidth();
      int height = matrix.getHeight();

      for(int y = 0; y < height; ++y) {
         for(int x = 0; x < width; ++x) {
            byte[] arrayY = array[y];
            // The seven-cell pattern needs x + 6 < width. The four cells before or after it must
            // hold no 1; the range is cut to the row, so a pattern at x = 0 has an empty left side
            // and always qualifies. Each match adds 40.
            if(x + 6 < width && arrayY[x] == 1 && arrayY[x + 1] == 0 && arrayY[x + 2] == 1 && arrayY[x + 3] == 1 && arrayY[x + 4] == 1 && arrayY[x + 5] == 0 && arrayY[x + 6] == 1 && (isWhiteHorizontal(arrayY, x - 4, x) || isWhiteHorizontal(arrayY, x + 7, x + 11))) {
               ++numPenalties;
            }

            // Same test down column x, with the four cells above or below it checked.
            if(y + 6 < height && array[y][x] == 1 && array[y + 1][x] == 0 && array[y + 2][x] == 1 && array[y + 3][x] == 1 && array[y + 4][x] == 1 && array[y + 5][x] == 0 && array[y + 6][x] == 1 && (isWhiteVertical(array, x, y - 4, y) || isWhiteVertical(array, x, y + 7, y + 11))) {
               ++numPenalties;
            }
         }
      }

      return numPenalties * 40;
   }

   /**
    * Checks the half-open range [from, to), clamped to the row. An empty range returns true, and
    * any value other than 1 counts as white.
    */
   public static boolean isWhiteHorizontal(byte[] rowArray, int from, int to) {
      int start = Math.max(from, 0);
      int end = Math.min(to, rowArray.length);

      for(int i = start; i < end; ++i) {
         if(rowArray[i] == 1) {
            return false;
         }
      }

      return true;
   }

   public static boolean isWhiteVertical(byte[][] array, int col, int from, int to) {
      int start = Math.max(from, 0);
      int end = Math.min(to, array.length);

      for(int i = start; i < end; ++i) {
         if(array[i][col] == 1) {
            return false;
         }
      }

      return true;
   }

   public static int applyMaskPenaltyRule4(BitMatrix matrix) {
      int numDarkCells = 0;
      byte[][] array = matrix.getBits();
      int width = matrix.getWidth();
      int height = matrix.getHeight();

      for(int y = 0; y < height; ++y) {
         byte[] arrayY = array[y];

         for(int x = 0; x < width; ++x) {
            if(arrayY[x] == 1) {
               ++numDarkCells;
            }
         }
      }

      int numTotalCells = matrix.getHeight() * matrix.getWidth();
      // Integer arithmetic gives the number of whole 5% steps away from half dark. For 100 cells
      // with 60 dark, |120 - 100| * 10 / 100 = 2, so the penalty is 20; anything strictly between
      // 45 and 55 dark scores 0. A matrix with no cells divides by zero.
      int fivePercentVariances = Math.abs(numDarkCells * 2 - numTotalCells) * 10 / numTotalCells;
      return fivePercentVariances * 10;
   }

   /**
    * Returns true where the pattern's expression is 0. Since + binds tighter than &, y + x & 1
    * means (y + x) & 1. For pattern 6 at x = 1, y = 1: temp = 1, (1 + 1) & 1 = 0, so the cell is
    * selected. Patterns outside 0 to 7 throw.
    */
   public static boolean getDataMaskBit(int maskPattern, int x, int y) {
      int intermediate;
      switch(maskPattern) {
      case 0:
         intermediate = (y + x & 1);
         break;
      case 1:
         intermediate = (y & 1);
         break;
      case 2:
         intermediate = x % 3;
         break;
      case 3:
         intermediate = (y + x) % 3;
         break;
      case 4:
         intermediate = (y / 2 + x / 3 & 1);
         break;
      case 5:
         int temp = y * x;
         intermediate = (temp & 1) + temp % 3;
         break;
      case 6:
         temp = y * x;
         intermediate = (temp & 1) + temp % 3 & 1;
         break;
      case 7:
         temp = y * x;
         intermediate = (y + x & 1) + temp % 3 & 1;
         break;
      default:
         throw new IllegalArgumentException("Invalid mask pattern: " + maskPattern);
      }

      return intermediate == 0;
   }
}
