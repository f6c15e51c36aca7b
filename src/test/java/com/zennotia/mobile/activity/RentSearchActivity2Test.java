/*
 * Exercises the rent search form and what it leads to. Before each test, Sessions.syncConfig loads
 * the form's options. searchTaipeiRents opens the form from a saved search with the search flag
 * set, so the form starts the rent list on its own and the test picks up that intent. The tests
 * then follow it into the list and its rent sort, into the search history and back through 重新搜尋,
 * and into the custom rent range dialog, whose error messages are read from the dialog that
 * follows each confirm.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.SearchHistory;
import com.zennotia.mobile.testing.Sessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RentSearchActivity2Test {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadOptions() {
        // The form's options come from the synced config, so it runs before any form is built.
        Sessions.syncConfig(app);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /** As the saved search's 重新搜尋 opens the form: the first city (台北市), 10000-20000 a month; the list it opens. */
    private Intent searchTaipeiRents() {
        SearchHistory saved = new Gson().fromJson(
                "{\"data\":\"{\\\"city_s\\\":[\\\"0\\\"],\\\"zipcode_s\\\":[],\\\"rental_l\\\":[\\\"10000,20000\\\"]}\"}", SearchHistory.class);
        // With search true the form runs the saved search without any input and starts the list by
        // itself.
        Intent form = new Intent(app, RentSearchActivity2.class).putExtra("searchHistory", saved).putExtra("search", true);
        RentSearchActivity2 search = Robolectric.buildActivity(RentSearchActivity2.class, form).setup().get();
        // peekNextStartedActivity leaves the intent in place, so the getNextStartedActivity below
        // still returns it.
        Sessions.waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        return shadowOf(search).getNextStartedActivity();
    }

    @Test
    public void aRentSearchWithACityAndARentRangeListsItsListings() {
        Intent found = searchTaipeiRents();
        assertEquals(RentItemListActivity.class.getName(), found.getComponent().getClassName());

        RentItemListActivity list = Robolectric.buildActivity(RentItemListActivity.class, found).setup().get();
        List<Long> hids = new ArrayList<>();
        for (int i = 0; i < list.itemAdapter.getCount(); i++) {
            hids.add(((Item) list.itemAdapter.getItem(i)).getHid());
        }
        // Only listing 3002 matches the city and the 10000–20000 range.
        assertEquals(Arrays.asList(3002L), hids);
    }

    /** The list's 租金 sorts by the rent, and says so: the rent's own sort, not the sale's 總價. */
    @Test
    public void theRentListsRentTabSortsByTheRent() {
        RentItemListActivity list = Robolectric.buildActivity(RentItemListActivity.class, searchTaipeiRents()).setup().get();
        // The tab is found by its text anywhere in the window.
        Sessions.click(list.getWindow().getDecorView(), "租金");
        // Both the toast and the reloaded list are waited on, since the sort change triggers a new
        // load.
        Sessions.waitFor(() -> "租金由高到低排序".equals(ShadowToast.getTextOfLatestToast()) && list.itemAdapter.getCount() == 1);
        // The search condition's sort becomes rental, descending, rather than the sale list's
        // price sort.
        assertEquals(Arrays.asList("rental", "desc"), list.searchCondition.getCondition().get("sort"));
    }

    /** Job 18: the form's panel → 搜尋歷史 lists the search made; a row's detail runs it again (重新搜尋). */
    @Test
    public void aSearchInTheFormsHistoryRunsAgainFromItsDetail() {
        // The returned intent is not needed; running the search records it in the history.
        searchTaipeiRents(); // the search the history keeps

        // as the main page's 租屋搜尋 opens the form
        RentSearchActivity2 form = Robolectric.buildActivity(RentSearchActivity2.class, new Intent(app, RentSearchActivity2.class)).setup().get();
        form.findViewById(R.id.btn_menu).performClick();
        ((GridView) form.findViewById(R.id.gallery)).performItemClick(null, 1, 1); // 附近租屋, then 搜尋歷史
        Sessions.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        SearchHistoryListActivity history = Robolectric.buildActivity(SearchHistoryListActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        // The history list wraps a plain list, and the row is drawn against that inner list as its
        // parent.
        View row = history.adapter.getView(0, null, history.listView.getRefreshableView().getWrappedList());
        assertEquals("台北市", ((TextView) row.findViewById(R.id.text_title_small)).getText().toString());
        // A row's detail button opens the saved search's detail screen.
        row.findViewById(R.id.button_detail).performClick();

        SearchHistoryDetailActivity detail = Robolectric.buildActivity(SearchHistoryDetailActivity.class,
                shadowOf(history).getNextStartedActivity()).setup().get();
        Sessions.click(detail.getWindow().getDecorView(), "重新搜尋");
        RentSearchActivity2 again = Robolectric.buildActivity(RentSearchActivity2.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        Sessions.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        RentItemListActivity list = Robolectric.buildActivity(RentItemListActivity.class,
                shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals(1, list.itemAdapter.getCount());
        // Running it again gives the same single result, 3002, as the first search.
        assertEquals(3002L, (long) ((Item) list.itemAdapter.getItem(0)).getHid());
    }

    /** The rent option's 自訂 opens the range dialog; what it will not take, it says why. */
    private String confirmRange(AlertDialog range, String from, String to) {
        ((EditText) range.findViewById(R.id.dialogRangeMin)).setText(from);
        ((EditText) range.findViewById(R.id.dialogRangeMax)).setText(to);
        // A refused range leaves the range dialog open and shows a message dialog on top of it,
        // which then becomes the latest dialog.
        range.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.frames(20);
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        String text = ((TextView) message.findViewById(android.R.id.message)).getText().toString();
        // Closing the message with its negative button brings back the range dialog, so the same
        // dialog can be tried again.
        message.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Sessions.frames(20);
        return text;
    }

    @Test
    public void anEmptyOrInvertedRangeIsRefusedWithTheFormsOwnMessage() {
        RentSearchActivity2 form = Robolectric.buildActivity(RentSearchActivity2.class).setup().get();
        int rent = 0;
        // Options are looked up by key name, not by a fixed index, to find the rent option's
        // position.
        while (!form.options.get(rent).getKeyName().equals("rental_l")) {
            rent++;
        }
        ListView rows = form.findViewById(R.id.optionItems);
        // the first row, the city, with none chosen yet: the city choice's own 不限
        assertEquals("不限", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.subTitle)).getText().toString());
        // The rent row is clicked by that position, which opens its choices dialog.
        rows.performItemClick(null, rent, rent);
        Sessions.frames(20);
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        int own = form.optionDetailsByIndex.get(rent).size() - 1; // 自訂 comes last
        choices.getListView().performItemClick(null, own, own);
        Sessions.frames(20);

        AlertDialog range = (AlertDialog) ShadowDialog.getLatestDialog();
        // Both fields empty is refused with err_both_empty.
        assertEquals(app.getString(R.string.err_both_empty), confirmRange(range, "", ""));
        // A minimum above the maximum, 30000 to 10000, is refused with err_range_invalid.
        assertEquals(app.getString(R.string.err_range_invalid), confirmRange(range, "30000", "10000"));
        assertTrue(range.isShowing()); // left open to be put right
    }
}
