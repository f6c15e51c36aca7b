/*
 * Drives the favorites tab of the main page under Robolectric, with a session for Amy stored in
 * setUp and wiped in tearDown. Each test first adds favorites through FavMgr. Then open builds
 * MainPageActivity, switches to the favorites tab and waits until its three sheet tabs exist, and
 * sheet selects one sheet and waits until every favorite has a laid-out row. Assertions read the
 * sheet's favItems, its RecyclerView rows, the tab titles and the intents the page starts, while
 * serverList asks the server directly so an on-screen change can be checked where it is stored.
 * All waiting goes through waitFor, which advances the main looper's clock so delayed steps run in
 * test time.
 */
package com.zennotia.mobile.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.activity.LocalMessageHub;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.RentItemDetailActivity3;
import com.zennotia.mobile.activity.RentSearchActivity2;
import com.zennotia.mobile.activity.SellItemDetailActivity3;
import com.zennotia.mobile.data.FavItemBase;
import com.zennotia.mobile.data.FavTabSheetBasicInfo.FavSheet;
import com.zennotia.mobile.mgr.FavMgr;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.FavSheetItemTagsEditBottomSheetDialogView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
// a screen tall enough that a sheet lays out all its rows (Robolectric gives each text line 41 px, so a row is ~400 px)
@Config(qualifiers = "w400dp-h1600dp")
public class FavFragmentViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by open and read by sheet, so sheet may only be called after open has run in the same
     * test.
     */
    private MainPageActivity page;
    private FavFragmentView fav;

    @Before
    public void setUp() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /** Runs the main looper, its clock too (the tab waits between steps), until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // The limit is 20 seconds of real time, while each pass advances the looper by 100 ms of
        // virtual time; the short real sleep lets work on other threads make progress between
        // passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails the test instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // After the condition holds, a further 1.5 s of looper time lets the steps the tab
        // schedules after a change finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }

    /** Adds the listings and community 1 (森林花園) to Amy's favorites. */
    private void favorite(long... hids) {
        // Holds hid strings and community ids alike; only its size is read.
        List<Object> added = new ArrayList<>();
        FavMgr.FavAddCallback done = new FavMgr.FavAddCallback() {
            @Override
            public void onItemAdded(String hid, String fromId, String fromType, String errMsg) {
                added.add(hid);
            }

            @Override
            public void onCommunityAdded(int comId, String fromId, String fromType, String comName, boolean isFav, String errMsg) {
                added.add(comId);
            }
        };
        // Every callback counts, whatever errMsg says, so a failed add still ends the wait.
        for (long hid : hids) {
            new FavMgr(app).addFavorite(String.valueOf(hid), null, null, done);
        }
        // Community 1 is always added as well, so the wait is for hids.length + 1 callbacks;
        // favorite(2001, 2002, 3001) waits for 4.
        new FavMgr(app).addCommunityFavorite(1, null, null, done);
        waitFor(() -> added.size() == hids.length + 1);
    }

    /** Opens the favorites tab of the main page and waits for the sheet at index to list. */
    private FavoriteListFragment open(int index) {
        page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        page.selectFavTab();
        fav = (FavFragmentView) page.tabHost.getFragment(1);
        // tabManager stays null until the tab builds it, so the null check must come before the
        // tab count is read.
        waitFor(() -> fav.tabManager != null && fav.tabManager.getTabWidget().getTabCount() == 3);
        return sheet(index);
    }

    private FavoriteListFragment sheet(int index) {
        // The tab is selected before its fragment is fetched, and the row count can only reach
        // favItems.size() because the tall screen in @Config lays out every row instead of
        // recycling them.
        fav.tabManager.setCurrentTab(index);
        FavoriteListFragment sheet = (FavoriteListFragment) fav.tabManager.getFragment(index);
        waitFor(() -> sheet.isReady() && sheet.recyclerView.getChildCount() == sheet.favItems.size());
        return sheet;
    }

    private static List<String> rows(FavoriteListFragment sheet) {
        List<String> ids = new ArrayList<>();
        // Separator entries are included too, and their itemId is "", as the taken-down test
        // shows.
        for (FavItemBase item : sheet.favItems) {
            ids.add(item.itemId());
        }
        return ids;
    }

    private static View row(FavoriteListFragment sheet, String text) {
        View row = Sessions.find(sheet.recyclerView, text);
        assertNotNull("no row shows " + text, row);
        return row;
    }

    private static String title(FavFragmentView fav, int index) {
        // Each tab view is a TextView whose title carries the sheet's count, e.g. "出售(2)".
        return ((TextView) fav.tabManager.getTabWidget().getChildTabViewAt(index)).getText().toString();
    }

    /**
     * The request body for favorite.list.all: type picks the sheet and the list is sorted by time
     * added.
     */
    private static Map<String, Object> sheetList(String type) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("sort", "addTime");
        return params;
    }

    /** Asks the server for the hids of a sheet. */
    private String serverList(String type) throws Exception {
        // A one-element array lets the anonymous callback hand back its result. Success and
        // failure both fill it, so the wait always ends, and the raw JSON text is returned for
        // contains checks.
        ApiResult[] answer = new ApiResult[1];
        new RequestTask(new RequestTask.ContextCallback(app) {
            @Override
            public void onRequestSuccess(ApiResult result) {
                answer[0] = result;
            }

            @Override
            public void onRequestFailed(ApiResult result) {
                answer[0] = result;
            }
        }, "favorite.list.all", sheetList(type)).start();
        waitFor(() -> answer[0] != null);
        return answer[0].getJsonData();
    }

    @Test
    public void eachSheetListsTheMembersFavoritesAndAnItemOpensItsDetail() {
        // 2001 and 2002 are sell listings and 3001 a rental, so with community 1 the titles read
        // 2, 1 and 1.
        favorite(2001, 2002, 3001);
        FavoriteListFragment sell = open(0);
        assertEquals("出售(2)", title(fav, 0));
        assertEquals("出租(1)", title(fav, 1));
        assertEquals("社區(1)", title(fav, 2));
        row(sell, "森林公園旁三房車位");
        row(sell, "信義商圈兩房");

        Sessions.click(sell.recyclerView, "信義商圈兩房");
        // getNextStartedActivity removes the intent it returns, so each click is checked with its
        // own call.
        Intent detail = shadowOf(page).getNextStartedActivity();
        assertEquals(SellItemDetailActivity3.class.getName(), detail.getComponent().getClassName());
        assertEquals("2002", detail.getStringExtra("hid"));

        FavoriteListFragment rent = sheet(1);
        assertEquals(List.of("3001"), rows(rent));
        Sessions.click(rent.recyclerView, "大安近捷運兩房");
        assertEquals(RentItemDetailActivity3.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        FavoriteListFragment community = sheet(2);
        assertEquals(FavSheet.community, community.sheet);
        row(community, "森林花園");
    }

    @Test
    public void sortingReordersTheSheet() {
        favorite(2001, 2002, 2003);
        FavoriteListFragment sell = open(0);
        // Sorting by total price low to high turns the adding order 2001, 2002, 2003 into 2003,
        // 2002, 2001.
        fav.toolbar.sortButton.performClick();
        Sessions.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "總價低到高");
        waitFor(() -> sell.favItems.size() == 3 && sell.isReady());
        assertEquals(List.of("2003", "2002", "2001"), rows(sell));
    }

    @Test
    public void aScrolledSheetKeepsItsRowsInView() {
        favorite(2001, 2002, 2003, 2004);
        FavoriteListFragment sell = open(0);
        // Scrolls 120 px and runs 100 frames; the list must still be shown afterwards.
        sell.recyclerView.scrollBy(0, 120);
        Sessions.frames(100);
        assertTrue(sell.recyclerView.isShown());
    }

    @Test
    public void tagsAreSavedAndFilterTheSheet() throws Exception {
        favorite(2001, 2002);
        FavoriteListFragment sell = open(0);
        // The first row's extra view opens the tag editor, which the sheet keeps as tagsEditView.
        View extra = ((FavItemHolder) sell.recyclerView.findViewHolderForAdapterPosition(0)).extraView;
        String hid = sell.favItems.get(0).itemId();
        extra.performClick();
        FavSheetItemTagsEditBottomSheetDialogView editor = sell.tagsEditView;
        ((EditText) editor.newTag).setText("學區");
        Sessions.click(editor, "新增");
        Sessions.click(editor, "完成");
        // The tag chip appears in tagsLayout only after the editor's "完成" saves it, and the
        // server's sell list then holds the tag.
        waitFor(() -> Sessions.find(sell.tagsLayout, "學區") != null);
        assertTrue(serverList("sell").contains("學區"));

        // Tapping the chip filters the sheet down to the one tagged listing.
        Sessions.click(sell.tagsLayout, "學區");
        waitFor(() -> sell.favItems.size() == 1);
        assertEquals(List.of(hid), rows(sell));
    }

    @Test
    public void deletingAFavoriteRemovesItOnTheServer() throws Exception {
        favorite(2001, 2002);
        FavoriteListFragment sell = open(0);
        FavItemHolder first = (FavItemHolder) sell.recyclerView.findViewHolderForAdapterPosition(0);
        String hid = sell.favItems.get(0).itemId();
        // The swipe's delete view asks for confirmation first; only the positive button removes
        // the row locally and on the server.
        first.swipeDeleteView.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> sell.favItems.size() == 1);
        assertFalse(rows(sell).contains(hid));
        assertFalse(serverList("sell").contains(hid));
    }

    @Test
    public void aListingTakenDownStandsUnderTheSeparatorWithOneNearIt() {
        favorite(2001, 2009);
        FavoriteListFragment sell = open(0);
        // 2009 is a taken-down listing, so it stands after a separator row whose itemId is "".
        assertEquals(List.of("2001", "", "2009"), rows(sell));
        assertEquals(View.VISIBLE, row(sell, "已下架或成交").getVisibility());
        SellFragment.SellHolder down = (SellFragment.SellHolder) sell.recyclerView.findViewHolderForAdapterPosition(2);
        // A taken-down row shows its down mark and recommendations but hides its extra view.
        assertEquals(View.VISIBLE, down.sellDownMark.getVisibility());
        assertEquals(View.VISIBLE, down.sellRecommendContainer.getVisibility());
        assertEquals(View.GONE, down.extraView.getVisibility());
    }

    @Test
    public void aFavoriteAddedElsewhereReloadsItsSheetThenTheTabReturns() {
        favorite(2001);
        FavoriteListFragment sell = open(0);
        FavoriteListFragment rent = sheet(1);
        // Adds 2002 on the server only; the tab learns of it through the message sent next.
        favorite(2002);
        // as the toggle on a listing's screen tells the other screens
        new LocalMessageHub(app).sendFavMessage(2002, true, "S");
        // The sell sheet reloads to two rows and pendingObjinds empties; then the tab returns to
        // the rent sheet, which was current before.
        waitFor(() -> sell.favItems.size() == 2 && fav.pendingObjinds.isEmpty());
        waitFor(() -> fav.tabManager.getCurrentTabIndex() == 1);
        assertEquals(1, page.tabHost.getCurrentTabIndex());
        assertTrue(rent.isReady());
    }

    @Test
    public void anEmptySheetShowsTheEmptyStateWithItsSearchLink() {
        favorite(2001);
        FavoriteListFragment rent = open(1);
        // With only a sell favorite, the rent sheet's single row is its empty state, whose link
        // opens the rent search.
        assertEquals(View.VISIBLE, ((FavItemHolder) rent.recyclerView.findViewHolderForAdapterPosition(0)).emptyStateView.getVisibility());
        Sessions.click(rent.recyclerView, "去找物件");
        assertEquals(RentSearchActivity2.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
