/*
 * Checks that CipherUtil round-trips text, non-ASCII characters included, through lowercase hex
 * under its built-in key and under a given password. Decrypting with another password must throw
 * instead of returning garbled text.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherUtilTest {

    @Test
    public void defaultKeyRoundTripsTextAsHex() {
        String clear = "{\"id\":\"42\",\"name\":\"王小明\"}";
        String hex = CipherUtil.encryptDefault(clear);
        assertNotEquals(clear, hex);
        // The output may contain only lowercase hex digits, with no uppercase letters and no
        // separators.
        assertEquals(true, hex.matches("[0-9a-f]+"));
        assertEquals(clear, CipherUtil.decryptDefault(hex));
    }

    @Test
    public void anotherPasswordCannotDecrypt() {
        String hex = CipherUtil.encryptHex("secret", "reservation form");
        assertEquals("reservation form", CipherUtil.decryptHex("secret", hex));
        assertThrows(RuntimeException.class, () -> CipherUtil.decryptHex("other", hex));
    }
}
