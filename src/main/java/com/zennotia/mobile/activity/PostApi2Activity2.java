/*
 * Runs a screen where the user picks or shoots listing photos, uploads each one in the background
 * as soon as it is added, and then submits the form with the image fields rebuilt. onCreate first
 * copies the serialized form map from the intent and creates a PostImageUploadMgr, then builds
 * every view in code. The house grid's adapter, houseAdapter, is the shared list that picking,
 * removal, upload tracking and submission all read and change. Picked URIs come back through
 * onActivityResult and are merged into that adapter by addPickedUris, which then starts uploads.
 * The Next and close buttons both go through confirmLeave, which may ask the user, cancels pending
 * uploads, and then either runs prepareSubmit, submitInBackground and handleSubmitResponse in that
 * order, or finishes.
 */
package com.zennotia.mobile.activity;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.DataSyncManager;
import com.zennotia.mobile.mgr.PostImageUploadMgr;
import com.zennotia.mobile.mgr.PostImageUploadMgr.ImageUploadStatusSummary;
import com.zennotia.mobile.mgr.PostImageUploadMgr.UploadDataSource;
import com.zennotia.mobile.ui.CodeTables;
import com.zennotia.mobile.ui.FormDataHolder;
import com.zennotia.mobile.ui.PostImgView;
import com.zennotia.mobile.ui.PostImgView.ImageActionListener;
import com.zennotia.mobile.ui.PostImgView.ImageGridAdapter;
import com.zennotia.mobile.ui.PostImgView.PostImageItem;
import com.zennotia.mobile.ui.ToolbarHelper;
import androidx.core.view.ViewCompat;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PostApi2Activity2 extends BaseActivity {

    public static final Logger log = LoggerFactory.getLogger(PostApi2Activity2.class);

    /**
     * Request codes tell onActivityResult which screen answered; any code other than
     * REQUEST_CAMERA is read as an explorer result.
     */
    private static final int REQUEST_EXPLORER = 101;
    private static final int REQUEST_CAMERA = 102;
    /**
     * Cap on the number of items in the house grid; remainingSlots subtracts the current count, so
     * 22 items leave 3 more to pick.
     */
    private static final int MAX_UPLOAD_COUNT = 25;

    /**
     * Set from ExplorerActivity.isPhotoPickerSupported() on load. When true, addPickedUris appends
     * every returned URI without reconciling the existing local items; onActivityResult forces it
     * true for the duration of a camera result.
     */
    public boolean isReadOnly;

    /**
     * Sorted, mutable copy of the intent's "dat" map; read for ids and existing images at load,
     * and rewritten by prepareSubmit just before it is sent.
     */
    public Map<String, Object> formData;

    /**
     * Read from the DataSyncManager upload settings, handed to the upload manager and image view,
     * and echoed back in the payload as sca_hei, sca_wid and com_qua.
     */
    public int scaleHeight;
    public int scaleWidth;
    public int compressQuality;

    public String objectIndex;

    public TextView countText;
    public ToolbarHelper actionBar;
    /**
     * Grows by the number of images preloaded from the form when the house grid is built.
     */
    public int existingCount;
    public PostImgView houseImageView;
    public ImageGridAdapter houseAdapter;
    /**
     * When null, only houseAdapter is handed to the upload manager; UploadDataSource maps every
     * task key not starting with "house" to this adapter.
     */
    public ImageGridAdapter layoutAdapter;

    /**
     * File names, as produced by toFileName, of remote images the user deleted; prepareSubmit uses
     * them to leave those images out of the keep list.
     */
    public List<String> removedUrls = new ArrayList<>();
    public String userId;
    public String houseId;
    /**
     * Last non-empty URI list returned by the explorer or camera; addPickedUris may remove entries
     * from it while reconciling.
     */
    public List<? extends Uri> pickedUris;

    public PostImageUploadMgr uploadMgr;

    /******************** 同意/取消按鈕 ********************/

    private void confirmLeave(final boolean canSubmit) {
        final Runnable runnable;
        // Adapters whose uploads are summarized or cancelled; layoutAdapter is included only once
        // it is set.
        final ImageGridAdapter[] targets = layoutAdapter == null //
                ? new ImageGridAdapter[]{houseAdapter} //
                : new ImageGridAdapter[]{houseAdapter, layoutAdapter};

        // 取消所有未完成的上傳作業，再進行下一步或離開
        runnable = new Runnable() {

            @Override
            public void run() {
                // Pending tasks are cancelled before either branch runs, so the payload is built
                // from, or the screen closes with, a set of items that no upload will change any
                // more.
                uploadMgr.cancelPendingAndSummarize(targets);
                if (canSubmit) {
                    // 準備提交表單
                    prepareSubmit();
                } else {
                    finish();
                }
            }
        };

        // Choosing the case: pending uploads always give allCancel; with nothing pending, Next
        // asks the manager for a summary, while closing counts as allDoneOrNone and closes at
        // once.
        ImageUploadStatusSummary s = ImageUploadStatusSummary.allCancel;
        // 1. 沒上傳照片或全部已上傳: 不干擾用戶，直接下一步
        // 2. 有上傳未完成的任務: 詢問是否中斷所有任務
        // 3. 上傳照片失敗或上傳失敗與成功皆存在: 詢問是否返回補齊照片
        if (uploadMgr.hasPendingTasks()) {
            s = ImageUploadStatusSummary.allCancel;
        } else if (canSubmit) {
            s = uploadMgr.summarize(targets);
        } else {
            s = ImageUploadStatusSummary.allDoneOrNone;
        }

        // Nothing to warn about, so the next step runs with no dialog.
        if (s == ImageUploadStatusSummary.allDoneOrNone) {
            runnable.run();
            return;
        }

        String title = "";
        String msg = "";
        String btn1 = "";
        String btn2 = "";

        // Failed or mixed results let the user go on anyway ("下一步") or stay ("返回") to add photos
        // again.
        ImageUploadStatusSummary failedSummaries[] = new ImageUploadStatusSummary[]{ImageUploadStatusSummary.allFailed, ImageUploadStatusSummary.someSuccessAndSomeFail};
        if (ArrayUtils.contains(failedSummaries, s)) {
            title = "部分照片未上傳成功";
            msg = "<br>您可返回檢視並補齊照片，<br>或依現況繼續物件刊登";
            btn1 = "下一步";
            btn2 = "返回";
        } else if (s == ImageUploadStatusSummary.allCancel) {
            title = "中斷上傳照片";
            btn1 = "確定";
            // The wording follows the button that opened the dialog: 下一步 for Next, 上一步 for close.
            msg = String.format("<br>中斷將取消照片儲存<br>確定要進行%s？", canSubmit ? "下一步" : "上一步");
            btn2 = "取消";
        }

        // 沒有需要提示的內容，立即進行
        if (StringUtils.isEmpty(msg)) {
            runnable.run();
            return;
        }

        TextView auxTitle = new TextView(getContext());
        auxTitle.setText(title);
        auxTitle.setTypeface(null, Typeface.BOLD);
        auxTitle.setPadding(0, dpToPx(20), 0, 0);
        auxTitle.setGravity(Gravity.CENTER);
        auxTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_normal));

        // Only the positive button runs the pending action; the neutral button has no listener, so
        // it just closes the dialog and leaves uploads running.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext()) //
                .setCustomTitle(auxTitle) //
                .setMessage(Html.fromHtml(msg)) //
                .setPositiveButton(btn1, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        runnable.run();
                    }
                }) //
                .setNeutralButton(btn2, null);

        final AlertDialog dialog = dialogBuilder.create();
        // Buttons and the message view are styled in the show callback because the dialog creates
        // them only when it is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            // 調整按鈕外距、文字顏色與大小
            public final void styleButton(Button t, int color) {
                // These casts rely on the platform dialog layout putting each button in a
                // LinearLayout that sits inside a FrameLayout; any other layout makes the casts
                // throw.
                LinearLayout buttonParent = (LinearLayout) t.getParent();
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) buttonParent.getLayoutParams();

                int dp = dpToPx(6);
                lp.setMargins(dp, dp, dp, dp * 2);
                buttonParent.setLayoutParams(lp);

                t.setTextColor(color);
                // The button text size is given in pixels equal to 6dp.
                t.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(6));
            }

            @Override
            public void onShow(DialogInterface arg0) {
                final int color = Color.BLUE;

                // 調整按鈕
                styleButton(dialog.getButton(AlertDialog.BUTTON_POSITIVE), color);
                styleButton(dialog.getButton(AlertDialog.BUTTON_NEUTRAL), color);

                TextView textView1 = dialog.findViewById(android.R.id.message);
                textView1.setGravity(Gravity.CENTER);
            }
        });
        dialog.show();

    }

    /**
     * Can reach zero or go below it; startPicking refuses to open the explorer in that case.
     */
    private int remainingSlots() {
        return MAX_UPLOAD_COUNT - houseAdapter.getCount();
    }

    /**
     * 只保留遠端網址中，檔名不在已刪除清單內的圖片
     */
    public List<String> filterRemovedUrls(List<String> prepareUrls, List<String> removedFileNames) {
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < prepareUrls.size(); i++) {
            String url = prepareUrls.get(i);
            if (!isHttpUrl(url)) {
                continue;
            }

            if (!removedFileNames.contains(toFileName(url))) {
                urls.add(url);
            }
        }

        return urls;
    }

    /**
     * 由網址取出檔名：去掉路徑、檔名結尾的 _字母 後綴及查詢參數
     */
    public String toFileName(String path) {
        return path.replaceFirst("^(?:https?://)(?:(?:.+?/)+)?(.+?)_[a-zA-Z](\\.[\\w]+)(\\?[^=]+?=?\\d+)?", "$1$2");
    }

    /**
     * 讀取傳入的表單資料並建立圖片上傳管理器
     */
    public void loadIntentData() {

        // 取得傳遞過來的Intent
        Intent intent = getIntent();

        // 透過key值取得表單資料
        formData = new TreeMap<String, Object>(//
                (Map<? extends String, ? extends Object>) intent //
                        .getSerializableExtra("dat")//
        );

        // The map is copied into a TreeMap so its keys are sorted and later puts and removes do
        // not touch the intent's own extra.
        onTrackEvent("onItemLoaded---===", formData);

        String objind = (String) formData.get("objind");
        Integer usecode = (Integer) formData.get("usecode");
        String typecode = (String) formData.get("typecode");
        log.debug(String.format("received to objind: %s, usecode: %s, typecode: %s", objind, usecode, typecode));

        // "images" starts as an empty list; prepareSubmit removes this key again before
        // submitting.
        List<Object> items = new ArrayList<>();
        formData.put("images", items);

        // Kept final so getUploadUrl reads the upload URL from these settings each time the
        // manager asks for it.
        final DataSyncManager.UploadSettings settings = new DataSyncManager(this).getConfigValues();

        scaleHeight = settings.getMaxHeight();
        scaleWidth = settings.getMaxWidth();
        compressQuality = settings.getCompQuality();

        uploadMgr = new PostImageUploadMgr(this, new UploadDataSource() {
            @Override
            public PostImgView.ImageGridAdapter findImageList(String taskKey) {
                // Task keys must split on "-" into exactly three parts; the first part picks the
                // grid, for example "house-…" maps to houseAdapter, and any other first part maps
                // to layoutAdapter, which may be null.
                String[] parts = taskKey.split("-");
                if (parts.length != 3) {
                    throw new RuntimeException("請檢查#genTaskKey規則是否已更動");
                }

                if ("house".equals(parts[0])) {
                    return houseAdapter;
                } else {
                    return layoutAdapter;
                }
            }

            @Override
            public String getImageKey(PostImgView.ImageGridAdapter adapter) {
                // Inverse of findImageList: houseAdapter maps to "house", any other adapter to
                // "layout".
                return (adapter == houseAdapter) ? "house" : "layout";
            }

            @Override
            public String getUploadUrl() {
                return settings.getUploadUrl();
            }

            @Override
            public PostImageItem getItemAt(PostImgView.ImageGridAdapter adapter, int position) {
                // The position the manager passes is matched against each item's getItemId2 value,
                // not used as a list index.
                return findItemById(adapter, position);
            }
        }, scaleWidth, scaleHeight, compressQuality);

        objectIndex = (String) formData.get("objind");
        userId = String.valueOf(formData.get("user_id"));
        houseId = (String) formData.get("hid");

        isReadOnly = ExplorerActivity.isPhotoPickerSupported();
    }

    /**
     * Returns the URI string of every item, local or remote, in grid order.
     */
    public List<String> collectUrls(ImageGridAdapter adapter) {
        List<String> urls = new ArrayList<>();
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            PostImageItem item = (PostImageItem) adapter.getItem(i);
            urls.add(item.getUri().toString());
        }

        return urls;
    }

    /**
     * @param maxCount 最多可再選取的張數
     */
    public void openExplorer(int maxCount) {
        // The grid's current local URIs are passed along; when isReadOnly is false, addPickedUris
        // treats the returned list as the whole local selection.
        startActivityForResult(ExplorerActivity.createIntentWithUris(this, maxCount, houseAdapter.getLocalUris()),
                REQUEST_EXPLORER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or empty results change nothing in the grid.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 回傳挑選/拍攝的照片清單
        List<? extends Uri> uris = null;
        if (requestCode == REQUEST_CAMERA) {
            uris = CameraActivity.getUrisFromIntent(intent);
        } else {
            uris = ExplorerActivity.getUrisFromIntent(intent);
        }

        if (uris == null || uris.isEmpty()) {
            return;
        }

        pickedUris = uris;
        // 拍照只回傳新拍攝的照片，不需與既有的本機照片比對
        boolean readOnly = isReadOnly;
        // A camera result holds only the new shots, so reconciliation is turned off for it;
        // otherwise existing local photos missing from that list would be removed. The finally
        // block restores the flag even if adding throws.
        isReadOnly = readOnly || (requestCode == REQUEST_CAMERA);
        try {
            addPickedUris(houseImageView, houseAdapter, countText, pickedUris);
        } finally {
            isReadOnly = readOnly;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        log.debug("onCreate callback");

        CodeTables.init(this);

        // Must run before buildLayout, because the layout reads formData for existing images and
        // the scale settings for the image view.
        loadIntentData();

        // 建立布局
        buildLayout();

    }

    /**
     * 處理提交表單的回應
     *
     * @see #submitInBackground(Map)
     **/
    public void handleSubmitResponse(ApiResult response) {
        // Every path ends by dismissing the loading dialog in the finally block, including parse
        // errors, which are only logged.
        try {
            log.debug(response.getJsonData());

            JsonObject jsonObject = new JsonParser().parse(response.getJsonData()).getAsJsonObject();
            if (!jsonObject.has("status")) {
                log.warn("there is no status");
                return;
            }

            String status = jsonObject.get("status").getAsString();
            // Status "0" is an API error: the server message is logged and the user sees a generic
            // error toast.
            if (status.equals("0")) {
                String msg = jsonObject.get("message").getAsString();
                log.warn(msg);
                showShortToast(getString(R.string.text_api_error));
                return;
            }

            if (!jsonObject.has("ehid")) {
                log.warn("there is no ehid");
                return;
            }

            String ehid = jsonObject.get("ehid").getAsString();

            // An empty ehid means the save did not go through; the server message is shown and the
            // screen stays open. A non-empty ehid finishes with RESULT_OK.
            if (ehid.length() == 0) {
                String jsonResultMessage = jsonObject.get("message").getAsString();
                showShortToast(jsonResultMessage);
                return;
            }

            finishWithResult();
        } catch (Exception e) {
            log.error("", e);
        } finally {
            dismissLoadingDialog();
        }
    }

    public void finishWithResult() {
        // Edit mode adds an "edited" flag to the result; a new listing returns RESULT_OK with no
        // data.
        if (isEditMode()) {
            Intent intent = new Intent();
            intent.putExtra("edited", true);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    public boolean isEditMode() {
        // 有hid表示編輯既有物件
        String hid = (String) formData.get("hid");
        // A non-null, non-empty hid marks an existing listing being edited.
        return (hid != null) && !hid.isEmpty();
    }

    public void logPayload(Map<String, Object> payload) {

        // 不印出圖片清單的內容，只印出數量
        TreeMap<String, Object> sortData = new TreeMap<String, Object>() {
        };
        // Logs a sorted copy, so replacing the image list with its size does not change the
        // caller's map; for example, three entries log as "(size: 3)".
        sortData.putAll(payload);
        payload = sortData;

        List<?> imgGroup = (List<?>) payload.get("fvagt_img");
        boolean changedCount = imgGroup != null;
        if (changedCount) {
            payload.put("fvagt_img", String.format("(size: %s)", imgGroup.size()));
        }

        log.debug(payload.toString());
    }

    public void removeItemById(ImageGridAdapter adapter, int id, TextView countText) {
        List<PostImageItem> items = adapter.getItems();

        // Every item with a matching id is removed and the count text is updated after each
        // removal; the adapter is not notified here, so callers call notifyDataSetChanged
        // themselves.
        for (Iterator<PostImageItem> iter = items.iterator(); iter.hasNext(); ) {
            if (iter.next().getItemId2() == id) {
                iter.remove();
                updateCountText(countText, items.size());
            }
        }
    }

    public PostImageItem findItemById(ImageGridAdapter adapter, int id) {
        // Returns the first item whose getItemId2 equals id, or null when none matches.
        for (PostImageItem item : adapter.getItems()) {
            if (item.getItemId2() == id) {
                return item;
            }
        }

        return null;
    }

    public void addPickedUris(PostImgView imageView, ImageGridAdapter adapter, TextView countView, List<? extends Uri> uris) {
        // Items are added to the adapter's own list, so the grid shows them once it is notified.
        List<PostImageItem> items = adapter.getItems();

        // 有些選取過的照片重複出現在清單中，特別處理避免回傳了兩個檔名相同的項目
        if (!isReadOnly) {
            // Reconciles local items with the returned selection: a local item still selected
            // stays and is removed from uris so it is not added twice, while one no longer
            // selected is dropped. Remote items and items without a URI are left alone. For
            // example, local A and B with returned B and C leave B, drop A and add C.
            for (Iterator<PostImageItem> iter = items.iterator(); iter.hasNext(); ) {
                Uri uri = iter.next().getUri();
                if ((uri == null) || isRemoteUri(uri)) {
                    continue;
                }

                // 只有已選取的本機檔案需要過濾
                if (uris.contains(uri)) {
                    uris.remove(uri);
                } else {
                    iter.remove();
                }
            }
        }

        // 將回傳(選取)的圖片，依序放入清單
        PostImageItem item;
        for (Uri uri : uris) {
            item = imageView.new PostImageItem();
            item.setUri(uri);
            items.add(item);
        }

        // 通知資料來源改變
        adapter.notifyDataSetChanged();

        // 記錄選取的圖片數量
        updateCountText(countView, items.size());

        imageView.refresh();

        // Uploads are started over the whole grid after each change, with layoutAdapter included
        // only when it is set.
        uploadMgr.startUploads(Arrays.asList(layoutAdapter == null ? new ImageGridAdapter[]{houseAdapter} : new ImageGridAdapter[]{houseAdapter, layoutAdapter}));
    }

    public List<String> collectNewUris(ImageGridAdapter adapter) {
        List<String> uris = new ArrayList<>();
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            PostImageItem item = (PostImageItem) adapter.getItem(i);
            Uri uri = item.getUri();
            if (!isRemoteUri(uri)) {
                uris.add(uri.toString());
            }
        }

        return uris;
    }

    @Override
    public void onMediaPermissionResult(boolean focused) {
        // Picking resumes only when the permission result flag is true.
        if (!focused) {
            return;
        }

        startPicking();
    }

    /**
     * 頂部導航列
     *
     * @param rootVeiw
     */
    public void addActionBar(final ViewGroup rootVeiw) {
        // The toolbar layout is inflated straight into the root so that ToolbarHelper can find its
        // views there.
        getLayoutInflater().inflate(R.layout.layout_toolbar, rootVeiw);

        actionBar = new ToolbarHelper(rootVeiw) //
                .setTitle(getString(R.string.text_postapi_title)) //
                .setCloseListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        confirmLeave(false);
                    }
                });

        // The camera button is added only when the camera feature is visible; remainingSlots is
        // read at click time, so it reflects the grid's current count.
        if (CameraActivity.isCameraFuncVisible()) {
            actionBar.setButtonText("拍照") //
                    .setConfirmListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            startActivityForResult(//
                                    CameraActivity.createIntent(getContext(), remainingSlots(), true),
                                    REQUEST_CAMERA);
                        }
                    }) //
                    .applyButtonTheme(this);
        }
    }

    /**
     * A vertical root holds the toolbar and a RelativeLayout; inside it the bottom bar is aligned
     * to the bottom and drawn over the scroll view.
     */
    public void buildLayout() {
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // 增加頂部
        addActionBar(mainLayout);

        RelativeLayout contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        // The root becomes the content view before the rest of the tree is attached; the views
        // added afterwards still appear because they join this same tree.
        setContentView(mainLayout);

        // 添加中部佈局
        ScrollView scrollView = new ScrollView(this);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        contentLayout.addView(scrollView);
        mainLayout.addView(contentLayout);

        // 新增照片區布局
        addPhotoSection(scrollView);

        // 添加底部佈局
        addBottomButtons(contentLayout);
    }

    public void addPhotoSection(ViewGroup root) {
        LinearLayout sectionLayout = new LinearLayout(this);
        sectionLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        sectionLayout.setOrientation(LinearLayout.VERTICAL);
        sectionLayout.setPadding(dpToPx(16), dpToPx(16), dpToPx(16), dpToPx(16));
        root.addView(sectionLayout);

        addHouseImages(sectionLayout);

        // 預留底部按鈕區的空間，避免遮住內容
        View spacer = new View(this);
        // A 135dp spacer lets the last photos scroll clear of the bottom bar that overlays the
        // scroll view.
        spacer.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(135)));
        sectionLayout.addView(spacer);
    }

    /**
     * Builds the header (title, count, pick button) and the grid, and sets the countText,
     * houseImageView and houseAdapter fields that the rest of the class depends on.
     */
    public void addHouseImages(ViewGroup root) {
        dpToPx(16);

        // 標題列
        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setGravity(Gravity.CENTER_VERTICAL);
        headerLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        root.addView(headerLayout);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView titleView = new TextView(this);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(Color.parseColor("#333333"));
        float textSize = 17;
        titleView.setTextSize(textSize);
        titleView.setText("房屋圖片：");
        headerLayout.addView(titleView);

        LinearLayout.LayoutParams countParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TextView countView = new TextView(this);
        countView.setLayoutParams(countParams);
        countView.setTextColor(Color.parseColor("#999999"));
        countView.setTextSize(textSize);
        // The starting text has to keep the "text n/n" shape, because updateCountText rewrites the
        // count with a regex.
        countView.setText("已選擇 0/25");
        headerLayout.addView(countView);
        countText = countView;

        // 選擇照片按鈕，靠右
        LinearLayout buttonRow = new LinearLayout(this);
        buttonRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        buttonRow.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        RelativeLayout.LayoutParams pickButtonParams = new RelativeLayout.LayoutParams(dpToPx(96), dpToPx(32));
        RelativeLayout pickButtonWrap = new RelativeLayout(getContext());
        pickButtonWrap.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams) pickButtonWrap.getLayoutParams()).rightMargin = dpToPx(10);

        Button pickButton = new Button(this);
        pickButtonWrap.addView(pickButton);
        pickButton.setLayoutParams(pickButtonParams);
        pickButton.setText("選擇照片");
        ViewCompat.setBackground(pickButton, createPickButtonBackground());
        pickButton.setTextSize(15);
        pickButton.setTextColor(Color.WHITE);
        pickButton.setPadding(0, 0, 0, 0);
        pickButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug("onClick");
                // 尚未取得權限時先要求權限
                if (!hasMediaPermissions()) {
                    // Without permission the request is made first, and onMediaPermissionResult
                    // continues to startPicking once it is granted.
                    requestMediaPermissions();
                    return;
                }

                startPicking();
            }
        });
        buttonRow.addView(pickButtonWrap);
        headerLayout.addView(buttonRow);

        // 圖片清單
        LinearLayout imageLayout = new LinearLayout(this);
        imageLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        imageLayout.setMinimumHeight(dpToPx(96));
        root.addView(imageLayout);

        PostImgView imageView = new PostImgView(this);
        imageView.setExpanded(true);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams) imageView.getLayoutParams()).topMargin = dpToPx(10);
        imageLayout.addView(imageView);
        houseImageView = imageView;

        List<PostImageItem> items = loadExistingImages(imageView);
        // Items loaded from the form's existing URLs make up the grid's starting contents.
        existingCount += items.size();

        ImageGridAdapter adapter = imageView.new ImageGridAdapter(this);
        adapter.setItems(items);
        imageView.setImageSize(scaleWidth, scaleHeight);
        imageView.setHan(new ImageActionListener() {

            @Override
            public void onRemoveClicked(View view, Integer id) {
                log.debug("Del id: " + id);
                // The upload is cancelled before the item is removed. Remote images have their
                // file name recorded so that prepareSubmit drops them from the keep list.
                PostImageItem item = findItemById(houseAdapter, id);
                cancelUpload(id);

                Uri uri = item.getUri();
                log.debug(String.format("url: %s, isRemote: %s", uri, isRemoteUri(uri)));
                // 記錄被刪除的遠端圖片檔名
                if (isRemoteUri(uri)) {
                    removedUrls.add(toFileName(uri.toString()));
                }

                removeItemById(houseAdapter, id, countText);
                houseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRetryClicked(int id) {
                // Retries the upload of the item with this id in the house grid.
                uploadMgr.retryUpload(findItemById(houseAdapter, id), houseAdapter);
            }

            @Override
            public void onSizeReady() {
                // Once the image size is known, the grid is laid out again and redrawn.
                houseImageView.requestLayout();
                houseAdapter.notifyDataSetChanged();
            }

            public void cancelUpload(int id) {
                // Builds the manager's task key for this item and cancels that task.
                String taskKey = uploadMgr.getTaskKey(houseAdapter, id);
                uploadMgr.cancelTask(taskKey, houseAdapter, id);
            }
        });
        // houseAdapter is assigned after the listener is created; the listener reads the field
        // only when an event fires, so it sees the assigned adapter.
        imageView.setAda(adapter);
        houseAdapter = adapter;

        updateCountText(countText, items.size());
    }

    /**
     * 將表單中已有的遠端圖片轉為清單項目
     */
    public List<PostImageItem> loadExistingImages(PostImgView imageView) {
        List<PostImageItem> items = new ArrayList<>();
        // Turns the form's "fiveAgent_image" URL list into grid items; a missing key gives an
        // empty list.
        List<String> urls = (List<String>) formData.get("fiveAgent_image");
        if (urls == null) {
            return items;
        }

        for (String url : urls) {
            PostImageItem item = imageView.new PostImageItem();
            item.setUri(Uri.parse(url));
            items.add(item);
        }

        return items;
    }

    /**
     * Replaces the number before "/n" and keeps the rest of the text, so "已選擇 0/25" with count 3
     * becomes "已選擇 3/25". Text without that pattern is left as it is.
     */
    public void updateCountText(TextView countView, int count) {
        // 將「已選擇 n/25」中的 n 換成目前數量
        countView.setText(countView.getText().toString()
                .replaceAll("([\\D]+)\\d+(/\\d+)", String.format("$1%s$2", count)));
    }

    public void addBottomButtons(ViewGroup root) {

        final int dss = dpToPx(16);

        // 外部布局
        LinearLayout extMainLayout = new LinearLayout(this);
        extMainLayout.setBackgroundColor(Color.WHITE);
        extMainLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        // The bar is pinned to the bottom of the RelativeLayout, on top of the scroll view.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        extMainLayout.setLayoutParams(params);

        // 內部布局
        LinearLayout intMainLayout = new LinearLayout(this);
        intMainLayout.setGravity(Gravity.CENTER_VERTICAL);
        intMainLayout.setOrientation(LinearLayout.VERTICAL);
        intMainLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        intMainLayout.setPadding(dss, dss, dss, 0);

        root.addView(extMainLayout);
        extMainLayout.addView(intMainLayout);

        TextView tv = new TextView(this);
        tv.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        tv.setGravity(Gravity.CENTER);
        tv.setText("你可以先不上傳照片，直接儲存資料");
        tv.setTextSize(14);
        tv.setTextColor(Color.parseColor("#666666"));
        intMainLayout.addView(tv);

        // 下一步按鈕的區塊
        LinearLayout buttonLayout = new LinearLayout(this);
        buttonLayout.setOrientation(LinearLayout.VERTICAL);
        buttonLayout.setGravity(Gravity.CENTER_VERTICAL);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        buttonLayout.setPadding(0, dss, 0, 0);
        buttonLayout.setPadding(dss, dss, dss, dss);

        extMainLayout.addView(buttonLayout);

        // 新增btnNext
        Button btnNext = new Button(this);
        btnNext.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        btnNext.setGravity(Gravity.CENTER);
        btnNext.setText("下一步");
        btnNext.setTextSize(19);
        btnNext.setTextColor(Color.parseColor("#ffffff"));
        btnNext.setBackground(createConfirmButtonBackground());
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                log.debug("onClick callback");
                // Next goes through the same upload check as closing, but proceeds to submission.
                confirmLeave(true);
            }
        });

        buttonLayout.addView(btnNext);
    }

    public StateListDrawable createPickButtonBackground() {

        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#999999"));
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(dpToPx(16));

        StateListDrawable sListDrawable = new StateListDrawable();
        // The same drawable is used for the pressed and default states, so pressing the button
        // does not change how it looks.
        sListDrawable.addState(new int[]{android.R.attr.state_pressed}, background);
        sListDrawable.addState(new int[]{}, background);

        return sListDrawable;
    }

    public StateListDrawable createConfirmButtonBackground() {

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setColor(Color.parseColor("#60a30e"));

        GradientDrawable pressedBackground = new GradientDrawable();
        pressedBackground.setShape(GradientDrawable.RECTANGLE);
        pressedBackground.setColor(Color.parseColor("#70af0e"));

        StateListDrawable sListDrawable = new StateListDrawable();
        // The pressed state is added before the empty state set, because a StateListDrawable uses
        // the first entry that matches and the empty set matches every state.
        sListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        sListDrawable.addState(new int[]{}, background);

        return sListDrawable;
    }

    public boolean isRemoteUri(Uri uri) {
        return isHttpUrl(uri.toString());
    }

    public boolean isHttpUrl(String url) {
        return url.matches("^https?://.+$");
    }

    public List<String> collectUploadedUrls(ImageGridAdapter adapter) {
        List<String> urls = new ArrayList<>();
        for (int i = 0, size = adapter.getCount(); i < size; i++) {
            PostImageItem item = (PostImageItem) adapter.getItem(i);
            // Remote items and failed uploads are skipped; local items whose upload URL is still
            // empty are left out as well.
            if (isRemoteUri(item.getUri()) || item.isUploadFailed()) {
                continue;
            }
            String url = item.getUploadedUrl();
            if (!StringUtils.isEmpty(url)) {
                urls.add(url);
            }
        }

        return urls;
    }

    public void prepareSubmit() {

        // Posted to the main looper so the adapters are read on the UI thread.
        Handler handler = new Handler(getMainLooper());
        handler.post(new Runnable() {

            @Override
            public void run() {
                // 清除原有的圖片欄位，重新組裝
                formData.remove("drop_images");
                formData.remove("drop_layout_images");
                formData.remove("new_images");
                formData.remove("new_layout_images");
                formData.remove("images");
                formData.remove("layout_images");
                formData.remove("image_keep");
                formData.remove("drop_fiveAgent_image");
                formData.remove("new_fiveAgent_image");
                formData.remove("new_fiveAgent_uploaded_images");
                formData.remove("fiveAgent_image");
                formData.remove("fiveAgent_image_keep");

                // Local URIs go in new_fiveAgent_image and their upload URLs in
                // new_fiveAgent_uploaded_images; each key is set only when its list is non-empty.
                List<String> newUris = collectNewUris(houseAdapter);
                if (!newUris.isEmpty()) {
                    formData.put("new_fiveAgent_image", newUris);
                }

                List<String> newUploadedUrls = collectUploadedUrls(houseAdapter);
                if (!newUploadedUrls.isEmpty()) {
                    formData.put("new_fiveAgent_uploaded_images", newUploadedUrls);
                }

                // 需要保留的遠端圖片
                List<String> keepUrls = new ArrayList<>();

                // fiveAgent_image holds every URI in the grid. The keep list is the http entries
                // among them whose file names are not in removedUrls. For example, with remote R1
                // and local L1 in the grid, the keep value is just R1.
                List<String> urls = collectUrls(houseAdapter);
                if (!urls.isEmpty()) {
                    formData.put("fiveAgent_image", urls);
                    if (removedUrls != null) {
                        keepUrls = filterRemovedUrls(urls, removedUrls);
                    }
                }

                Map<String, Object> keepImages = new TreeMap<String, Object>();
                if (!keepUrls.isEmpty()) {
                    keepImages.put("fiveAgent_image", StringUtils.join(keepUrls, ","));
                }

                // fiveAgent_image_keep is always set, as an empty map when nothing is kept.
                formData.put("fiveAgent_image_keep", keepImages);
                formData.put("com_qua", compressQuality);
                formData.put("sca_wid", scaleWidth);
                formData.put("sca_hei", scaleHeight);

                formData.put("objind", objectIndex);

                log.debug(">>>>>>>>>>>>>BEFORE> " + formData);

                // 背景提交表單
                submitInBackground(formData);
            }
        });
    }

    public void submitInBackground(final Map<String, Object> payload) {

        log.debug("next callback");
        // The loading dialog is shown here on the calling thread; the response handler or an error
        // path dismisses it.
        showDefaultLoadingDialog();

        Thread uploadThread = new Thread(new Runnable() {

            @Override
            public void run() {

                if (isFinishing()) {
                    return;
                }

                try {
                    // Building the simple map runs on a worker thread; a RuntimeException caused
                    // by FileNotFoundException there is reported as an image that cannot be read.
                    final Map<String, Object> newPayload = new FormDataHolder(PostApi2Activity2.this, payload).toSimpleMap();
                    logPayload(payload);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The request is created and started back on the UI thread, with a
                            // long timeout.
                            new RequestTask(new RequestTask.ContextCallback(PostApi2Activity2.this) {

                                @Override
                                public void onRequestFailed(ApiResult response) {
                                    // On failure the status code is logged, a toast is shown, and
                                    // the dialog is dismissed in the finally block even if the
                                    // toast fails.
                                    log.warn(String.format("statusCode: %s", response.getStatusCode()));
                                    try {
                                        PostApi2Activity2.this.showShortToast(PostApi2Activity2.this.getString(R.string.text_api_error));
                                    } finally {
                                        PostApi2Activity2.this.dismissLoadingDialog();
                                    }
                                }

                                @Override
                                public void onRequestSuccess(ApiResult response) {
                                    handleSubmitResponse(response);
                                }
                            }, "item.publish.edit.item.five", newPayload).withLongTimeout().execute();

                        }
                    });
                } catch (RuntimeException e) {
                    Throwable cause = e.getCause();
                    boolean thatsTrue = (cause != null) && (cause instanceof FileNotFoundException);
                    if (thatsTrue) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                showShortToast("無法存取圖片");
                                dismissLoadingDialog();
                            }
                        });
                    } else {
                        // Any other RuntimeException is rethrown on the worker thread and leaves
                        // the loading dialog open.
                        throw e;
                    }
                }

            }
        });
        uploadThread.start();
    }

    public void startPicking() {
        int remainingSlots = remainingSlots();
        // With no free slot left, a toast reports the limit using MAX_UPLOAD_COUNT and the
        // explorer is not opened.
        if (remainingSlots <= 0) {
            Toast.makeText(this, String.format(getString(R.string.prompt_explorer_slots_limitation), MAX_UPLOAD_COUNT), Toast.LENGTH_LONG).show();
            return;
        }

        openExplorer(remainingSlots);
    }
}
