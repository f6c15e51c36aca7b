/*
 * Follows an agent from the main page's left menu to the stock listing, then into one listing's
 * popularity analysis, its feedback dialog and the area analysis it links to. The agent is stored
 * in setUp and reset in tearDown. Each screen is built from the intent the previous one started,
 * as Android would launch it. submit presses the feedback dialog's positive button. Pressed with
 * no option chosen, the dialog must stay open; once an option is chosen, it must close.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;


import com.zennotia.mobile.R;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.NavigationMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopularAnalysisActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private static void submit(PopularAnalysisActivity analysis) {
        analysis.feedbackDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.waitFor(() -> true);
    }

    @Test
    public void aStockListingsPopularityLeadsToItsAreasAnalysis() {
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // The menu is clicked only once the home page's adapter is idle, after its data has
        // loaded.
        Sessions.waitFor(() -> home.adapter.isIdle());
        Sessions.click((NavigationMenu) home.getLeftMenu(), "可售庫存 NEW");
        PubInStockItemListActivity stock = Robolectric.buildActivity(PubInStockItemListActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        Sessions.waitFor(() -> !stock.itemAdapter.isEmpty());
        View row = stock.itemAdapter.getView(1, null, stock.listView); // the agent's own, after his sub-account's
        row.findViewById(2131361801).performClick();

        Intent opened = shadowOf(stock).getNextStartedActivity();
        // The row's button opens the analysis with the listing's hid as a long extra, 2009 for
        // this row.
        assertEquals(2009L, opened.getLongExtra("hid", 0));
        PopularAnalysisActivity analysis = Robolectric.buildActivity(PopularAnalysisActivity.class, opened).setup().get();
        Sessions.waitFor(() -> analysis.result != null);
        assertEquals("大安庫存兩房", ((TextView) analysis.findViewById(R.id.tv_item_hname)).getText().toString());
        assertEquals(View.VISIBLE, analysis.sellMarketView.getVisibility());
        // No-break spaces are replaced with ordinary ones first, so the check holds however the
        // screen spaces the city and district.
        assertTrue(((TextView) analysis.findViewById(R.id.tv_sell_market)).getText().toString().replace('\u00a0', ' ').startsWith("台北市 大安區"));

        // the feedback goes only with something in it
        analysis.feedbackButton.performClick();
        Sessions.waitFor(() -> true);
        submit(analysis);
        // With no option selected, the submit leaves the dialog showing.
        assertTrue(analysis.feedbackDialog.isShowing());
        analysis.feedbackDialog.findViewById(R.id.view_option_8a).performClick();
        submit(analysis);
        assertFalse(analysis.feedbackDialog.isShowing());

        // The arrow in the sell-market view opens SellMktAnalyzeActivity with the picked area
        // under sellMarketPickedData.
        analysis.sellMarketView.findViewById(R.id.img_arrow).performClick();
        Intent area = shadowOf(analysis).getNextStartedActivity();
        assertEquals(SellMktAnalyzeActivity.class.getName(), area.getComponent().getClassName());
        assertTrue(area.hasExtra("sellMarketPickedData"));
    }
}
