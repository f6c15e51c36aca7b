/*
 * Drives a WebHelper.LoadTimeoutListener by hand. A page that finishes before its timeout reports
 * nothing, while a page left unfinished past it reports a single 408 error once the main looper
 * runs. It also checks that findFirstGroup returns the first non-null capture group of a match, or
 * null when nothing matches.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebHelperTest {

    @Test
    public void aPageThatNeverFinishesTimesOutOnce() {
        final List<String> errors = new ArrayList<>();
        WebHelper.LoadTimeoutListener listener = new WebHelper.LoadTimeoutListener() {
            @Override
            public long getTimeoutMillis() {
                return 5000;
            }

            @Override
            public void onPageError(int errorCode, String description, String failingUrl) {
                // The super call keeps the base class's own handling running before the error is
                // recorded.
                super.onPageError(errorCode, description, failingUrl);
                errors.add(errorCode + " " + failingUrl);
            }
        };
        listener.onPageStarted("https://localhost/a", null);
        listener.onPageFinished("https://localhost/a");
        listener.onPageStarted("https://localhost/b", null);
        // Ten seconds is twice the 5000 ms timeout, so a timer that fired more than once would
        // show as extra entries; only page b, never finished, may time out.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("[408 https://localhost/b]", errors.toString());

        // The second alternative matches, so group 1 is null and group 2, 7, is returned.
        assertEquals("7", WebHelper.findFirstGroup("a(\\d)|b(\\d)", "b7"));
        assertNull(WebHelper.findFirstGroup("a(\\d)", "b7"));
    }
}
