/*
 * Runs a sell search from SellSearchActivity3, then finds it in the main page's history tab and
 * runs it again from there. syncConfig loads the search options before the test and Sessions.reset
 * clears the state after it. The form starts from the JSON condition in its data extra, city 1 and
 * one price range, and the rerun must reach the sell list with the same count found.
 */
package com.zennotia.mobile.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.SellItemListActivity3;
import com.zennotia.mobile.activity.SellSearchActivity3;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.RentalListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadOptions() {
        Sessions.syncConfig(app);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    @Test
    public void aSearchIsKeptInTheHistoryTabAndRunsAgainFromThere() {
        Intent form = new Intent(app, SellSearchActivity3.class).putExtra("data", "{\"city\":[\"1\"],\"price\":[\"1000,3000\"]}");
        SellSearchActivity3 search = Robolectric.buildActivity(SellSearchActivity3.class, form).setup().get();
        Sessions.click(search.getWindow().getDecorView(), "搜 尋");
        // peek leaves the intent in place; a started screen shows that the search ran and could be
        // kept in the history.
        Sessions.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);

        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Sessions.waitFor(() -> page.adapter.isIdle());
        page.selectTab(2);
        SearchHistoryFragment tab = (SearchHistoryFragment) page.tabHost.getFragment(2);
        Sessions.waitFor(() -> tab.historyView != null && tab.historyView.getItemCount() > 1); // the day's header and the search
        // the row's tap area, over the search kept under the day's header
        ((RentalListAdapter.ItemViewHolder) tab.historyView.recyclerView.findViewHolderForAdapterPosition(1)).clickTarget.performClick();
        // Runs the main looper so the dialog the tap opens exists before getLatestDialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog detail = ShadowDialog.getLatestDialog();
        Sessions.click(detail.getWindow().getDecorView(), "搜 尋");

        Sessions.waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        Intent again = shadowOf(page).getNextStartedActivity();
        assertEquals(SellItemListActivity3.class.getName(), again.getComponent().getClassName());
        // The rerun hands the list screen its result, with 2 listings found.
        assertEquals(2L, (long) ((ItemSearchResult) again.getSerializableExtra("itemSearchResult")).getNumFound());
    }
}
