/*
 * Runs the listing post and edit wizard end to end. It covers the category pick, main form, remark
 * and tags, video, contact, photos and preview, and then the API listing editor, the photo picker
 * and the camera. Each step is built from the intent its predecessor started, found by started and
 * next, so the test follows the launch chain Android would. Saved results are checked against the
 * server through call, which sends RequestTask requests as the screens do. setUp stores the agent,
 * grants camera and storage permissions and syncs the config before any screen loads cities or the
 * upload address.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.DataSyncManager;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.NavigationMenu;
import com.zennotia.mobile.ui.PostImgView;
import com.zennotia.mobile.ui.RentDetailPage;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import api.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Post2ActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The logged-in member whose id goes into server queries;
     * editingAnApiListingSavesItsRemarkAndPhotos replaces it with another account.
     */
    private Member agent;

    /**
     * A new folder for each test, holding the generated photo files; JUnit deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        agent = Sessions.storeMember(app, Sessions.AGENT, Sessions.AGENT_PASS);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // the main page's start: the cities and the image upload address
        Sessions.syncConfig(app);
        new DataSyncManager(app).resetConfigCache();
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    /** The screen of the type that the activity started (the permission requests aside), as Android starts it. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // started drains the start queue until it finds the type, so launches in between, such as
        // permission requests, are skipped and consumed.
        Intent intent = started(from, type);
        assertNotNull(type.getSimpleName() + " not started from " + from, intent);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The screen that a row of the agent's left menu on the main page opens. */
    private static <T extends Activity> T fromMenu(String row, Class<T> type) {
        // A new main page on each call, so its menu is built for whichever member is stored at
        // that moment.
        MainPageActivity home = Robolectric.buildActivity(MainPageActivity.class).setup().get();
        Sessions.waitFor(() -> home.adapter.isIdle());
        Sessions.click((NavigationMenu) home.getLeftMenu(), row);
        return next(home, type);
    }

    private static Intent started(Activity from, Class<?> type) {
        // getNextStartedActivity removes each intent it returns, so a search also discards every
        // launch before the match; intents without a component are passed over, and null means the
        // queue ran out.
        for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    /** Opens a category of the wizard's list (a tap on its row) and taps one of its types. */
    private static void category(Post2Activity categories, String use, String type) {
        // Idling one second lets the list lay out its rows; Sessions.find needs the row's text on
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View row = Sessions.find(root(categories), use);
        // performItemClick needs the row's adapter position, taken from the found view, to fire
        // the list's item listener as a real tap would.
        categories.listView.performItemClick(row, categories.listView.getPositionForView(row), 0);
        tap(categories, type);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Taps the text once the screen has drawn (lists lay out their rows, animations end). */
    private static void tap(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Sessions.click(root(activity), text);
    }

    private static void pick(String title) {
        // The item is found by its title among the dialog's items; idling then runs the click's
        // follow-up on the main looper, such as loading the next list.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = shadowOf(dialog).getItems();
        shadowOf(dialog).clickOnItem(Arrays.asList(items).indexOf(title));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri photo(int color) throws Exception {
        // A 40 by 30 solid-color JPEG at quality 90, written to its own temporary file on each
        // call and returned as a file URI.
        File file = tmp.newFile();
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return Uri.fromFile(file);
    }

    /** The server's answer to a task, as the app's screens ask it. */
    private JsonObject call(String task, Map<String, Object> params) throws Exception {
        // A one-element array lets the anonymous callback store the result; success and failure
        // both set it, so a failed request still returns its JSON.
        final ApiResult[] result = new ApiResult[1];
        new RequestTask(new RequestTask.ContextCallback(app) {
            @Override
            public void onRequestSuccess(ApiResult r) {
                result[0] = r;
            }

            @Override
            public void onRequestFailed(ApiResult r) {
                result[0] = r;
            }
        }, task, params).start().get(30, TimeUnit.SECONDS);
        Sessions.waitFor(() -> result[0] != null);
        // Parses the answer as one JSON object; callers read arrays such as items from it.
        return JsonParser.parseString(result[0].getJsonData()).getAsJsonObject();
    }

    /** The main page of the wizard filled in, up to its next button. */
    private RentDetailPage fill(Post2Activity3 form, String hname, String price) {
        RentDetailPage page = form.formView;
        page.hnameEdt.setText(hname);
        // The area is a two-step pick, city then district, each an AlertDialog list; the
        // district's roads load afterwards, so the road picker opens only once roads is non-empty.
        page.areaView.performClick();
        pick("台北市");
        pick("大安區");
        Sessions.waitFor(() -> !page.roads.isEmpty());
        page.roadView.performClick();
        // While the roads load, a ProgressDialog can be the latest dialog; waiting until it isn't
        // makes pick read the road list.
        Sessions.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        pick("新生南路二段");
        page.floorsEdt.setText("5");
        page.surfloorsEdt.setText("12");
        // Two bedrooms, one living room and one bathroom are what the listing's row later shows as
        // the layout "2房1廳1衛".
        page.bedroomsEdt.setText("2");
        page.livingroomsEdt.setText("1");
        page.bathroomsEdt.setText("1");
        page.totalsizeEdt.setText("32.5");
        page.priceEdt.setText(price);
        // A deposit of 2 reads back as deposit_m 2 and as "2個月" on the rental's detail.
        page.depositEdt.setText("2");
        return page;
    }

    /** From the contact step on: the mobile number, two photos (if asked), the preview's save. */
    private Intent contactPhotosAndSave(Activity video, boolean addPhotos, String save) throws Exception {
        // Each next consumes the previous screen's start queue, so the steps must be visited in
        // this order.
        Post2Activity4 contact = next(video, Post2Activity4.class);
        contact.formView.tel2Field.setText("0911222333");
        tap(contact, "保存並下一步");

        Post2Activity2 photos = next(contact, Post2Activity2.class);
        if (addPhotos) {
            tap(photos, "選擇照片");
            // Two colors give two photos; the grid must then hold both, matched later by the two
            // surface_image entries on the server.
            addPhotos(photos, photos.houseAdapter, 0xFF3366CC, 0xFFCC6633);
            assertEquals(2, photos.houseAdapter.getCount());
        }
        tap(photos, "下一步");

        Post2Activity5 preview = next(photos, Post2Activity5.class);
        tap(preview, save);
        // The preview finishes once the save succeeds; its result intent carries the saved
        // listing's hid.
        Sessions.waitFor(preview::isFinishing);
        return shadowOf(preview).getResultIntent();
    }

    /** Pictures (one a color) picked in the photo picker that the screen has opened, uploaded. */
    private void addPhotos(Activity screen, PostImgView.ImageGridAdapter adapter, int... colors) throws Exception {
        pickPhotos(screen, picked(colors));
        // Polls until every item in the grid has an uploaded URL, so the next step never starts
        // while a photo is still uploading.
        Sessions.waitFor(() -> {
            for (PostImgView.PostImageItem item : adapter.getItems()) {
                if (item.getUploadedUrl() == null) {
                    return false;
                }
            }
            return true;
        });
    }

    /** The photo picker's answer handed back through the explorer that the screen has opened. */
    private void pickPhotos(Activity screen, Intent picked) {
        // The screen's tap has started ExplorerActivity, and that screen starts the system picker.
        // The picker's answer goes back to the explorer, which must finish and pass its own result
        // back to the screen under the original start intent.
        Intent explorerStart = started(screen, ExplorerActivity.class);
        assertNotNull("no photo picker opened", explorerStart);
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, explorerStart).setup().get();
        shadowOf(explorer).receiveResult(picker(explorer), Activity.RESULT_OK, picked);
        assertTrue(explorer.isFinishing());
        shadowOf(screen).receiveResult(explorerStart, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
    }

    /** The system photo picker that the explorer started. */
    private static Intent picker(ExplorerActivity explorer) {
        Intent picker = shadowOf(explorer).getNextStartedActivity();
        // The explorer must start MediaStore.ACTION_PICK_IMAGES, whose answer carries the picked
        // photos as ClipData.
        assertEquals(MediaStore.ACTION_PICK_IMAGES, picker.getAction());
        return picker;
    }

    /** The photo picker's answer: a picture of each color. */
    private Intent picked(int... colors) throws Exception {
        // The clip starts with the first color's photo and adds one item for each further color,
        // so n colors give n URIs; at least one color is required.
        ClipData clip = ClipData.newRawUri(null, photo(colors[0]));
        for (int i = 1; i < colors.length; i++) {
            clip.addItem(new ClipData.Item(photo(colors[i])));
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        return picked;
    }

    /**
     * Collects each item's hid as a string, in list order, so indexOf on the result gives a
     * listing's row.
     */
    private List<String> hids(JsonArray items) {
        List<String> hids = new ArrayList<>();
        for (JsonElement item : items) {
            hids.add(item.getAsJsonObject().get("hid").getAsString());
        }
        return hids;
    }

    @Test
    public void agentPostsASaleAndARentListingFoundInTheListsAndBySearch() throws Exception {
        // sale: the left menu's quick post, posting by oneself
        Post2QuickActivity quick = fromMenu("出售物件刊登", Post2QuickActivity.class);
        // Posting by oneself leads on to the category wizard.
        tap(quick, "自行刊登");
        Post2Activity categories = next(quick, Post2Activity.class);
        category(categories, "住宅", "電梯大樓");
        Post2Activity3 form = next(categories, Post2Activity3.class);
        fill(form, "大安森林公園旁電梯兩房", "2980");
        tap(form, "下一步");

        Post2Activity3S1Remark remark = next(form, Post2Activity3S1Remark.class);
        // The remark screen has a tag request running when it opens; waiting until
        // tagRequestPending clears keeps the taps from overlapping it.
        Sessions.waitFor(() -> !remark.tagRequestPending);
        remark.mEditTextRemark.setText("近捷運，採光佳，生活機能好");
        // Auto-tagging sends the remark text; the keyword tags it returns must include two phrases
        // taken from it.
        tap(remark, "自動辨識特色標籤");
        Sessions.waitFor(() -> !remark.tagRequestPending);
        assertTrue(remark.tagData.getKeywordTags().containsAll(Arrays.asList("近捷運", "採光佳")));
        // The tag summary is tapped by its current text, which changes with the tags chosen.
        tap(remark, remark.mTagSummaryInfo.getText().toString());
        Post2Activity3S1RemarkTag tags = next(remark, Post2Activity3S1RemarkTag.class);
        tap(tags, "有車位");
        tap(tags, "完成");
        // Delivers the tag screen's result under its own start intent, as onActivityResult; the
        // tag added there becomes the only custom tag.
        shadowOf(remark).receiveResult(tags.getIntent(), Activity.RESULT_OK, shadowOf(tags).getResultIntent());
        Sessions.waitFor(() -> !remark.tagRequestPending);
        assertEquals(Arrays.asList("有車位"), remark.tagData.getCustomTags());
        tap(remark, "保存並下一步");

        Post2Activity3S2Video video = next(remark, Post2Activity3S2Video.class);
        tap(video, "略過並下一步");
        // true adds two photos; the preview's save returns the new sale's hid.
        String saleHid = contactPhotosAndSave(video, true, "確定刊登").getStringExtra("hid");

        // rent: the wizard straight from the menu
        Post2Activity rentCategories = fromMenu("出租物件刊登", Post2Activity.class);
        category(rentCategories, "住宅", "套房");
        Post2Activity3 rentForm = next(rentCategories, Post2Activity3.class);
        RentDetailPage rentPage = fill(rentForm, "大安站旁採光套房", "18000");
        // The rental form carries its own remark, so the rental skips the remark and tag step and
        // goes straight to the video step; the findate of 31 appears later as "31年" on the detail.
        rentPage.remarkEdt.setText("可開伙，近師大夜市");
        rentPage.findateEdt.setText("31");
        tap(rentForm, "下一步");
        Post2Activity3S2Video rentVideo = next(rentForm, Post2Activity3S2Video.class);
        tap(rentVideo, "略過並下一步");
        String rentHid = contactPhotosAndSave(rentVideo, true, "確定刊登").getStringExtra("hid");

        // Each row is objind, hid and title, S for the sale and R for the rental; the same server
        // checks run for both.
        for (String[] posted : new String[][]{{"S", saleHid, "大安森林公園旁電梯兩房"}, {"R", rentHid, "大安站旁採光套房"}}) {
            Map<String, Object> list = new HashMap<>();
            // The list query is for the agent's uid, first page of 20, filtered by the row's
            // objind.
            list.put("uid", String.valueOf(agent.getId()));
            list.put("listType", 2);
            list.put("pageNum", 1);
            list.put("pageOffset", 20);
            list.put("src", "3");
            list.put("accType", "3");
            list.put("objind", posted[0]);
            JsonArray listed = call(ApiUrls.PUB_ITEM_LIST, list).getAsJsonArray("items");
            assertTrue(hids(listed).contains(posted[1]));
            // its row's layout, the baths (sent as a decimal) as the counts typed
            assertEquals("2房1廳1衛", listed.get(hids(listed).indexOf(posted[1])).getAsJsonObject().get("layout").getAsString());

            Map<String, Object> search = new HashMap<>();
            Map<String, Object> condition = new HashMap<>();
            condition.put("keyword", posted[2]);
            search.put("condition", condition);
            // A keyword search by the exact title must return this listing and nothing else.
            JsonObject found = call(posted[0].equals("S") ? "sellItem.search.sort" : "rentItem.search.sort", search);
            assertEquals(Arrays.asList(posted[1]), hids(found.getAsJsonArray("items")));
            // and among the city's others in the result list's 分數 order
            JsonObject byScore = call(posted[0].equals("S") ? "sellItem.search.sort" : "rentItem.search.sort",
                    Map.of("condition", Map.of("city", List.of("1"), "sort", List.of("score", "asc"))));
            assertTrue(hids(byScore.getAsJsonArray("items")).contains(posted[1]));

            // the two photos, and the sale's tag, went with it
            JsonObject raw = call(posted[0].equals("S") ? "item.publish.get.sellitem.raw" : "item.publish.get.rentitem.raw",
                    Map.of("uid", String.valueOf(agent.getId()), "hid", posted[1], "objind", posted[0]));
            // surface_image holds the two uploaded photos; custom_tags is "有車位" for the sale and
            // empty for the rental, which had no tag step.
            assertEquals(2, raw.getAsJsonArray("surface_image").size());
            assertEquals(posted[0].equals("S") ? "有車位" : "", raw.get("custom_tags").getAsString());
            if (posted[0].equals("R")) {
                // the rental's remark and deposit, which its editor reopens with
                assertEquals("可開伙，近師大夜市", raw.get("remark").getAsString());
                assertEquals(2, raw.get("deposit_m").getAsInt());
            }
        }

        // the rental's detail, as its row in the list opens it: the type picked, no main size it wasn't given
        RentItemDetailActivity3 detail = Robolectric.buildActivity(RentItemDetailActivity3.class, new Intent(app,
                RentItemDetailActivity3.class).putExtra("hid", Long.parseLong(rentHid)).putExtra("publ", true)).setup().get();
        // The detail loads asynchronously; a non-null getDetailItem means it has been filled.
        Sessions.waitFor(() -> detail.getDetailItem() != null);
        assertNotNull(Sessions.find(root(detail), "套房 住家"));
        assertNull(Sessions.find(root(detail), "0坪"));
        // the mobile posted with it on the card's 手機 row, its deposit in months, its age as typed
        assertEquals("0911222333", ((TextView) detail.findViewById(R.id.tv_tel1)).getText().toString());
        assertNotNull(Sessions.find(root(detail), "2個月"));
        assertNotNull(Sessions.find(root(detail), "31年"));
    }

    @Test
    public void theOwnerEditsAListingFromItsDetailAndTheListShowsTheNewPrice() throws Exception {
        ActiveItemListActivity active = fromMenu("曝光上架", ActiveItemListActivity.class);
        Sessions.waitFor(() -> !active.itemAdapter.isEmpty());
        // Walks the adapter to the row of listing 2001; the loop relies on that listing being
        // present.
        int row = 0;
        while (active.itemAdapter.getItem(row).getHid() != 2001L) {
            row++;
        }
        active.listView.performItemClick(null, row, 0);
        // The detail is opened for a result; the chain below feeds that result back to the list.
        ShadowActivity.IntentForResult detailStart = shadowOf(active).getNextStartedActivityForResult();
        SellItemDetailActivity3 owner = Robolectric.buildActivity(SellItemDetailActivity3.class, detailStart.intent).setup().get();
        Sessions.waitFor(() -> owner.getDetailItem() != null);
        owner.findViewById(R.id.btn_menu).performClick();
        ShadowActivity.IntentForResult editorStart = shadowOf(owner).getNextStartedActivityForResult();
        // The menu button starts the editor with request code 4, the same code the API editor test
        // expects.
        assertEquals(4, editorStart.requestCode);

        Post2Activity categories = Robolectric.buildActivity(Post2Activity.class, editorStart.intent).setup().get();
        // rawData holds the listing's saved values, and the form is prefilled from it only after
        // it has loaded.
        Sessions.waitFor(() -> categories.rawData != null);
        category(categories, "住宅", "電梯大樓");
        Post2Activity3 form = next(categories, Post2Activity3.class);
        assertEquals("森林公園旁三房車位", form.formView.hnameEdt.getText().toString());
        assertEquals("新生南路二段", form.formView.roadView.getText().toString());
        assertEquals("3680", form.formView.priceEdt.getText().toString());
        form.formView.priceEdt.setText("3580");
        // Lane 12 and number 8 are checked below in the preview's address and again when the
        // listing is reopened.
        form.formView.laneEdt.setText("12");
        form.formView.numEdt.setText("8");
        tap(form, "下一步");

        Post2Activity3S1Remark remark = next(form, Post2Activity3S1Remark.class);
        assertEquals("近捷運，有車位，面公園景觀", remark.mEditTextRemark.getText().toString());
        tap(remark, "保存並下一步");
        Post2Activity3S2Video video = next(remark, Post2Activity3S2Video.class);
        tap(video, "略過並下一步");
        Post2Activity4 contact = next(video, Post2Activity4.class);
        contact.formView.tel2Field.setText("0922333444");
        tap(contact, "保存並下一步");
        Post2Activity2 photos = next(contact, Post2Activity2.class);
        tap(photos, "下一步");
        Post2Activity5 preview = next(photos, Post2Activity5.class);
        assertNotNull(Sessions.find(root(preview), "台北市大安區新生南路二段12巷8號"));
        tap(preview, "確定修改");
        Sessions.waitFor(preview::isFinishing);

        // each screen hands the saved listing's result back to the one that opened it
        Activity[] opened = {active, owner, categories, form, remark, video, contact, photos, preview};
        // Walks back from the preview to the list, delivering each finished screen's result code
        // and intent to its opener under the intent that started it, as Android would, so the list
        // receives the final result.
        for (int i = opened.length - 1; i > 0; i--) {
            assertTrue(opened[i].isFinishing());
            shadowOf(opened[i - 1]).receiveResult(opened[i].getIntent(), shadowOf(opened[i]).getResultCode(),
                    shadowOf(opened[i]).getResultIntent());
        }
        Sessions.waitFor(() -> {
            for (int i = 0; i < active.itemAdapter.getCount(); i++) {
                // A price typed as 3580 is shown in the list as "3,580萬"; polling covers the
                // list's reload.
                if (active.itemAdapter.getItem(i).getHid() == 2001L && "3,580萬".equals(active.itemAdapter.getItem(i).getPrice())) {
                    return true;
                }
            }
            return false;
        });

        // opened again, the listing keeps its lane and number
        Post2Activity again = Robolectric.buildActivity(Post2Activity.class, editorStart.intent).setup().get();
        // Reusing editorStart's intent loads the same listing again, so rawData reflects what was
        // just saved.
        Sessions.waitFor(() -> again.rawData != null);
        tap(again, "電梯大樓");
        Post2Activity3 reopened = next(again, Post2Activity3.class);
        assertEquals("12", reopened.formView.laneEdt.getText().toString());
        assertEquals("8", reopened.formView.numEdt.getText().toString());
        // and the mobile number typed in its contact step
        assertEquals("0922333444", ((Map<?, ?>) again.rawData.get("contact")).get("tel2"));
    }

    @Test
    public void anOwnerPicksATypeAndReachesTheForm() {
        // an owner (no franchise) from the left menu's 出售物件刊登
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
        Post2QuickActivity quick = fromMenu("出售物件刊登", Post2QuickActivity.class);
        tap(quick, "自行刊登");
        Post2Activity categories = next(quick, Post2Activity.class);
        category(categories, "住宅", "電梯大樓");
        assertNotNull(next(categories, Post2Activity3.class).formView);
    }

    @Test
    public void anEmptyRequiredFieldStopsTheWizardWithItsMessage() {
        // Built directly with objind S, without the menu; the required name is left empty.
        Post2Activity categories = Robolectric.buildActivity(Post2Activity.class,
                new Intent(app, Post2Activity.class).putExtra("objind", "S")).setup().get();
        category(categories, "住宅", "公寓");
        Post2Activity3 form = next(categories, Post2Activity3.class);
        // With the name empty, 下一步 shows a message dialog instead of moving on.
        tap(form, "下一步");

        assertEquals("請填寫刊登名稱", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().trim());
        // Idling a second gives any delayed start time to happen before asserting that the remark
        // step never opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(started(form, Post2Activity3S1Remark.class));
    }

    @Test
    public void editingAnApiListingSavesItsRemarkAndPhotos() throws Exception {
        // the API agent's stock (listings fed through the API, src 1) from the menu; a row's owner's detail; its menu
        agent = Sessions.storeMember(app, "api.wu@example.com", "0d712ca44bdab22a427b21f9fbc3e9cf");
        // This account's listings are fed through the API, so the detail menu opens
        // PostApi2Activity instead of the wizard.
        PubInStockItemListActivity stock = fromMenu("可售庫存 NEW", PubInStockItemListActivity.class);
        Sessions.waitFor(() -> !stock.itemAdapter.isEmpty());
        stock.listView.performItemClick(null, 0, 0);
        SellItemDetailActivity3 owner = Robolectric.buildActivity(SellItemDetailActivity3.class,
                shadowOf(stock).getNextStartedActivityForResult().intent).setup().get();
        Sessions.waitFor(() -> owner.getDetailItem() != null);
        owner.findViewById(R.id.btn_menu).performClick();
        ShadowActivity.IntentForResult editorStart = shadowOf(owner).getNextStartedActivityForResult();
        assertEquals(PostApi2Activity.class.getName(), editorStart.intent.getComponent().getClassName());
        assertEquals(4, editorStart.requestCode);
        PostApi2Activity remarkStep = Robolectric.buildActivity(PostApi2Activity.class, editorStart.intent).setup().get();
        // remarkInput exists only once the form has loaded.
        Sessions.waitFor(() -> remarkStep.postForm.remarkInput != null);
        remarkStep.postForm.remarkInput.setText("屋況佳，近信義商圈");
        tap(remarkStep, "儲存");

        PostApi2Activity2 photos = next(remarkStep, PostApi2Activity2.class);
        // without the camera and picture permissions the tap asks for them; their grant opens the picker
        shadowOf(app).denyPermissions(ActivityAdapter.MEDIA_PERMISSIONS);
        // With MEDIA_PERMISSIONS denied, the tap requests them, so nothing has been started yet.
        tap(photos, "選擇照片");
        assertNull(started(photos, ExplorerActivity.class));
        shadowOf(app).grantPermissions(ActivityAdapter.MEDIA_PERMISSIONS);
        ShadowActivity.PermissionsRequest asked = shadowOf(photos).getLastRequestedPermission();
        // Answers the recorded request with a grant for each of the two permissions asked; the
        // screen then opens the explorer.
        photos.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        addPhotos(photos, photos.houseAdapter, 0xFF339966);
        tap(photos, "下一步");
        Sessions.waitFor(photos::isFinishing);
        // The photo step reports edited true in its result.
        assertTrue(shadowOf(photos).getResultIntent().getBooleanExtra("edited", false));

        JsonObject saved = call("item.publish.get.apiitem.raw",
                Map.of("uid", String.valueOf(agent.getId()), "hid", String.valueOf(owner.getDetailItem().getHid()), "objind", "S"));
        // The one picked photo is saved under fiveAgent_image for this listing.
        assertEquals(1, saved.getAsJsonArray("fiveAgent_image").size());

        // opened again, the form shows the remark saved (locked until 編輯 is confirmed)
        PostApi2Activity again = Robolectric.buildActivity(PostApi2Activity.class, editorStart.intent).setup().get();
        // Reopened, the form shows the saved remark but keeps the field disabled until 編輯 is
        // confirmed.
        Sessions.waitFor(() -> again.postForm.remarkInput != null);
        assertEquals("屋況佳，近信義商圈", again.postForm.remarkInput.getText().toString());
        assertFalse(again.postForm.remarkInput.isEnabled());
    }

    @Test
    public void aPhotoThatFailsToUploadStopsTheSaveWithAQuestion() throws Exception {
        // Opens the API editor directly for listing 2002 of the agent, with no menu or detail
        // screen.
        PostApi2Activity remarkStep = Robolectric.buildActivity(PostApi2Activity.class, new Intent(app, PostApi2Activity.class)
                .putExtra("objind", "S").putExtra("uid", String.valueOf(agent.getId())).putExtra("hid", "2002"))
                .setup().get();
        Sessions.waitFor(() -> remarkStep.postForm.remarkInput != null);
        tap(remarkStep, "儲存");
        PostApi2Activity2 photos = next(remarkStep, PostApi2Activity2.class);
        tap(photos, "選擇照片");
        Intent unreadable = new Intent();
        // A URI to a file that was never written, so reading it fails and its upload is marked
        // failed.
        unreadable.setClipData(ClipData.newRawUri(null, Uri.fromFile(new File(tmp.getRoot(), "gone.jpg"))));
        pickPhotos(photos, unreadable);
        Sessions.waitFor(() -> photos.houseAdapter.getItems().get(0).isUploadFailed());

        // With an upload failed, 下一步 asks a question instead of saving; the neutral button keeps
        // the photo screen open.
        tap(photos, "下一步");
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(Sessions.find(asked.getWindow().getDecorView(), "部分照片未上傳成功"));
        asked.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photos.isFinishing());
    }

    @Test
    public void theCameraSavesAPhotoThenHandsOverToThePicker() throws Exception {
        // as the photo steps open it: the free slots, taking photos into the album
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class,
                CameraActivity.createIntent(app, 5, true)).setup().get();
        // Idling a second lets the camera screen finish setting up before the capture button is
        // pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        camera.mCaptureImage.performClick();
        // The capture saves to the album and then sets resultSent; the toast confirms the save.
        Sessions.waitFor(() -> camera.resultSent);
        assertEquals("已保存至相簿", ShadowToast.getTextOfLatestToast());

        // Closing hands over to the explorer with the same maximum of 5 free slots, passed as
        // maxNum.
        camera.findViewById(R.id.btn_close).performClick();
        Intent explorerStart = started(camera, ExplorerActivity.class);
        assertEquals(5, explorerStart.getIntExtra("maxNum", 0));
        ExplorerActivity explorer = Robolectric.buildActivity(ExplorerActivity.class, explorerStart).setup().get();
        shadowOf(explorer).receiveResult(picker(explorer), Activity.RESULT_OK, picked(0xFF6699CC));
        shadowOf(camera).receiveResult(explorerStart, Activity.RESULT_OK, shadowOf(explorer).getResultIntent());
        assertTrue(camera.isFinishing());
        // The camera finishes with one URI, the photo picked through the explorer.
        assertEquals(1, CameraActivity.getUrisFromIntent(shadowOf(camera).getResultIntent()).size());
    }
}
