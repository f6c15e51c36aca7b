/*
 * Encrypts and decrypts strings with AES in CBC mode, turning text into lowercase hex cipher text
 * and back. deriveKey hashes a password into the key, and every call uses the shared IV.
 * encryptHex runs UTF-8 encoding, encryptAes and toHex in that order, and decryptHex reverses it
 * with parseHex, decryptAes and UTF-8 decoding. The default variants pass an empty password.
 */
package app.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CipherUtil {

    // the IV: one AES block of zero bytes, as CBC takes no shorter one
    public static final byte[] EMPTY_BYTES = new byte[16];

    /**
     * Each byte yields two characters, high nibble first, so the output is twice as long. The mask
     * after the shift drops sign-extension bits, so byte -1 (0xff) gives 15 and 15, written as
     * "ff".
     */
    public static char[] toHex(byte[] data) {
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] out = new char[data.length << 1];
        for (int i = 0, j = 0; i < data.length; i++) {
            out[j++] = digits[(data[i] >> 4) & 0x0f];
            out[j++] = digits[(data[i] & 0x0f)];
        }
        return out;
    }

    public static String decryptDefault(final String hex) {
        return decryptHex("", hex);
    }

    /**
     * Checked exceptions, including a wrong key that fails the padding check, are rethrown as a
     * RuntimeException with the original as cause.
     */
    public static String decryptHex(final String password, final String hex) {
        try {
            return new String(decryptAes(deriveKey(password), EMPTY_BYTES, parseHex(hex)), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static byte[] decryptAes(final SecretKeySpec key, final byte[] iv, final byte[] cipherText)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // A new Cipher is built on each call, so calls share no cipher state. The IV must be 16
        // bytes and the cipher text a multiple of 16 bytes, or init or doFinal throws.
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
        return cipher.doFinal(cipherText);
    }

    public static String encryptDefault(final String s) {
        try {
            return encryptHex("", s);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static String encryptHex(final String password, final String clearText) {
        try {
            return new String(toHex(encryptAes(deriveKey(password), EMPTY_BYTES, clearText.getBytes("UTF-8"))));
        } catch (Exception e) {
            // Failures become a RuntimeException that carries only the message text, not the
            // cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    public static byte[] encryptAes(final SecretKeySpec key, final byte[] iv, final byte[] clearText)
            throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        // Padding adds 1 to 16 bytes, so 5 clear bytes encrypt to 16 and 16 clear bytes to 32,
        // which toHex turns into 64 characters.
        return cipher.doFinal(clearText);
    }

    // AES key is the SHA-256 digest of the password
    public static SecretKeySpec deriveKey(final String password) throws UnsupportedEncodingException,
            NoSuchAlgorithmException {
        // The SHA-256 digest is 32 bytes, which makes this an AES-256 key.
        final MessageDigest hasher = MessageDigest.getInstance("SHA-256");
        final byte[] pwb = password.getBytes("UTF-8");
        hasher.update(pwb, 0, pwb.length);
        return new SecretKeySpec(hasher.digest(), "AES");
    }

    public static byte[] parseHex(final String hex) {
        // Lowercasing lets uppercase digits match the lowercase table that hexCharsToBytes
        // searches.
        return hexCharsToBytes(hex.toLowerCase().toCharArray());
    }

    public static byte[] hexCharsToBytes(final char[] c) {
        final char[] digs = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        byte[] bytes = new byte[c.length >> 1];
        for (int i = 0, j = 0; i < bytes.length; i++) {
            // The table is sorted, so binarySearch returns a hex character's index, which is its
            // digit value: "3f" gives 3 and 15, and (3 << 4) + 15 = 63. Two characters are read
            // per byte, so a trailing odd character is ignored.
            bytes[i] = (byte) (((Arrays.binarySearch(digs, c[j++]) & 0x0f) << 4) +
                    (Arrays.binarySearch(digs, c[j++]) & 0x0f));
        }
        return bytes;
    }
}
