/*
 * Walks the stock-publishing flow: the select screen lists stock listings against the plan's
 * remaining quota, the confirmation names the plan, and the result screen reports what was
 * published. Each step is reached by next, which checks the activity the previous one started and
 * builds it from that intent. Quota and stock counts are read from the select screen's message
 * before and after, so each test traces the numbers, such as 2 places minus 1 published. done runs
 * an ItemActionManager call and waits until its callback reports no error.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.ItemActionManager;
import com.zennotia.mobile.testing.Sessions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PublishItemSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The default agent is stored for every test; some tests store another member over it
        // before opening any screen.
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /**
     * Shared by every step of the flow: it fails if the wrong screen was started and otherwise
     * builds that screen from the captured intent.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The stock screen as the menu's 介接物件刊登 opens it, its quota and first page loaded. */
    private PublishItemSelectActivity select() {
        PublishItemSelectActivity select = Robolectric.buildActivity(PublishItemSelectActivity.class,
                new Intent(app, PublishItemSelectActivity.class)).setup().get();
        // Waits until pageNum has moved past 1, which the tests take as the quota and first page
        // having loaded.
        Sessions.waitFor(() -> select.pageNum > 1);
        return select;
    }

    /** Picks the row and goes on to the confirmation. */
    private PublishConfirmActivity pickAndGoOn(PublishItemSelectActivity select, int position) {
        // A freshly drawn row is passed as the clicked view, so the pick goes through the same
        // click handler a real tap would use.
        select.listView.performItemClick(select.itemAdapter.getView(position, null, select.listView), position, 0);
        select.findViewById(R.id.btn_confirm).performClick();
        return next(select, PublishConfirmActivity.class);
    }

    /** Confirms, and the result screen that the confirmation opens. */
    private static PublishResultActivity publish(PublishConfirmActivity confirm) {
        confirm.findViewById(R.id.button_confirm).performClick();
        // The confirmation finishes itself on success; waiting for that also waits for the
        // server's reply.
        Sessions.waitFor(confirm::isFinishing);
        return next(confirm, PublishResultActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void done(java.util.function.Consumer<ItemActionManager.UpdateCallback> action) {
        final String[] result = new String[1];
        // String.valueOf maps a null err to "null", so result[0] stays null until the callback
        // fires and "null" then means success.
        action.accept(err -> result[0] = String.valueOf(err));
        Sessions.waitFor(() -> result[0] != null);
        assertEquals("null", result[0]);
    }

    @Test
    public void theAgentPublishesAStockListingWithinItsPlansQuota() {
        PublishItemSelectActivity select = select();
        assertEquals(1, select.itemAdapter.getCount());
        // One stock listing and two places left in the plan.
        assertEquals("共有 1 筆庫存物件，2 筆額度可刊登", select.message.getText().toString());

        PublishConfirmActivity confirm = pickAndGoOn(select, 0);
        // The confirmation names the agent plan and its two remaining places.
        assertEquals("本次將使用刊登方案：經紀人刊登方案,您尚有2筆可以使用", text(confirm, R.id.tv_promotion));

        PublishResultActivity result = publish(confirm);
        assertEquals("物件已進行刊登\n本次使用經紀人刊登方案刊登1筆", text(result, R.id.status));
        assertEquals("庫存物件已上架刊登", text(result, R.id.description_detail));
        result.confirmButton.performClick();
        Sessions.waitFor(result::isFinishing);
        PublishItemSelectActivity again = next(result, PublishItemSelectActivity.class);
        Sessions.waitFor(() -> again.pageNum > 1);
        // Publishing one listing empties the stock and uses one of the plan's two places: 1 − 1 =
        // 0 listings, 2 − 1 = 1 place.
        assertEquals("共有 0 筆庫存物件，1 筆額度可刊登", again.message.getText().toString());
    }

    @Test
    public void theApiAgentPublishesItsFedListingsAndTheResultsMenuOpensTheStockAgain() {
        // Switches to another member whose listings are fed in, with its own plan.
        Sessions.storeMember(app, "api.wu@example.com", "0d712ca44bdab22a427b21f9fbc3e9cf");
        PublishItemSelectActivity select = select();
        assertEquals("共有 3 筆庫存物件，2 筆額度可刊登", select.message.getText().toString());
        // Row 0 is picked here and pickAndGoOn picks row 1, so two listings go to the
        // confirmation.
        select.listView.performItemClick(select.itemAdapter.getView(0, null, select.listView), 0, 0);
        PublishConfirmActivity confirm = pickAndGoOn(select, 1);
        assertEquals("本次將使用刊登方案：介接刊登方案,您尚有2筆可以使用", text(confirm, R.id.tv_promotion));

        PublishResultActivity result = publish(confirm);
        assertEquals("物件已進行刊登\n本次使用介接刊登方案刊登2筆", text(result, R.id.status));
        // its arrow opens the menu, whose 介接物件刊登 the API agent has
        result.findViewById(R.id.btn_close).performClick();
        Sessions.click(((BaseActivity) result).slidingMenu, "介接物件刊登");
        PublishItemSelectActivity again = next(result, PublishItemSelectActivity.class);
        Sessions.waitFor(() -> again.pageNum > 1);
        // Two published: 3 − 2 = 1 listing left and 2 − 2 = 0 places.
        assertEquals("共有 1 筆庫存物件，0 筆額度可刊登", again.message.getText().toString());
    }

    @Test
    public void aSearchAfterAPickLeavesNothingPicked() {
        Sessions.storeMember(app, "api.wu@example.com", "0d712ca44bdab22a427b21f9fbc3e9cf");
        PublishItemSelectActivity select = select();
        select.listView.performItemClick(select.itemAdapter.getView(2, null, select.listView), 2, 0);
        // Searching replaces the rows, so a pick made before the search must be dropped rather
        // than point at a different row.
        select.search("套房");
        Sessions.waitFor(() -> select.pageNum > 1);
        assertEquals(1, select.itemAdapter.getCount());
        assertTrue(select.selectedPositions.isEmpty());
        // With nothing picked, the confirm button is disabled.
        assertTrue(!select.findViewById(R.id.btn_confirm).isEnabled());
    }

    @Test
    public void theServerRefusesWhenThePlanRunsOutBeforeTheConfirmation() {
        PublishConfirmActivity confirm = pickAndGoOn(select(), 0);
        // meanwhile the sub-account's stock listing and a new one take the last two places
        done(cb -> new ItemActionManager(app).putOnSale(2010L, cb::onDone));
        final ApiResult[] saved = new ApiResult[1];
        // A raw save request publishes a new listing outside the screens; with the putOnSale
        // above, it uses up the plan's last two places.
        new RequestTask(new RequestTask.ContextCallback(app) {
            @Override
            public void onRequestSuccess(ApiResult r) {
                saved[0] = r;
            }
        }, "item.publish.save.sellitem", Map.of("hname", "新刊登兩房", "typecode", "1", "zipcode", "106",
                "totalsize", 30, "listprice", 2000)).execute();
        Sessions.waitFor(() -> saved[0] != null);

        confirm.findViewById(R.id.button_confirm).performClick();
        // The confirmation still shows a plan with places left, but the server refuses; the screen
        // stays open, showing only a failure toast.
        Sessions.waitFor(() -> "刊登失敗".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!confirm.isFinishing());

        // opened again, the used-up plan lets nothing be picked
        PublishItemSelectActivity again = select();
        assertEquals("共有 1 筆庫存物件，0 筆額度可刊登", again.message.getText().toString());
        again.listView.performItemClick(again.itemAdapter.getView(0, null, again.listView), 0, 0);
        // With no places left, a pick is refused with a toast and selectedPositions stays empty.
        assertEquals("無刊登額度", ShadowToast.getTextOfLatestToast());
        assertTrue(again.selectedPositions.isEmpty());
    }
}
