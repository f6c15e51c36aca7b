/*
 * Pins UrlUtils query parsing and URL checks, and TimestampFormatter's relative label and its zone
 * shift, on fixed inputs.
 */
package app.synovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlUtilsTest {

    @Test
    public void queryParametersAreDecoded() {
        // Covers a bare key, a value with percent and plus escapes, and a value with a second
        // equals sign; only the first equals separates key from value, so d yields k=v.
        String url = "https://localhost/list?a=1&flag&c=x%20y+z&d=k=v";
        assertEquals("x y z", UrlUtils.getUrlParam(url, "c"));
        assertEquals("", UrlUtils.getUrlParam(url, "flag"));
        assertEquals("k=v", UrlUtils.getUrlParam(url, "d"));
        assertNull(UrlUtils.getUrlParam(url, "none"));
        assertNull(UrlUtils.getUrlParam("not a url", "a"));
        // Surrounding spaces are tolerated, and an ftp scheme does not count as a URL.
        assertTrue(UrlUtils.isUrl(" https://localhost.test/x "));
        assertFalse(UrlUtils.isUrl("ftp://localhost.test/x"));
        assertTrue(UrlUtils.isYoutubeUrl("https://youtu.be/abc"));
    }

    @Test
    public void timesAreShownAgoAndShiftedFromUtcPlus8() {
        assertEquals("1分鐘前看過", TimestampFormatter.formatTimeAgo(System.currentTimeMillis() - 90_000L));
        // 90,000,000 ms is 25 hours, past the range that gets a relative label, so the result is
        // empty.
        assertEquals("", TimestampFormatter.formatTimeAgo(System.currentTimeMillis() - 90_000_000L));
        // 10:00 read as UTC+8 is 02:00 UTC, eight hours earlier on the same day; text that cannot
        // be parsed yields null.
        assertEquals("2024-01-01 02:00", TimestampFormatter.parseAndFormat("yyyy-MM-dd HH:mm", "2024-01-01 10:00"));
        assertNull(TimestampFormatter.parseAndFormat("yyyy-MM-dd HH:mm", "yesterday"));
    }
}
