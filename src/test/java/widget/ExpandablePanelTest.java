/*
 * Checks that ExpandablePanel is only as tall as its close position while collapsed, animates to
 * its content's height when toggled open and back down when toggled shut, and tells its listener
 * of each toggle and of each animation's end. layout() measures the panel 300 wide with an
 * unbounded height and lays it out, returning the height the panel asked for.
 */
package widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import com.zennotia.mobile.testing.Sessions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ExpandablePanelTest {

    private static int layout(View v) {
        // The height is UNSPECIFIED, so the measured height is what the panel wants at this moment
        // of its animation rather than a cap.
        v.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        return v.getMeasuredHeight();
    }

    @Test
    public void toggleOpensToTheContentAndClosesToTheClosePosition() {
        ExpandablePanel panel = new ExpandablePanel(RuntimeEnvironment.getApplication());
        panel.setOrientation(LinearLayout.VERTICAL);
        // A full-width child 500 tall is what the panel shows when fully expanded.
        panel.addView(new View(RuntimeEnvironment.getApplication()), new LinearLayout.LayoutParams(-1, 500));
        // The 533 ms duration is well within the 1000 ms of frames run below, so each animation
        // finishes.
        panel.setDuration(533);
        panel.setClosePosition(100);
        final List<String> told = new ArrayList<>();
        panel.setListener(new PanelListener() {
            @Override
            public void onToggle() {
                told.add("toggle");
            }

            @Override
            public void onExpanded() {
                told.add("expanded");
            }

            @Override
            public void onCollapsed() {
                told.add("collapsed");
            }
        });
        // Collapsed, the panel measures to its close position of 100, not to the 500 of its
        // content.
        assertEquals(100, layout(panel));
        assertFalse(panel.isExpanded());

        panel.toggle();
        // isExpanded turns true and onToggle fires right away, before any frame runs; onExpanded
        // waits for the animation to end.
        assertTrue(panel.isExpanded());
        assertEquals("[toggle]", told.toString());
        Sessions.frames(1000);
        assertEquals(500, layout(panel));
        assertEquals("[toggle, expanded]", told.toString());

        panel.toggle();
        Sessions.frames(1000);
        assertEquals(100, layout(panel));
        assertEquals("[toggle, expanded, toggle, collapsed]", told.toString());
    }
}
