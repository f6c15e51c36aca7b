/*
 * Normalizes a typed code into a fixed-format string and provides MD5 and SHA-256 hex helpers.
 * normalizeCode cleans the input and accepts only 12-character results beginning with 886. It then
 * interleaves three 8-character MD5 segments of the cleaned code with the code's own three
 * 4-character slices.
 */
package app.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CodeUtils {
    /**
     * 1) 全形→半形
     * 2) 去除空白
     * 3) 長度12且以886開頭 → 以 MD5 取三段 8 字元，與原碼三段交錯組合；否則回傳空字串
     */
    public static String normalizeCode(String raw) {
        if (raw == null || raw.isEmpty()) return "";
        // 先去掉空白與全形空白
        String s = raw.trim();
        // Inside the string only these two space characters are removed, so tabs and other
        // whitespace stay and will usually fail the length check.
        s = s.replace(" ", "").replace("　", "");
        // 全形→半形（0-9）
        s = s.replace("０", "0").replace("１", "1").replace("２", "2").replace("３", "3").replace("４", "4")
             .replace("５", "5").replace("６", "6").replace("７", "7").replace("８", "8").replace("９", "9");

        // Only length and prefix are checked, not that every character is a digit. Example: "886
        // 1234 56789" becomes "886123456789", sliced into 8861, 2345 and 6789, giving the
        // 36-character m1+8861+m2+2345+m3+6789.
        if (s.length() == 12 && s.startsWith("886")) {
            String part1 = s.substring(0, 4);
            String part2 = s.substring(4, 8);
            String part3 = s.substring(8, 12);

            String m1 = md5Segment(s, 8, 1); // 取MD5前8字元以8為一段切段
            String m2 = md5Segment(s, 8, 2);
            String m3 = md5Segment(s, 8, 3);

            s = m1 + part1 + m2 + part2 + m3 + part3;
            return s;
        }
        return "";
    }

    /** 取 MD5(UTF-8) 後，以固定長度 len 切段，index 從 1 開始 */
    public static String md5Segment(String input, int len, int index) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] dig = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : dig) {
                // Masking with 0xFF avoids sign extension, so byte -1 gives "ff" instead of
                // "ffffffff"; the next line pads values below 16 to two digits.
                String h = Integer.toHexString(b & 0xFF);
                if (h.length() == 1) sb.append('0');
                sb.append(h);
            }
            String hex = sb.toString(); // 32 chars
            // index must be at least 1 and index*len at most 32, otherwise substring throws; with
            // len 8, index 3 gives characters 16 to 23.
            int start = (index - 1) * len;
            return hex.substring(start, start + len);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }


    /** SHA-256 to lowercase hex */
    public static String sha256Hex(String input) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] dig = md.digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : dig) {
                String h = Integer.toHexString(b & 0xFF);
                if (h.length() == 1) sb.append('0');
                sb.append(h);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
