/*
 * Exercises the listing detail screen under Robolectric against a stub server that is started
 * before each test. Every test builds the screen through open, which passes the extras a result
 * list passes and waits until the detail item has loaded. The tests then read the view tree by
 * text through texts and shows, tap views, and check the intents, dialogs and toasts that follow.
 * quickLoginCode drives the quick SMS login and reads the code from captured standard output.
 * openReport, findForm and submit drive the report form. A rent listing goes through the same
 * helper with RentItemDetailActivity3.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.RentItem;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;
import com.zennotia.mobile.ui.HouseListAdapter;
import com.zennotia.mobile.ui.ReportFormView;
import com.zennotia.mobile.ui.ResvView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The listing detail (jobs 22, 24): opened with the intent a result list builds, against the stub
 * server's stored listings.
 */
@RunWith(RobolectricTestRunner.class)
public class SellItemDetailActivity3Test {

    @Before
    public void setUp() {
        // Starts the stub server that each test reads its listings, favorites and logins from;
        // teardown resets the session through Sessions.
        StubServers.start();
    }

    @After
    public void tearDown() {
        Sessions.reset(RuntimeEnvironment.getApplication());
    }

    /** As SellItemListActivity3 opens a row: hid, objind, the list's condition and "itemlist". */
    private <T extends SellItemDetailActivity3> T open(Class<T> cls, String hid, String objind) {
        // Only hid and objind vary between tests: cond is always "{}" and from is always
        // "itemlist".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls)
                .putExtra("hid", hid).putExtra("objind", objind).putExtra("cond", "{}").putExtra("from", "itemlist");
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Returns only once the detail item is non-null, so callers can read the loaded listing
        // straight away. If it never loads, waitFor gives up after its tries and the null surfaces
        // in the caller's assertions.
        waitFor(() -> activity.getDetailItem() != null);
        return activity;
    }

    /**
     * Polls the condition up to 300 times, each round running Sessions.frames(20) and sleeping 20
     * ms, so there is at most about 6 s of sleep. It does not fail on timeout; that is left to the
     * assertion that follows.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Sessions.frames(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the test as an unchecked IllegalStateException that keeps the
                // cause.
                throw new IllegalStateException(e);
            }
        }
        // One more frames(20) runs even after success, so work posted by the step that met the
        // condition can run before the assertions.
        Sessions.frames(20);
    }

    private static List<String> texts(View view) {
        // Walks the tree depth first, parent before children, and keeps the text of each shown
        // TextView. Texts under a hidden ancestor drop out too, because isShown checks the
        // ancestors.
        List<String> out = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Matches substrings over all shown texts of the content view, so "3,680萬" also matches a
     * longer label such as "3,680萬起".
     */
    private static boolean shows(SellItemDetailActivity3 activity, String text) {
        for (String t : texts(activity.findViewById(android.R.id.content))) {
            if (t.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void saleListingOpensWithItsStoredData() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.scroll_view_contnet).getVisibility());
        assertTrue(shows(activity, "3,680萬"));
        assertTrue(shows(activity, "新生南路二段"));
        // the contact card shows each fact once: the name, the company and the mobile
        List<String> card = texts((View) activity.findViewById(R.id.mobile_phone).getParent());
        for (String fact : new String[]{"陳大明", "好宅房屋", "0922333444"}) {
            assertEquals(fact, 1, card.stream().filter(t -> t.contains(fact)).count());
        }
        assertTrue(card.contains("直營")); // the agent's franchise type by its name, not its code
        assertTrue(shows(activity, "45.2坪"));
        assertTrue(shows(activity, "1/2"));
        assertTrue(shows(activity, "森林花園"));
        // the summary's 格局, the short form of the details' 3房2廳2衛
        assertTrue(texts(activity.findViewById(android.R.id.content)).contains("3房2廳"));
    }

    @Test
    public void aListingThatTakesCallsShowsItsCallBarAndLineAndItsChipListsTheResults() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        assertTrue(shows(activity, "撥打電話"));
        assertTrue(shows(activity, "LINE 詢問"));
        assertTrue(shows(activity, "3,680萬起"));

