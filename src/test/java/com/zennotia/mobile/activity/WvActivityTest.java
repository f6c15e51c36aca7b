/*
 * Tests of WvActivity and its subclasses, the screens that show a site page in a WebView. open
 * builds a page of any class from an intent; title reads the page's header text; follow hands a
 * link to the WebView client as a tap would. Together they check the loaded address and title of
 * each page, the close addresses, and links that leave the app. They also cover links routed to
 * native screens, the JavaScript bridges, the login of a member the page signed in, and a
 * reservation push. StubServers answers the calls; the session is reset after each test.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.FcmTokenManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.WebCallAppGaEventBridge;
import com.zennotia.mobile.ui.WebCallAppNativeBridge;
import com.zennotia.mobile.testing.StubServers;

import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WvActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    static <T extends WvActivity> T open(Class<T> page, Intent intent) {
        // setClass points the intent at the requested page class, so bare extras and intents taken
        // from other screens open the same way; idling the main looper then runs the page's posted
        // work, such as loading its address.
        T activity = Robolectric.buildActivity(page, intent.setClass(RuntimeEnvironment.getApplication(), page)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String title(Activity activity) {
        // String.valueOf turns the header's CharSequence into a String, so it can be compared with
        // expected titles by equals.
        return String.valueOf(((TextView) activity.findViewById(R.id.txt_view_title)).getText());
    }

    /** A link that the page's WebView is asked to follow; true when the app handles it itself. */
    static boolean follow(WvActivity activity, String url) {
        // the screens ignore a second tap within half a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // shouldOverrideUrlLoading is called directly, as the WebView would for a tap; true means
        // the app took the link over. The looper is idled afterwards so the activities and dialogs
        // it starts are in place for the asserts.
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        boolean handled = client.shouldOverrideUrlLoading(activity.webView, url);
        shadowOf(Looper.getMainLooper()).idle();
        return handled;
    }

    @Test
    public void eachPageOpensOnItsAddressWithItsTitle() {
        String site = app.getString(R.string.web_url);
        Object[][] pages = {
                {WvActivity.class, new Intent().putExtra("loc", site + "/news/1").putExtra("tit", "最新消息"), site + "/news/1", "最新消息"},
                {WvActivity.class, new Intent().putExtra("loc", "localhost:18443/web/help"), "http://localhost:18443/web/help", app.getString(R.string.app_name)},
                {PrivPolActivity.class, new Intent().putExtra("act", "privacy"), site + "/privacy", "隱私權聲明"},
                {MortTrialActivity.class, new Intent().putExtra("act", "loan_calc"), site + "/loan_calc", "房貸試算"},
                {UserNeedsActivity.class, new Intent().putExtra("act", "user_needs"), site + "/user_needs", "客需盤點"},
                {RealpriceActivity.class, new Intent().putExtra("act", "realprice"), site + "/realprice", "實價登錄"},
                {FaqActivity.class, new Intent().putExtra("act", "faq"), site + "/faq", "使用說明"},
                {QuotActivity.class, new Intent().putExtra("act", "quot"), site + "/quot", "報價單"},
                {ItemAdvActivity.class, new Intent().putExtra("act", "adv_cus"), site + "/adv_cus", "預約清單"},
                {ItemAdActivity.class, new Intent().putExtra("act", "item_ad"), site + "/item_ad", "加購加值廣告"},
                {PtAdCentActivity.class, new Intent().putExtra("act", "point"), site + "/point", "儲值點數"},
                {PtAdCentSellActivity.class, new Intent().putExtra("act", "plan_sell"), site + "/plan_sell", "購買售屋方案"},
                {PtAdCentRentActivity.class, new Intent().putExtra("act", "plan_rent"), site + "/plan_rent", "購買租屋方案"},
                {ItemCommnActivity.class, new Intent().putExtra("act", "user_needs"), site + "/user_needs", "客需盤點"},
        };
        for (Object[] page : pages) {
            // The table holds its classes as plain Objects, so the cast to Class<WvActivity>
            // cannot be checked.
            @SuppressWarnings("unchecked")
            WvActivity activity = open((Class<WvActivity>) page[0], (Intent) page[1]);
            assertEquals(page[2], shadowOf(activity.webView).getLastLoadedUrl());
            assertEquals(page[3], title(activity));
        }
    }

    @Test
    public void withoutAnAddressThePageCloses() {
        // A page given neither a loc nor an act has nothing to load and finishes itself at once.
        assertTrue(open(WvActivity.class, new Intent().putExtra("tit", "x")).isFinishing());
    }

    @Test
    public void closeAndReloadAddressesCloseThePage() {
        WvActivity page = open(WvActivity.class, new Intent().putExtra("loc", app.getString(R.string.web_url) + "/a"));
        // The plain close address finishes the page with no result intent; the close/reload
        // address below finishes it with RESULT_OK and dirtyFav set.
        assertTrue(follow(page, "https://localhost:18443/web/mobile-web/close"));
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getResultIntent());

        // the favorites may have changed: the caller reloads them
        page = open(WvActivity.class, new Intent().putExtra("loc", app.getString(R.string.web_url) + "/a"));
        assertTrue(follow(page, "https://localhost:18443/web/mobile-web/close/reload"));
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("dirtyFav", false));
    }

    @Test
    public void anotherHostAndTheStoreGoOutOfTheApp() {
        WvActivity page = open(WvActivity.class, new Intent().putExtra("loc", app.getString(R.string.web_url) + "/a"));
        // Another host's https link, a market: link and a tel: link each return true and start an
        // ACTION_VIEW intent whose data is exactly the link, while the page stays open.
        String[] links = {"https://www.youtube.example/watch?v=1", "market://details?id=com.zennotia.mobile", "tel:0227001234"};
        for (String link : links) {
            assertTrue(follow(page, link));
            Intent out = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, out.getAction());
            assertEquals(link, out.getDataString());
        }
        assertFalse(page.isFinishing());
        // a page of another host gets no bridges to the app
        WvActivity other = open(WvActivity.class, new Intent().putExtra("loc", "https://www.youtube.example/watch?v=1"));
        // Loaded from another host, the page has no CallAppNative interface registered on its
        // WebView.
        assertNull(shadowOf(other.webView).getJavascriptInterface("CallAppNative"));
    }

    @Test
    public void aSitePageFromTheMemberMenuRoutesItsLinksInTheAppAndReachesItsBridges() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        MainPageActivity main = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Sessions.waitFor(() -> main.adapter.isIdle());
        main.findViewById(R.id.head_navbar_agent).performClick();
        Sessions.click((View) main.getRightMenu(), "購買售屋方案");
        // The page is reached as a member would reach it: the agent button opens the right menu,
        // whose 購買售屋方案 entry starts the intent opened here as PtAdCentSellActivity.
        WvActivity page = open(PtAdCentSellActivity.class, shadowOf(main).getNextStartedActivity());

        String site = app.getString(R.string.web_url);
        // Each row pairs a site link with the native screen it must open. Both result paths open
        // the search form, and the community favorites list opens the main page.
        Object[][] links = {
                {site + "/sell/result", SellSearchActivity3.class},
                {site + "/sell/result?city=1&search=community", SellSearchActivity3.class},
                {site + "/search/rent_search", RentSearchActivity2.class},
                {site + "/sell_item?ehid=2001", SellItemDetailActivity3.class},
                {site + "/rent_item/info?ehid=3001", RentItemDetailActivity3.class},
                {site + "/favorite/list/community", MainPageActivity.class},
        };
        for (Object[] link : links) {
            assertTrue(follow(page, (String) link[0]));
            assertEquals(((Class<?>) link[1]).getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        }
        // The desc parameter is percent-decoded as UTF-8 to 好宅 and sent as EXTRA_TEXT inside a
        // chooser.
        assertTrue(follow(page, site + "/share?desc=%E5%A5%BD%E5%AE%85"));
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("好宅", ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        // the site's other pages load in the page itself
        for (String link : new String[] {site + "/pay/deduct_confirm?hid=2001", site + "/quot/detail?id=1", site + "/advance/detail?id=1"}) {
            // These links are not taken over, so follow's return value is not checked; what counts
            // is that the WebView loads them and no activity starts.
            follow(page, link);
            assertEquals(link, shadowOf(page.webView).getLastLoadedUrl());
            assertNull(shadowOf(page).getNextStartedActivity());
        }

        ((WebCallAppNativeBridge) shadowOf(page.webView).getJavascriptInterface("CallAppNative"))
                .run("{\"task\":\"login\",\"params\":{\"token\":\"t-1001-welcome\"}}");
        Sessions.waitFor(() -> new MemberManager(app).newWaitLoginStore().loadWaitLoginMember() != null);
        ((WebCallAppGaEventBridge) shadowOf(page.webView).getJavascriptInterface("CallAppSendGAEvent"))
                .run("{\"data\":{\"event\":\"plan_view\"}}");
        // no analytics service is bundled: the event goes to the app's log
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("event plan_view")));
    }

    @Test
    public void aMemberThePageLoggedInIsTakenToTheLoginOnTheNextLinkAndBackToThePage() {
        String address = app.getString(R.string.web_url) + "/customer/manage";
        WvActivity page = open(WvActivity.class, new Intent().putExtra("loc", address));
        shadowOf(page.webView).pushEntryToHistory(address); // the page has loaded
        // The bridge is built on the page directly rather than fetched from the WebView; the login
        // task then stores a member waiting for login.
        new WebCallAppNativeBridge(page).run("{\"task\":\"login\",\"params\":{\"token\":\"t-1001-welcome\"}}");
        Sessions.waitFor(() -> new MemberManager(app).newWaitLoginStore().loadWaitLoginMember() != null);

        // the link is held back: the page says the member is being synced, and its button logs in
        assertTrue(follow(page, "https://www.youtube.example/watch?v=1"));
        assertNull(shadowOf(page).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The dialog button's work is posted, so rendering frames lets it start the login before
        // the queue is read.
        Sessions.frames(20);
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(MemLoginActivity.class.getName(), login.getComponent().getClassName());
        // The login receives the waiting member and, as redirectUrl, the page's own address, so it
        // can bring the member back to this page.
        Map<?, ?> params = (Map<?, ?>) login.getSerializableExtra("params");
        assertTrue(params.containsKey("WaitLoginMember"));
        assertEquals(address, params.get("redirectUrl"));

        // logged in, the start screen opens the main page anew, and the main page reopens the page
        new FcmTokenManager(app).setIntroStep("0"); // the launcher showed its intro before
        // Built with those params, the login signs in by itself without any input and finishes;
        // the stored member is then member 1001.
        MemLoginActivity auto = Robolectric.buildActivity(MemLoginActivity.class, login).setup().get();
        Sessions.waitFor(auto::isFinishing);
        assertEquals(Long.valueOf(1001), new MemberManager(app).getMember().getId());
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(auto).getNextStartedActivity()).setup().get();
        Sessions.waitFor(start::isFinishing);
        Intent main = shadowOf(start).getNextStartedActivity();
        // The flags must be exactly FLAG_ACTIVITY_CLEAR_TOP: the main page is opened anew,
        // clearing whatever was above it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class, main).setup().get();
        // The main page, given the redirect carried through, reopens WvActivity at the same
        // address, whose header then reads 客戶經營.
        Intent reopened = shadowOf(home).getNextStartedActivity();
        assertEquals(WvActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(address, reopened.getStringExtra("loc"));
        assertEquals("客戶經營", title(open(WvActivity.class, reopened)));
    }

    @Test
    public void aReservationPushOpensTheReservationListUnseen() {
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS); // the host delivers it to a member: its tap
        // Sessions.push builds a notification for function code 6 whose href is given as JSON; its
        // contentIntent's saved intent is what a tap would deliver.
        Intent push = shadowOf(Sessions.push(app, 6, "預約看屋", "{\"href\":\"advance/list?id=R-776\"}").contentIntent).getSavedIntent();
        // The trampoline finishes at once and forwards to ItemAdvActivity, which loads the href
        // after web_url and a slash.
        ItemAdvPushActivity trampoline = Robolectric.buildActivity(ItemAdvPushActivity.class, push).setup().get();
        assertTrue(trampoline.isFinishing());
        Intent next = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(ItemAdvActivity.class.getName(), next.getComponent().getClassName());
        ItemAdvActivity page = open(ItemAdvActivity.class, next);
        assertEquals(app.getString(R.string.web_url) + "/advance/list?id=R-776", shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("預約清單", title(page));

        // another function opens nothing
        push.putExtra("funcK", "adv_other");
        trampoline = Robolectric.buildActivity(ItemAdvPushActivity.class, push).setup().get();
        assertTrue(trampoline.isFinishing());
        assertNull(shadowOf(trampoline).getNextStartedActivity());
    }
}
