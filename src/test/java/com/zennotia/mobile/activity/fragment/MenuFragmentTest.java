/*
 * Checks the more tab of the main page: entries that open their screens, the city picker that sets
 * MainApplication.cityId, the account-deletion entry shown only to a member, and sending feedback
 * through ProposalActivity. StubServers start before each test and Sessions.reset clears the state
 * after it. moreTab selects tab 3 and waits until that fragment exists and has a view.
 */
package com.zennotia.mobile.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.NewsActivity;
import com.zennotia.mobile.activity.ProposalActivity;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.core.MainApplication;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private View moreTab(MainPageActivity page) {
        page.selectTab(3);
        // The fragment and its view exist only some time after the tab is selected, so both are
        // checked before use.
        Sessions.waitFor(() -> page.tabHost.getFragment(3) != null && page.tabHost.getFragment(3).getView() != null);
        return page.tabHost.getFragment(3).getView();
    }

    @Test
    public void entriesOpenTheirScreensAndTheCityPickerSetsTheSearchCity() {
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        // The city names must be loaded first, or the picker's list would have nothing to click.
        Sessions.waitFor(() -> !new SrchMgr(app).getCityNames().isEmpty());
        View more = moreTab(page);
        // For a guest the account-deletion entry is hidden.
        assertEquals(View.GONE, more.findViewById(R.id.menuDelete).getVisibility());

        Sessions.click(more, "最新消息");
        assertEquals(NewsActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        Sessions.click(more, "選擇城市");
        AlertDialog cities = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = cities.getListView();
        // Clicks the first city through the list's adapter view; afterwards cityId is no longer
        // -1.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertNotEquals(-1, MainApplication.cityId);
    }

    @Test
    public void aMemberSendsFeedbackAndMaySeeAccountDeletion() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        MainPageActivity page = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        View more = moreTab(page);
        assertEquals(View.VISIBLE, more.findViewById(R.id.menuDelete).getVisibility());

        Sessions.click(more, "意見回饋");
        ProposalActivity proposal = Robolectric.buildActivity(ProposalActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // Sending with empty content only shows a toast and leaves the screen open.
        proposal.findViewById(R.id.proposal_send).performClick();
        assertEquals("請輸入意見內容", ShadowToast.getTextOfLatestToast());

        ((EditText) proposal.findViewById(R.id.proposal_content)).setText("地圖找屋很好用");
        // With content, the send completes, the screen finishes and the last toast starts with
        // "感謝".
        proposal.findViewById(R.id.proposal_send).performClick();
        Sessions.waitFor(proposal::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感謝"));
    }
}