        // the feature chip 近捷運 searches, and the list takes the results
        Sessions.click(activity.findViewById(android.R.id.content), "近捷運");
        // Tapping the chip finishes the detail screen with a result that carries a serialized
        // ItemSearchResult under "itemSearchResult". The stub data gives one match, listing 2001
        // itself.
        waitFor(activity::isFinishing);
        com.zennotia.mobile.data.ItemSearchResult found = (com.zennotia.mobile.data.ItemSearchResult)
                shadowOf(activity).getResultIntent().getSerializableExtra("itemSearchResult");
        assertEquals(1L, (long) found.getNumFound());
        assertEquals(2001L, (long) found.getItems().get(0).getHid());
    }

    @Test
    public void callingTheSellerDialsTheOwnersNumber() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        activity.findViewById(R.id.btnCallerInfo).performClick();
        // Peeks rather than takes, so the dial intent stays queued for the read below.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number goes out as ACTION_DIAL with a tel: URI, which opens the dialer without
        // placing the call.
        assertEquals("tel:0922333444", dial.getDataString());
        // the page takes taps again: no loading left over it
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    @Test
    public void aListingWithoutPhotosShowsNoPhotoCount() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        // isShown also fails when an ancestor is hidden, so the count may be hidden directly or
        // through its container.
        assertTrue(!activity.findViewById(R.id.item_photo_count).isShown());
    }

    /** The agent's LINE link (seed: agent 1002) opens outside the app; the tap is recorded too. */
    @Test
    public void theLineButtonOpensTheAgentsLineLink() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        assertTrue(Sessions.find(activity.findViewById(android.R.id.content), "LINE 詢問").isShown());
        Sessions.click(activity.findViewById(android.R.id.content), "LINE 詢問");

        Intent line = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, line.getAction());
        assertEquals("https://line.me/ti/p/~agent.chen", line.getDataString());
        // and nothing more: no share chooser
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The reservation form shows on a listing that takes reservations, not on one that takes none nor on the member's own. */
    @Test
    public void theReservationFormShowsOnlyOnAnotherMembersListingThatTakesReservations() {
        // Three openings against the same stub data: 2001 takes reservations, 2003 does not, and
        // 2001 again once Sessions.AGENT is stored as the member, whom the next test treats as the
        // owner.
        assertTrue(open(SellItemDetailActivity3.class, "2001", "S").findViewById(R.id.itemDetailReserveForm).isShown());
        assertTrue(!open(SellItemDetailActivity3.class, "2003", "S").findViewById(R.id.itemDetailReserveForm).isShown());
        Sessions.storeMember(RuntimeEnvironment.getApplication(), Sessions.AGENT, Sessions.AGENT_PASS);
        assertTrue(!open(SellItemDetailActivity3.class, "2001", "S").findViewById(R.id.itemDetailReserveForm).isShown());
    }

    /** The bottom bar's 預約看屋 reaches its own handler: the owner is told he can't book his listing. */
    @Test
    public void theBottomBarsReservationToggleTellsTheOwnerHeCannotBookHisOwnListing() {
        Sessions.storeMember(RuntimeEnvironment.getApplication(), Sessions.AGENT, Sessions.AGENT_PASS);
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        Sessions.click(activity.findViewById(android.R.id.content), "預約看屋");
        // The exact toast text is compared, so any wording change in the owner's message fails
        // here.
        assertEquals("很抱歉！您無法預約自己的物件！", ShadowToast.getTextOfLatestToast());
    }

    /** 立即預約 on the recommendation card of a listing that takes reservations (2002) opens its form. */
    @Test
    public void aRecommendationCardsReservationOpensTheForm() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        // Climbs from the view holding the card's address up through its parents until one
        // contains 立即預約, so the tap lands on that card's button and not on another card's.
        View card = Sessions.find(activity.findViewById(android.R.id.content), "松仁路 信義豪庭");
        while (Sessions.find(card, "立即預約") == null) {
            card = (View) card.getParent();
        }
        Sessions.click(card, "立即預約");

        // The latest shown dialog must be the reservation form, recognised by its submit view.
        Dialog form = ShadowDialog.getLatestDialog();
        assertTrue(form.isShowing());
        assertNotNull(form.findViewById(R.id.advance_submit));
    }

    /**
     * A recommendation card that the list recycles shows the next listing afresh: without a tag
     * it has no tag colour, its distance shows again, and a hideParking of null hides nothing.
     * The cover's spinner and error image stay on the cover's own load.
     */
    @Test
    public void aRecycledRecommendationCardShowsTheNextListingAfresh() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        // Waits until the recommendation view exists and its adapter holds at least one item to
        // copy.
        waitFor(() -> activity.itemDetailView.resvView != null && activity.itemDetailView.resvView.adapter.getItemCount() > 0);
        ResvView recommended = activity.itemDetailView.resvView;
        HouseListAdapter cards = recommended.adapter;
        Gson gson = new Gson();
        Item shown = cards.items.get(0);
        // Round-trips the shown item through Gson, so both copies keep every field of a real item
        // while the tag flags and the distance are set by hand.
        JsonObject json = gson.toJsonTree(shown).getAsJsonObject();
        json.addProperty("priceTag", true);
        json.addProperty("distanceTag", true);
        json.addProperty("sizeTag", true);
        json.addProperty("fclandTag", false);
        json.addProperty("distance", "");
        // tagged has the price, distance and size tags on, fclandTag off, an empty distance, and
        // otherData whose hideParking is JSON null.
        Item tagged = gson.fromJson(json, shown.getClass());
        JsonObject extra = new JsonObject();
        extra.add("hideParking", JsonNull.INSTANCE);
        tagged.setOtherData(extra);
        json.remove("priceTag");
        json.addProperty("distance", "距離預約物件 300公尺");
        // plain reuses the same JSON without priceTag and with a distance text. It keeps
        // distanceTag and sizeTag true and has no otherData set.
        Item plain = gson.fromJson(json, shown.getClass());
        cards.setItems(new ArrayList<>(Arrays.asList(tagged, plain)));

        // One holder bound to item 0 and then to item 1 mimics recycling: whatever item 0 set on
        // the views must be undone when item 1 binds.
        HouseListAdapter.ItemViewHolder card = cards.onCreateViewHolder(recommended.recyclerView, 0);
        cards.onBindViewHolder(card, 0);
        cards.onBindViewHolder(card, 1);
        // Both backgrounds must be ColorDrawables; after the rebind the price row and the spec
        // block are transparent and the distance label is visible.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) card.itemCard.priceRow.getBackground()).getColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) card.itemCard.specBlock.getBackground()).getColor());
        assertEquals(View.VISIBLE, card.itemCard.distanceLabel.getVisibility());
        // A Glide request built on the activity for a cover path must carry no placeholder
        // drawable.
        assertNull(Glide.with(activity).load("cover.jpg").getPlaceholderDrawable());
    }

    /** 房貸試算 opens the calculator on the listing; what the listing lacks (its push source) is left out of the address. */
    @Test
    public void theLoanCalculatorOpensOnTheListing() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        // The label is matched exactly as displayed, with its two spaces and the arrow.
        Sessions.click(activity.findViewById(android.R.id.content), "房貸試算  ›");
        Intent calc = shadowOf(activity).getNextStartedActivity();
        // The calculator is built from the started intent, and the last URL its WebView loaded is
        // read through the shadow.
        MortTrialActivity page = Robolectric.buildActivity(MortTrialActivity.class, calc).setup().get();
        String url = shadowOf(page.webView).getLastLoadedUrl();
        String site = RuntimeEnvironment.getApplication().getString(R.string.web_url);
        // The URL must start with the web_url resource plus "/loan_calc?", carry ehid=2001 and
        // contain no "null" text anywhere. The URL itself is the failure message.
        assertTrue(url, url.startsWith(site + "/loan_calc?") && url.contains("ehid=2001") && !url.contains("null"));
    }

    /** The community card's picture opens the site's page of the community. */
    @Test
    public void theCommunityCardOpensTheCommunitysPage() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        activity.findViewById(R.id.community_img).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The expected loc extra is the web_url resource plus the community path, with zipcode 106
        // and the percent-encoded community name.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.web_url)
                + "/community/info?zipcode=106&name=%E6%A3%AE%E6%9E%97%E8%8A%B1%E5%9C%92", page.getStringExtra("loc"));
    }

    @Test
    public void photoViewerOpensOnATappedPhoto() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        ViewPager pager = activity.findViewById(R.id.item_photo_pager);
        // Clicks the pager's first child view, which must start the photo viewer.
        pager.getChildAt(0).performClick();

        Intent photos = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoViewerActivity.class.getName(), photos.getComponent().getClassName());
        PhotoViewerActivity viewer = Robolectric.buildActivity(PhotoViewerActivity.class, photos).setup().get();
        // Runs the main looper's pending tasks before the viewer's adapter count of 2 is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.photo_viewer_pager)).getAdapter().getCount());
    }

    /** Whether the stub server keeps the listing among the logged-in member's favorites, as a new detail page reads it. */
    private boolean storedAsFavorite(String hid) {
        // Opens a fresh detail screen, so the flag comes from the stub server's reply and not from
        // the screen the test tapped.
        return open(SellItemDetailActivity3.class, hid, "S").getDetailItem().isFavorite();
    }

    @Test
    public void favoriteOfALoggedInMemberReachesTheServer() {
        Sessions.storeMember(RuntimeEnvironment.getApplication(), Sessions.AMY, Sessions.AMY_PASS);
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        // Precondition: the listing is not yet a favorite of this member, so the flip below is
        // caused by the tap.
        assertTrue(!activity.getDetailItem().isFavorite());

        Sessions.click(activity.findViewById(android.R.id.content), "追蹤");
        // The flag flips only after the server answers, so the wait ends on that flip.
        waitFor(() -> activity.getDetailItem().isFavorite());

        assertTrue(storedAsFavorite("2002"));
    }

    /** A logged-out tap on 追蹤 and its prompt's 確定 open the quick login; the phone asks for a code. */
    private static String quickLoginCode(SellItemDetailActivity3 activity) {
        // Tapping 追蹤 while logged out shows an AlertDialog. Its positive button leads to the quick
        // login sheet, which must be showing before the phone is entered.
        Sessions.click(activity.findViewById(android.R.id.content), "追蹤");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.quickLoginDialog.sheetDialog.isShowing());

        // the stub server's log stands in for the SMS
        PrintStream out = System.out;
        // Swaps standard output for an auto-flushing stream into a buffer; finally restores it
        // even when an assertion fails.
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        try {
            activity.quickLoginDialog.phoneInput.setText("0987654321");
            activity.quickLoginDialog.sendCodeButton.performClick();
            // Captures the six digits printed after the phone number; the first match is returned.
            Pattern sent = Pattern.compile("SMS to 0987654321: (\\d{6})");
            waitFor(() -> sent.matcher(sms.toString()).find());
            // A fresh matcher is built after the wait, because the one inside the lambda is not
            // kept.
            Matcher code = sent.matcher(sms.toString());
            assertTrue(code.find());
            return code.group(1);
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void favoriteLoggedOutGoesThroughTheQuickSmsLogin() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        // The code from the stub server goes into codeInput before the login button is pressed.
        activity.quickLoginDialog.codeInput.setText(quickLoginCode(activity));
        activity.quickLoginDialog.loginButton.performClick();
        waitFor(() -> new MemberManager(activity).getMember() != null);
        // Runs main looper tasks due within the next 1.1 s, so anything posted with a delay up to
        // that long after the login runs before the favorite flag is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> activity.getDetailItem().isFavorite());

        // The member created by the quick login carries the entered phone as tel1.
        assertEquals("0987654321", new MemberManager(activity).getMember().getTel1());
        assertTrue(storedAsFavorite("2002"));
    }

    @Test
    public void aWrongSmsCodeShowsTheServersErrorAndLogsNobodyIn() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        String code = quickLoginCode(activity);
        // Picks a code that always differs from the sent one: 000000 normally, or 111111 when the
        // real code happens to be 000000.
        activity.quickLoginDialog.codeInput.setText(code.equals("000000") ? "111111" : "000000");
        activity.quickLoginDialog.loginButton.performClick();
        waitFor(() -> activity.quickLoginDialog.codeErrorView.isShown());

        assertEquals("驗證碼錯誤", activity.quickLoginDialog.codeErrorView.getText().toString());
        // After the rejected code no member is stored.
        assertNull(new MemberManager(activity).getMember());
    }

    @Test
    public void questionReachesTheServerAndShowsTheAnswer() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        // Tapping a preset question opens the inquiry dialog with its name and phone fields.
        Sessions.click(activity.findViewById(android.R.id.content), "請問還可以議價嗎？");
        Dialog inquiry = ShadowDialog.getLatestDialog();
        ((EditText) inquiry.findViewById(R.id.inquiry_name)).setText("王小明");
        ((EditText) inquiry.findViewById(R.id.inquiry_phone)).setText("0912345678");

        inquiry.findViewById(R.id.inquiry_submit).performClick();
        // the loading dialog shows first, then the answer
        waitFor(() -> Sessions.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "提問已送出，刊登者將盡快與您聯繫") != null);

        // The answer shows in a later dialog, and the inquiry dialog itself must be closed by
        // then.
        assertTrue(Sessions.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "提問已送出，刊登者將盡快與您聯繫") != null);
        assertTrue(!inquiry.isShowing());
    }

    @Test
    public void rentListingOpensAsRentItem() {
        RentItemDetailActivity3 activity = open(RentItemDetailActivity3.class, "3001", "R");

        // The rent screen's detail item must be a RentItem, not a plain sale item.
        assertTrue(activity.getDetailItem() instanceof RentItem);
        assertTrue(shows(activity, "32,000元/月"));
        assertTrue(shows(activity, "和平東路一段"));
        assertTrue(shows(activity, "22.0坪"));
        assertTrue(shows(activity, "陳大明"));
        assertTrue(shows(activity, "1/1"));
    }

    private ReportFormView openReport(SellItemDetailActivity3 activity) {
        activity.findViewById(R.id.btnReport).performClick();
        // Idles the main looper so the report dialog exists before its window is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the dialog's window for the form; the result is null if the dialog holds none.
        return findForm(activity.reportDialog.getWindow().getDecorView());
    }

    private static ReportFormView findForm(View view) {
        // Depth-first search that returns the first ReportFormView, or the view itself if it is
        // one.
        if (view instanceof ReportFormView) {
            return (ReportFormView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ReportFormView form = findForm(((ViewGroup) view).getChildAt(i));
                if (form != null) {
                    return form;
                }
            }
        }
        return null;
    }

    private static void submit(ReportFormView form) {
        // Takes the last child of contentLayout as the button row and clicks its second child.
        // This relies on that layout order: a change to the form's layout would make it click
        // another view.
        ViewGroup buttons = (ViewGroup) form.contentLayout.getChildAt(form.contentLayout.getChildCount() - 1);
        buttons.getChildAt(1).performClick();
    }

    @Test
    public void reportReachesTheServerAndShowsTheAnswer() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        ReportFormView form = openReport(activity);
        ((RadioButton) form.reasonGroup.getChildAt(1)).setChecked(true);
        form.reasonInput.setText("價格與現場不符");
        form.nameInput.setText("王小明");
        form.phoneInput.setText("0912345678");

        submit(form);
        // Compares against the string resource, so the test follows any change to the resource
        // text.
        waitFor(() -> activity.getString(R.string.report_done_message).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(activity.getString(R.string.report_done_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportWithoutAChosenReasonAsksForOne() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        ReportFormView form = openReport(activity);
        // No radio button is checked, so the form asks for a reason even though reasonInput has
        // text.
        form.reasonInput.setText("價格與現場不符");

        submit(form);

        assertEquals("請選擇適當的檢舉項目！", ShadowToast.getTextOfLatestToast());
    }

    /** The library's own empty check runs before the form's validators, so its message is the one shown. */
    @Test
    public void reportWithAnEmptyReasonShowsTheFormsMessage() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2002", "S");
        ReportFormView form = openReport(activity);
        ((RadioButton) form.reasonGroup.getChildAt(0)).setChecked(true);

        submit(form);

        // The expected text comes from the FormEditText library's resource. String.valueOf turns a
        // null error into "null", so a missing error fails the comparison instead of throwing.
        assertEquals(activity.getString(com.andreabaccega.formedittext.R.string.error_field_must_not_be_empty),
                String.valueOf(form.reasonInput.getError()));
    }

    @Test
    public void reservationReachesTheServerAndShowsItsAnswer() {
        SellItemDetailActivity3 activity = open(SellItemDetailActivity3.class, "2001", "S");
        // The reservation form shown inline on the page, not a dialog.
        View form = activity.findViewById(R.id.itemDetailReserveForm);
        ((EditText) form.findViewById(R.id.advance_name)).setText("王小明");
        ((EditText) form.findViewById(R.id.advance_tel)).setText("0912345678");

        form.findViewById(R.id.advance_submit).performClick();
        // the loading dialog shows first, then the answer
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));

        AlertDialog answer = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(answer);
        assertEquals("已為您預約，將由專人與您聯繫", shadowOf(answer).getMessage().toString());
        // After a booking the action button is disabled.
        assertTrue(!activity.actionButton.isEnabled());
    }
}
