/*
 * Drives the agent's published-listing screens: each test logs the stored agent in, builds the
 * main page, and reaches a list by clicking a left-menu row, then builds the activity that click
 * started from its captured intent. open and hids carry that path: open checks which screen the
 * row starts and waits for rows, and hids reads listing ids in adapter order so tests can compare
 * both content and order. State changes go through ItemActionManager or a broadcast, and the lists
 * are then reopened or waited on to observe them. tearDown runs Sessions.reset after every test.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zennotia.mobile.mgr.ItemActionManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.NavigationMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PubItemListActivityTest {
    /**
     * The Robolectric application, passed to every Sessions and ItemActionManager call so they all
     * act on the same app context.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private MainPageActivity home;

    @Before
    public void setUp() {
        // The member is stored before MainPageActivity is built, so the page is created with the
        // agent's session.
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // Blocks until home.adapter reports idle, so the menu clicks in open act on a settled
        // page.
        Sessions.waitFor(() -> home.adapter.isIdle());
    }

    @After
    public void tearDown() {
        // Runs after each test, pass or fail, so Sessions.reset always gets the chance to undo
        // what setUp and the test stored.
        Sessions.reset(app);
    }

    /** The list that a row of the agent's left menu opens, loaded. */
    private <T extends PubItemListActivity> T open(String row, Class<T> type) {
        // Robolectric records a started activity without launching it, so the intent is read back
        // and the list is built by hand on the next lines.
        Sessions.click((NavigationMenu) home.getLeftMenu(), row);
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Fails right here if the row starts some other screen, rather than later with a class
        // cast or with the wrong data.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the captured intent keeps whatever extras the menu row put on it.
        T list = Robolectric.buildActivity(type, intent).setup().get();
        // open only returns once the adapter holds at least one row; the counts and ids its
        // callers check rely on that.
        Sessions.waitFor(() -> !list.itemAdapter.isEmpty());
        return list;
    }

    /**
     * Reads getHid for each row from 0 to getCount, so the result keeps adapter order; for example
     * the stock list yields [2010, 2009].
     */
    private static List<Long> hids(PubItemListActivity list) {
        List<Long> hids = new ArrayList<>();
        for (int i = 0; i < list.itemAdapter.getCount(); i++) {
            hids.add(list.itemAdapter.getItem(i).getHid());
        }
        return hids;
    }

    @Test
    public void theAgentSeesItsSaleListingsByStatusAndOpensOneAsItsOwner() {
        ActiveItemListActivity active = open("曝光上架", ActiveItemListActivity.class);
        assertEquals(6, hids(active).size());
        // The header's count must match the six rows the adapter holds.
        assertTrue(active.message.getText().toString().endsWith("共有 6 筆"));
        // a row names its type
        assertEquals("電梯大樓", ((android.widget.TextView) row(active, 0).findViewById(com.zennotia.mobile.R.id.txtItemUsecode)).getText().toString());

        // one taken off shows among the closed ones
        final String[] done = new String[1];
        // String.valueOf turns a null err into "null", so done[0] stays null until the callback
        // fires and "null" then means success.
        new ItemActionManager(app).takeOffItem(2003L, err -> done[0] = String.valueOf(err));
        Sessions.waitFor(() -> done[0] != null);
        assertEquals("null", done[0]);
        // Reopening the closed list through the menu shows that exactly the listing taken off,
        // 2003, is there.
        assertEquals(List.of(2003L), hids(open("關閉中物件", EndItemListActivity.class)));

        PubInStockItemListActivity stock = open("可售庫存 NEW", PubInStockItemListActivity.class);
        // a main account's lists hold its sub-account's listings too, and offer them apart
        assertEquals(List.of(2010L, 2009L), hids(stock));
        // find fails unless the main account's sliding menu offers a separate entry for the
        // sub-account's listings.
        assertNotNull(Sessions.find(stock.slidingMenu, "子帳號自刊物件"));

        // Position 1 with a null view is enough here; the detail intent is then read as started
        // for a result.
        active.listView.performItemClick(null, 1, 0);
        ShadowActivity.IntentForResult detail = shadowOf(active).getNextStartedActivityForResult();
        assertEquals(SellItemDetailActivity3.class.getName(), detail.intent.getComponent().getClassName());
        // The hid extra must be the id of the clicked row (position 1), and publ marks the detail
        // as opened from the agent's own list.
        assertEquals(hids(active).get(1).longValue(), detail.intent.getLongExtra("hid", 0));
        assertTrue(detail.intent.getBooleanExtra("publ", false));
        assertEquals(5, detail.requestCode);

        // the owner's detail: the listing without the buyer's contact bar
        SellItemDetailActivity3 owner = Robolectric.buildActivity(SellItemDetailActivity3.class, detail.intent).setup().get();
        // The detail loads its item asynchronously, so getDetailItem stays null until the load
        // finishes.
        Sessions.waitFor(() -> owner.getDetailItem() != null);
        assertEquals(hids(active).get(1), owner.getDetailItem().getHid());
        // The owner's detail hides the buyer's contact bar entirely (GONE, not just invisible).
        assertEquals(android.view.View.GONE, owner.findViewById(com.zennotia.mobile.R.id.layout_advance_bottom_bar).getVisibility());
    }

    /** A row as the list's adapter draws it (the test host lays no rows out in the scroll view). */
    private static android.view.View row(PubItemListActivity list, int position) {
        // A null convertView makes the adapter inflate a fresh row on every call, so rows from
        // separate calls never share a view.
        return list.itemAdapter.getView(position, null, list.listView);
    }

    /** A finger's tap at the middle of the list's first row, on its 明細. */
    private static void tapDetail(PubItemListActivity list) {
        // getChildAt(0) needs the list laid out; the caller waits for getChildCount() > 0 before
        // calling.
        android.view.View button = list.listView.getChildAt(0).findViewById(com.zennotia.mobile.R.id.btnItemDetail);
        int[] at = new int[2];
        button.getLocationInWindow(at);
        int[] origin = new int[2];
        list.listView.getLocationInWindow(origin);
        // MotionEvents given to the list are in its own coordinates, so the button's window
        // position is shifted by the list's; for example a 100×40 button at (40, 300) in a list at
        // (0, 200) gives x = 40 + 50 = 90 and y = 100 + 20 = 120.
        float x = at[0] - origin[0] + button.getWidth() / 2f, y = at[1] - origin[1] + button.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point, sharing downTime t and 100 ms apart, make a single
        // tap rather than a long press or a drag.
        list.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.listView.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, x, y, 0));
        // ListView posts its item click after the UP, so frames are run before the caller reads
        // the started activity.
        Sessions.frames(600);
    }

    @Test
    public void aTapOnARowsDetailButtonOpensTheListing() {
        ActiveItemListActivity active = open("曝光上架", ActiveItemListActivity.class);
        // tapDetail reads the list's first child, which only exists once the list has laid out
        // rows.
        Sessions.waitFor(() -> active.listView.getChildCount() > 0);
        tapDetail(active);
        Intent detail = shadowOf(active).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(hids(active).get(0).longValue(), detail.getLongExtra("hid", 0));
    }

    @Test
    public void theAgentMovesPickedListingsThenAllToTheTopWithinTheDailyLimit() {
        UpdateItemListActivity update = open("出售更新排序", UpdateItemListActivity.class);
        // The remaining count of manual moves to the top is read from the first row; it starts at
        // 10.
        assertEquals(10, update.itemAdapter.getItem(0).getRemainManualSortableNumber().intValue());
        for (int position : new int[]{1, 3}) {
            // A freshly drawn row is passed as the clicked view, the way the list would pass one,
            // for picks at positions 1 and 3.
            update.listView.performItemClick(row(update, position), position, 0);
        }
        android.widget.Button submit = update.findViewById(com.zennotia.mobile.R.id.btn_confirm);
        // With rows picked the button offers to update only the picked ones.
        assertEquals("更新已勾選", submit.getText().toString());
        submit.performClick();
        Sessions.waitFor(() -> "更新需求已送出".equals(ShadowToast.getTextOfLatestToast()));
        Sessions.waitFor(() -> update.itemAdapter.getCount() == 6);
        // Two picked listings use two of the day's moves: 10 − 2 = 8, and the picks are cleared,
        // so the button goes back to updating all.
        assertEquals(8, update.itemAdapter.getItem(0).getRemainManualSortableNumber().intValue());
        assertEquals("全部更新", submit.getText().toString());

        // nothing picked: all six go up, and the day's updates run out
        ShadowToast.reset();
        submit.performClick();
        Sessions.waitFor(() -> "更新需求已送出".equals(ShadowToast.getTextOfLatestToast()));
        Sessions.waitFor(() -> update.itemAdapter.getCount() == 6);
        // With nothing picked all six rows are moved: 8 − 6 = 2.
        assertEquals(2, update.itemAdapter.getItem(0).getRemainManualSortableNumber().intValue());

        // a notice (the view-state broadcast) reloads the sale list: one taken off elsewhere is gone
        final String[] done = new String[1];
        new ItemActionManager(app).takeOffItem(update.itemAdapter.getItem(0).getHid(), err -> done[0] = String.valueOf(err));
        Sessions.waitFor(() -> done[0] != null);
        // setPackage keeps the view-state broadcast inside this app; the list reloads on it and
        // drops the listing just taken off, 6 → 5.
        app.sendBroadcast(new Intent("com.zennotia.mobile.service.brdcst.viewstate").setPackage(app.getPackageName()));
        Sessions.waitFor(() -> update.itemAdapter.getCount() == 5);
    }

    @Test
    public void withoutAMemberTheUpdateListSendsToTheStartToComeBack() {
        // Clearing the member first means the update list is created with no one logged in.
        new com.zennotia.mobile.mgr.MemberManager(app).clearAllMemberData();
        UpdateItemListActivity update = Robolectric.buildActivity(UpdateItemListActivity.class,
                new Intent(app, UpdateItemListActivity.class).putExtra("objind", "R")).setup().get();
        // The activity finishes itself; the test waits for that before reading the intent it
        // started.
        Sessions.waitFor(update::isFinishing);
        Intent start = shadowOf(update).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        // The start screen gets where to return (updateItemList) and the original objind, so the
        // user can come back to the same list after logging in.
        assertEquals("updateItemList", start.getStringExtra("redirect"));
        assertEquals("R", start.getStringExtra("objind"));
    }
}
