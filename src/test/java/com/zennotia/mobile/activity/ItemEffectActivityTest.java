package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;
import com.zennotia.mobile.ui.SellItemItemEffectView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ItemEffectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // a visitor opens a sale and a rent listing of the agent's today
        StubServers.start();
        visit("2001");
        visit("3001");
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
    }

    private void visit(String hid) {
        final ApiResult[] seen = new ApiResult[1];
        new RequestTask(new RequestTask.ContextCallback(app) {
            @Override
            public void onRequestSuccess(ApiResult r) {
                seen[0] = r;
            }
        }, "itemCache.listDetail3", Map.of("hid", hid)).execute();
        Sessions.waitFor(() -> seen[0] != null);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /** The screen as the home tile opens it, its account report loaded. */
    private static ItemEffectActivity fromHome() {
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Sessions.waitFor(() -> home.adapter.isIdle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Sessions.click(home.getWindow().getDecorView(), "成效追蹤");
        Intent opened = shadowOf(home).getNextStartedActivity();
        screen = Robolectric.buildActivity(ItemEffectActivity.class, opened).setup();
        ItemEffectActivity effect = screen.get();
        Sessions.waitFor(() -> effect.accountReport != null);
        return effect;
    }

    private static ActivityController<ItemEffectActivity> screen;

    /** Sets the date in the date picker that the screen shows and presses its button. */
    private static void pick(ItemEffectActivity effect, LocalDate day) {
        DatePickerDialog dialog = (DatePickerDialog) ((androidx.fragment.app.DialogFragment)
                effect.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        dialog.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Sessions.frames(1000);
    }

    private static String views(ItemEffectActivity effect) {
        return ((TextView) effect.findViewById(R.id.sellItemBrowse)).getText().toString();
    }

    @Test
    public void theHomeTileShowsTheMonthsViewsAndAnEarlierRangeHasNone() {
        ItemEffectActivity effect = fromHome();
        assertEquals("1 次", views(effect));
        // each figure of the sale account page beside its label
        for (int id : new int[]{R.id.browseCountTotal, R.id.contactTotal, R.id.sellItemBrowse, R.id.sellItemAdvance,
                R.id.sellItemPhoneCallBack, R.id.sellItemAdvancePhonecall}) {
            View label = ((ViewGroup) effect.findViewById(id).getParent()).getChildAt(0);
            assertTrue(label.isShown() && !((TextView) label).getText().toString().isEmpty());
        }

        LocalDate today = LocalDate.now();
        effect.findViewById(R.id.ItemEffectActivity_date_range_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(effect, today.minusMonths(3));
        pick(effect, today.minusMonths(2));
        Sessions.waitFor(() -> effect.accountReport != null);
        assertEquals(today.minusMonths(3).toString(), effect.mStartDate.getText().toString());
        assertEquals("0 次", views(effect));
    }

    /** Turned while its date picker is open, the screen comes back without the picker, and opens it again. */
    @Test
    public void turnedWhileItsDatePickerIsOpenTheScreenComesBackAndOpensItAgain() {
        fromHome().findViewById(R.id.ItemEffectActivity_date_range_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle saved = new Bundle();
        screen.pause().saveInstanceState(saved).stop().destroy();
        ItemEffectActivity turned = Robolectric.buildActivity(ItemEffectActivity.class, screen.getIntent()).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("dialog"));
        Sessions.waitFor(() -> turned.accountReport != null);

        turned.findViewById(R.id.ItemEffectActivity_date_range_previous).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pick(turned, LocalDate.now().minusMonths(1));
        assertEquals(LocalDate.now().minusMonths(1).toString(), turned.mStartDate.getText().toString());
    }

    @Test
    public void theRentTabOnScreenShowsTheRentReportsFiguresAndTheSaleTabTheSalePages() {
        ItemEffectActivity effect = fromHome();
        View screen = effect.getWindow().getDecorView();
        Sessions.click(screen, "出租");
        Sessions.waitFor(() -> "1 次".equals(effect.rentItemBrowse.getText().toString()));
        assertTrue(effect.rentItemBrowse.isShown());
        // each figure under its label, for this month
        assertTrue(Sessions.find(effect.findViewById(R.id.ItemEffectActivity_bottom_title_layout), "預約回電").isShown());
        assertEquals(LocalDate.now(ZoneId.of("Asia/Taipei")).toString().substring(0, 7), effect.rentTimeRange.getText().toString());

        Sessions.click(screen, "出售");
        assertTrue(effect.findViewById(R.id.view_pager_aimr_sell_content).isShown());
        assertFalse(effect.rentItemBrowse.isShown());
    }

    @Test
    public void anAccountWithNoListingsShowsTheNotFoundBlockWhosePostButtonOpensThePostingScreen() {
        ItemEffectActivity effect = fromHome();
        View screen = effect.getWindow().getDecorView();
        Sessions.click(screen, "物件成效");
        View list = effect.findViewById(R.id.listViewParent);
        SellItemItemEffectView items = (SellItemItemEffectView) effect.pageViews.get(1);
        Sessions.waitFor(() -> items.adapter.getCount() > 0);
        // the identity menu's sub-account, who has no sale listings
        effect.findViewById(R.id.iv_titlebar_drawer).performClick();
        Sessions.click(effect.slidingMenu, "李小華");
        View notFound = effect.findViewById(R.id.notFoundBlock);
        Sessions.waitFor(notFound::isShown);
        assertFalse(list.isShown());

        Sessions.click(screen, "立即刊登");
        Intent post = shadowOf(effect).getNextStartedActivity();
        assertEquals(Post2Activity.class.getName(), post.getComponent().getClassName());
        assertEquals("S", post.getStringExtra("objind"));

        Sessions.click(effect.slidingMenu, "主帳號");
        Sessions.waitFor(list::isShown);
        assertFalse(notFound.isShown());
    }
}
