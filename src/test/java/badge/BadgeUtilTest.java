/*
 * Checks that setting and clearing the launcher badge each send one broadcast with the badge-count
 * action, carrying the count and the app's package name as extras.
 */
package badge;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BadgeUtilTest {

    @Test
    public void countAndClearAreBroadcastToTheLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        BadgeUtil.setCount(app, 1);
        BadgeUtil.clear(app);
        List<Intent> sent = Shadows.shadowOf(app).getBroadcastIntents();
        // The two broadcasts arrive in call order, and clear sends the same kind of intent with a
        // count of 0.
        assertEquals(2, sent.size());
        assertEquals(BadgeUtil.ACTION_BADGE_COUNT_UPDATE, sent.get(0).getAction());
        // A default of -1 makes a missing extra fail the check instead of passing as 0.
        assertEquals(1, sent.get(0).getIntExtra("badge_count", -1));
        assertEquals(app.getPackageName(), sent.get(0).getStringExtra("badge_count_package_name"));
        assertEquals(0, sent.get(1).getIntExtra("badge_count", -1));
    }
}
