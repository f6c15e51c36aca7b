/*
 * Covers the sale search form and the list it opens under Robolectric. searchTaipei fills the form
 * from a data extra, taps search and returns the intent the form started. Tests either build the
 * list from that intent or call the helper only so the last search is stored. The list is then
 * sorted and paged, a guest's favorite is followed through the login and start screens and back to
 * the list, and the form reopened without data is checked for the last search. Configuration is
 * synced before each test and the session is reset after it.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.mgr.FcmTokenManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.ItemListAdapter;
import com.zennotia.mobile.ui.SrchAdapter;
import com.zennotia.mobile.ui.ToastHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SellSearchActivity3Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadOptions() {
        Sessions.syncConfig(app);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /**
     * Returns the hids in row order and keeps duplicates, so the comparisons below check the sort
     * order.
     */
    private static List<Long> hids(ItemListAdapter adapter) {
        List<Long> hids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            hids.add(adapter.getItem(i).getHid());
        }
        return hids;
    }

    /** 台北市, 1000-3000萬 searched in the form; the list it opens. */
    private Intent searchTaipei() {
        // The form is pre-filled from the "data" extra: city 1 and a price range of 1000 to 3000.
        Intent form = new Intent(app, SellSearchActivity3.class).putExtra("data", "{\"city\":[\"1\"],\"price\":[\"1000,3000\"]}");
        SellSearchActivity3 search = Robolectric.buildActivity(SellSearchActivity3.class, form).setup().get();
        // The button is matched by its label exactly as displayed, with the space between the two
        // characters.
        Sessions.click(search.getWindow().getDecorView(), "搜 尋");
        // Peeks until the form has started the list, then takes the intent off the queue.
        Sessions.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void aSaleSearchWithACityAndAPriceRangeListsItsListingsSortedAndPaged() {
        Intent found = searchTaipei();
        assertEquals(SellItemListActivity3.class.getName(), found.getComponent().getClassName());
        // The form hands the list a serialized ItemSearchResult that already has two matches.
        assertEquals(2L, (long) ((ItemSearchResult) found.getSerializableExtra("itemSearchResult")).getNumFound());

        SellItemListActivity3 list = Robolectric.buildActivity(SellItemListActivity3.class, found).setup().get();
        ItemListAdapter rows = list.itemListView.getAdapter();
        // sortBy with true gives 2003 before 2002 and with false gives 2002 before 2003, so the
        // flag flips the price order; each wait ends when the rows match in that order.
        list.sortBy("listprice", true);
        Sessions.waitFor(() -> hids(rows).equals(Arrays.asList(2003L, 2002L)));
        list.sortBy("listprice", false);
        Sessions.waitFor(() -> hids(rows).equals(Arrays.asList(2002L, 2003L)));

        list.loadFirstPage(); // the page after the last one: nothing more
        Sessions.waitFor(() -> "已載入完畢！".equals(ShadowToast.getTextOfLatestToast()));
        // The rows stay 2002, 2003 after the toast, so the extra load neither clears nor
        // duplicates them.
        assertEquals(Arrays.asList(2002L, 2003L), hids(rows));
    }

    /**
     * Job 14: a guest's 追蹤 on a row opens the login; back from it, the listing is added to the member's favorites.
     * The login ends in the start screen, over the list and the main page as on a phone: it goes back to the list,
     * which stays.
     */
    @Test
    public void aGuestsFavoriteIsAddedOnceTheGuestHasLoggedIn() {
        ActivityController<SellItemListActivity3> screen = Robolectric.buildActivity(SellItemListActivity3.class, searchTaipei()).setup();
        SellItemListActivity3 list = screen.get();
        ItemListAdapter rows = list.itemListView.getAdapter();
        // Builds row 0's view straight from the adapter with no convert view, then clicks the
        // favorite button reached through the view holder tag.
        View row = rows.getView(0, null, list.itemListView.listView);
        long hid = rows.getItem(0).getHid();
        ((ItemListAdapter.ItemViewHolder) row.getTag()).favoriteButton.performClick();

        ShadowActivity.IntentForResult login = shadowOf(list).getNextStartedActivityForResult();
        // The list is paused and stopped, as when the login screen covers it.
        screen.pause().stop();
        MemLoginActivity page = Robolectric.buildActivity(MemLoginActivity.class, login.intent).setup().get();
        page.loginView.emailInput.setText(Sessions.AMY);
        page.loginView.passwordInput.setText("amy12345");
        page.loginView.loginButton.performClick();
        Sessions.waitFor(() -> new MemberManager(app).getMember() != null);
        Sessions.waitFor(page::isFinishing);
        // Sets the intro step before StartActivity is built, so the start screen does not show its
        // intro.
        new FcmTokenManager(app).setIntroStep("0"); // the launcher showed its intro before
        Intent end = shadowOf(page).getNextStartedActivity();
        // Clears the activities already queued as started, so the null checks below see only new
        // starts.
        shadowOf(app).clearNextStartedActivities();
        ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, end);
        // Not the task root, so the start screen sits over the list; it must finish without
        // starting anything.
        shadowOf(start.get()).setIsTaskRoot(false);
        start.setup();
        Sessions.waitFor(start.get()::isFinishing);
        assertNull(shadowOf(start.get()).getNextStartedActivity());
        // The login's result comes back as RESULT_CANCELED with no data. The favorite must still
        // be added once the list restarts and resumes.
        shadowOf(list).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        screen.restart().resume();

        Sessions.waitFor(() -> list.isItemFavorite(hid));
        assertTrue(list.isItemFavorite(hid));
        assertFalse(list.isFinishing());
        // The list stays open and starts nothing further.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Opened again, the form takes the last search, even when its options are opened and scrolled down at once. */
    @Test
    public void theFormOpenedAgainTakesTheLastSearchEvenScrolledDown() {
        // The returned intent is ignored: the search is run only so the form stores it as the last
        // search.
        searchTaipei();
        SellSearchActivity3 again = Robolectric.buildActivity(SellSearchActivity3.class, new Intent(app, SellSearchActivity3.class)).setup().get();
        SrchAdapter options = again.searchView.srchAdapter;
        // Toggles every group except index 0, from last to first, then scrolls to the last item.
        // Sessions.frames(1000) then lets the form settle before the toast and the selection are
        // read.
        for (int i = options.getItemCount() - 1; i > 0; i--) {
            options.toggleGroup(i);
        }
        again.searchView.rvList.scrollToPosition(options.getItemCount() - 1);
        Sessions.frames(1000);
        assertEquals("已幫您帶入上次的搜尋條件", ShadowToast.getTextOfLatestToast());
        // currentSelection's toString must hold exactly the stored city and price, and nothing
        // else.
        assertEquals("{city=[1], price=[1000,3000]}", again.searchView.currentSelection().toString());
    }

    /** The list's centred toast, which tells of a followed community's new listings, shows its message. */
    @Test
    public void theListsCentredToastShowsItsMessage() {
        // A plain Activity is enough as the toast's context.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        ToastHelper.showToast(list, "您追蹤的【 森林花園 】", Toast.LENGTH_LONG);
        // Reads the latest toast's own view and takes its text from the R.id.text view.
        TextView shown = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals("您追蹤的【 森林花園 】", shown.getText().toString());
    }
}
