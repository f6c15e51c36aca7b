/*
 * Exercises the information pages: the site's news list, the personal messages list, the about
 * page, the official-account page and the feedback form, each run against the servers StubServers
 * starts. The news and personal message lists are RefreshListViews, whose inner ListView carries a
 * pull-to-refresh header before the rows; tap offsets the row by the header count. The
 * personal-messages test first sends two contact requests through item.advance.contact, so the
 * agent has messages to list. tearDown clears the session after each test.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;
import com.zennotia.mobile.ui.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import app.core.MainApplication;

/** The pages of the member menu and the more tab that show what the site and others sent. */
@RunWith(RobolectricTestRunner.class)
public class InfoPagesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /** Taps the list's row (the pull-to-refresh list counts its header first). */
    private void tap(RefreshListView list, int row) {
        // getRefreshableView gives the inner ListView, and performItemClick takes an adapter
        // position. With one header, row 0 becomes position 1.
        ListView rows = list.listView.getRefreshableView();
        rows.performItemClick(null, rows.getHeaderViewsCount() + row, 0);
    }

    @Test
    public void newsListsTheSitesNoticesAndOpensOne() throws InterruptedException {
        NewsActivity page = Robolectric.buildActivity(NewsActivity.class).setup().get();
        Sessions.waitFor(() -> page.noticeList.adapter.getCount() > 0);
        // the list asks for more once the notices have come: they are not added again
        page.noticeList.notifyDataRequested();
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            Sessions.frames(20);
        }
        // Still three notices, so the extra request added none.
        assertEquals(3, page.noticeList.adapter.getCount());
        assertEquals("地圖找房新增學區圖層", page.noticeList.adapter.getItem(0).title);

        tap(page.noticeList, 0);
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(WvActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped notice opens in the web view screen, with its address in the loc extra.
        assertEquals("https://www.homesite.example/news/3", opened.getStringExtra("loc"));
    }

    @Test
    public void personalMessagesListWhatBuyersAskedAndOpenTheReservations() {
        Map<String, Object> visit = new HashMap<>();
        visit.put("hid", 2001);
        visit.put("name", "張小姐");
        visit.put("tel", "0955111222");
        // A one-element array lets the anonymous callback set a flag the wait's lambda reads. It
        // is cleared before each request.
        final boolean[] sent = new boolean[1];
        for (String isAdvance : new String[] {"0", "1"}) { // a call-back request, then a visit
            visit.put("isAdvance", isAdvance);
            sent[0] = false;
            // onRequestFailed does nothing, so only a success ends the wait below.
            new RequestTask(new RequestTask.ContextCallback(app) {
                @Override
                public void onRequestSuccess(ApiResult result) {
                    sent[0] = true;
                }

                @Override
                public void onRequestFailed(ApiResult result) {
                }
            }, "item.advance.contact", visit).start();
            Sessions.waitFor(() -> sent[0]);
        }

        // The agent signs in only after the requests are sent; the page then lists them as his
        // messages.
        Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        PrsnlNewsActivity page = Robolectric.buildActivity(PrsnlNewsActivity.class).setup().get();
        Sessions.waitFor(() -> page.messageList.adapter.getCount() > 0);
        // The first row's title starts with the requester's name followed by the reservation
        // wording.
        assertTrue(page.messageList.adapter.getItem(0).title.startsWith("張小姐 預約看屋"));
        // the next page is empty: all are loaded, and the list stays as it is
        int shown = page.messageList.adapter.getCount();
        page.messageList.notifyDataRequested();
        // When every page is loaded, a further request ends in this toast, and the row count stays
        // the same.
        Sessions.waitFor(() -> "您所有的個人訊息均已載入完畢".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(shown, page.messageList.adapter.getCount());

        // both the visit's row and the call-back's open the reservation list
        for (int row = 0; row < 2; row++) {
            tap(page.messageList, row);
            Intent opened = shadowOf(page).getNextStartedActivity();
            assertEquals(ItemAdvActivity.class.getName(), opened.getComponent().getClassName());
        }
    }

    @Test
    public void aboutShowsTheAppsVersion() {
        AboutZennotiaActivity page = Robolectric.buildActivity(AboutZennotiaActivity.class).setup().get();
        // The version line is the label prefix followed by MainApplication.loadVersionName.
        assertEquals("版本 v" + ((MainApplication) app).loadVersionName(),
                ((TextView) page.findViewById(R.id.page_version)).getText().toString());
    }

    @Test
    public void theLinePageAddsTheOfficialAccountInLine() {
        LineAddActivity page = Robolectric.buildActivity(LineAddActivity.class).setup().get();
        // Tapping the add button fires a view intent carrying the account's address.
        Sessions.click(page.getWindow().getDecorView(), "加入範例公司");
        Intent opened = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://line.me/R/ti/p/%40exampleid"), opened.getData());
    }

    @Test
    public void feedbackFromTheMoreTabIsSentAndEmptyFeedbackIsNot() {
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        main.selectTab(3);
        Sessions.waitFor(() -> main.tabHost.getFragment(3) != null && main.tabHost.getFragment(3).getView() != null);
        View more = main.tabHost.getFragment(3).getView();
        Sessions.click(more, "意見回饋");
        ProposalActivity page = Robolectric.buildActivity(ProposalActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // An empty send shows a toast and keeps the page open. Once text is entered, the send
        // finishes the page and shows a thank-you toast.
        page.findViewById(R.id.proposal_send).performClick();
        assertEquals("請輸入意見內容", ShadowToast.getTextOfLatestToast());
        assertTrue(!page.isFinishing());

        ((EditText) page.findViewById(R.id.proposal_content)).setText("地圖找屋很好用");
        page.findViewById(R.id.proposal_send).performClick();
        Sessions.waitFor(page::isFinishing);
        assertEquals("感謝您的意見！", ShadowToast.getTextOfLatestToast());
    }
}
