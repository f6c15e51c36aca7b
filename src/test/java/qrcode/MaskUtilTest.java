/*
 * Checks the four QR mask penalty rules and the data-mask bit on small hand-built matrices. rows()
 * builds a BitMatrix that is as wide as the first string and as tall as the number of strings, and
 * sets each cell from its digit.
 */
package qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaskUtilTest {

    /**
     * Every row must be as long as the first, because the matrix width comes from rows[0].
     */
    private static BitMatrix rows(String... rows) {
        BitMatrix m = new BitMatrix(rows[0].length(), rows.length);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                m.set(x, y, rows[y].charAt(x) - '0');
            }
        }
        return m;
    }

    @Test
    public void penaltyRulesScoreRunsBlocksFindersAndBalance() {
        // one run of 7 dark cells in a row (5) plus the seven light columns of height 1 (none)
        assertEquals(5, MaskUtil.applyMaskPenaltyRule1(rows("1111111")));
        // a solid 3x3 area holds four 2x2 blocks
        assertEquals(12, MaskUtil.applyMaskPenaltyRule2(rows("111", "111", "111")));
        // 1:1:3:1:1 with light cells after it
        assertEquals(40, MaskUtil.applyMaskPenaltyRule3(rows("10111010000")));
        // The middle run is 110 instead of 111, so the 1:1:3:1:1 ratio is broken and nothing is
        // charged.
        assertEquals(0, MaskUtil.applyMaskPenaltyRule3(rows("10110010000")));
        // half dark is balanced; all dark is 50% off, ten 5% steps
        assertEquals(0, MaskUtil.applyMaskPenaltyRule4(rows("10", "01")));
        // All dark is 100%: |100 − 50| = 50, which is ten 5% steps at 10 each, giving 100.
        assertEquals(100, MaskUtil.applyMaskPenaltyRule4(rows("11", "11")));
    }

    @Test
    public void dataMaskBitFollowsThePattern() {
        // Mask 0 sets the bit where x + y is even: 0 + 1 + 1 is even, while 0 + 0 + 1 is odd.
        assertTrue(MaskUtil.getDataMaskBit(0, 1, 1));
        assertFalse(MaskUtil.getDataMaskBit(0, 0, 1));
        // Mask 2 sets the bit where x is a multiple of 3: 3 is, 4 is not.
        assertTrue(MaskUtil.getDataMaskBit(2, 3, 7));
        assertFalse(MaskUtil.getDataMaskBit(2, 4, 7));
        // Only masks 0 to 7 exist, so mask 8 is rejected.
        assertThrows(IllegalArgumentException.class, () -> MaskUtil.getDataMaskBit(8, 0, 0));
    }
}
