/*
 * Robolectric tests of the sale-market analysis screen, each depending on the stub server's seed
 * data. The first stores an agent and follows the main page's 戰情分析 tile through the intro pages
 * into the analysis. It then checks that the same tile skips the intro once the intro has been
 * seen. The second takes listing 2004 off sale so the member has nothing on sale; the analysis
 * then asks for a new post. Each test stores its own member, so tearDown resets the session to
 * keep one test's member and flags out of the next.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.zennotia.mobile.mgr.ItemActionManager;
import com.zennotia.mobile.testing.Sessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SellMktAnalyzeActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();


    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    @Test
    public void theHomeTileLeadsThroughTheIntroToTheHottestAreasAnalysis() {
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // The home page's adapter loads asynchronously; waiting for it to go idle and then
        // advancing the main looper a second makes sure the tile exists before it is looked up by
        // its text and clicked.
        Sessions.waitFor(() -> home.adapter.isIdle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Sessions.click(home.getWindow().getDecorView(), "戰情分析");
        Intent intro = shadowOf(home).getNextStartedActivity();
        assertEquals(SellMktAnalyzeIntroActivity.class.getName(), intro.getComponent().getClassName());

        // the first time there is no skipping: the pages are tapped through to the last
        SellMktAnalyzeIntroActivity pages = Robolectric.buildActivity(SellMktAnalyzeIntroActivity.class, intro).setup().get();
        // On a first visit showSkip is false, so no page can be jumped over and the intro only
        // finishes after every page has been clicked.
        assertFalse(pages.showSkip);
        for (View page : pages.introPages) {
            // Advancing the looper a second before each click lets the previous page's posted work
            // run before the next tap.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            page.performClick();
        }
        // Clicking the last page finishes the intro, and the activity it started is the analysis,
        // built next from that intent.
        assertTrue(pages.isFinishing());
        Intent opened = shadowOf(pages).getNextStartedActivity();
        SellMktAnalyzeActivity analysis = Robolectric.buildActivity(SellMktAnalyzeActivity.class, opened).setup().get();
        // The analysis view only becomes visible once its data has arrived, so the asserts on the
        // picked zipcode, the four area ranks and the work-area cities wait for that.
        Sessions.waitFor(() -> analysis.analyzeView.getVisibility() == View.VISIBLE);
        assertEquals("106", analysis.pickedData.get("zipcode"));
        assertEquals(4, analysis.areaRanks.size());
        assertFalse(analysis.workAreaCities.isEmpty());

        // once seen, the tile opens the analysis without the intro
        Sessions.click(home.getWindow().getDecorView(), "戰情分析");
        assertEquals(SellMktAnalyzeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberWithNothingOnSaleIsAskedToPostOne() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        final String[] done = new String[1];
        // String.valueOf turns a null error into "null", so done[0] becomes non-null whether the
        // take-off succeeds or fails, and the wait below always ends.
        new ItemActionManager(app).takeOffItem(2004L, err -> done[0] = String.valueOf(err));
        Sessions.waitFor(() -> done[0] != null);

        SellMktAnalyzeActivity analysis = Robolectric.buildActivity(SellMktAnalyzeActivity.class,
                new Intent(app, SellMktAnalyzeActivity.class)).setup().get();
        // With nothing on sale, the analysis shows an AlertDialog instead of its data. Its
        // positive button opens Post2Activity for a sale post (objind "S") and finishes the
        // analysis, whose view was never shown.
        Sessions.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Sessions.press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent post = shadowOf(analysis).getNextStartedActivity();
        assertEquals(Post2Activity.class.getName(), post.getComponent().getClassName());
        assertEquals("S", post.getStringExtra("objind"));
        assertTrue(analysis.isFinishing());
        assertEquals(View.GONE, analysis.analyzeView.getVisibility());
    }
}
