/*
 * An Android screen where the user builds the house photo set (up to 25) and the single layout
 * image for a listing, shows each set in its own grid, uploads new photos in the background and
 * hands the result to the next step. onCreate runs initUploader first, which reads the upload
 * settings, creates the PostImageUploadMgr and copies the intent's "dat" map into data;
 * buildContent then builds the views and fills both adapters from that map. Picker and camera
 * results arrive in onActivityResult and go through addPickedImages, which merges them into an
 * adapter and starts uploads. Leaving goes through confirmUploadAndLeave, which either finishes or
 * runs saveAndReturn to rewrite the image keys of data and start Post2Activity5.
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
import android.provider.Settings;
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

import app.util.AndroidUtils;
import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.DataSyncManager;
import com.zennotia.mobile.mgr.PostImageUploadMgr;
import com.zennotia.mobile.mgr.PostImageUploadMgr.ImageUploadStatusSummary;
import com.zennotia.mobile.ui.PostImgView;
import com.zennotia.mobile.ui.PostImgView.ImageGridAdapter;
import com.zennotia.mobile.ui.ToolbarHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Post2Activity2 extends BaseActivity {


    public final static Logger log = LoggerFactory.getLogger(Post2Activity2.class);
    public ToolbarHelper bottomBar;
    /**
     * Each adapter holds the items of one grid. They are also compared by identity in getImageKey,
     * so the uploader tells the two grids apart by these references.
     */
    public ImageGridAdapter houseAdapter, layoutAdapter;
    /**
     * Filled from the upload settings in initUploader before any view exists. They are used for
     * the grid image size, passed to the uploader and forwarded to the next screen as "sca_wid",
     * "sca_hei" and "com_qua".
     */
    public int scaleWidth, scaleHeight, compressQuality;

    /**
     * The labels show text in the form "已選擇 n/max"; updateCountText rewrites only the n part.
     */
    public TextView houseCountView;
    public TextView layoutCountView;
    public PostImgView housePhotoView, layoutPhotoView;
    /**
     * A TreeMap copy of the intent's "dat" extra. It is read while the grids are built, rewritten
     * by saveAndReturn and passed on as the same extra.
     */
    public Map<String, Object> data;
    public String objType;

    public int photoCount;
    /**
     * Set from ExplorerActivity.isPhotoPickerSupported. When false, picker and camera results are
     * treated as the full local selection, so addPickedImages drops local photos that are missing
     * from the result.
     */
    public boolean explorerOnly;
    /**
     * Request codes for the permission request. onRequestPermissionsResult uses them to reopen the
     * matching picker. The activity results use the literals 4, 11, 12 and 13 instead.
     */
    public final int houseRequestCode = 2;
    public final int layoutRequestCode = 3;

    /**
     * Hold the names that extractImageName gives for remote photos the user removed. saveAndReturn
     * uses them to leave those photos out of "image_keep".
     */
    public List<String> deletedHouseUrls = new ArrayList<>(), deletedLayoutUrls = new ArrayList<>();

    public PostImageUploadMgr uploadMgr;


    /**
     * Inflates the shared bottom layout into the given parent and titles it by objType: "S" gives
     * the land title, "R" the rental title, and any other value, null included, the house-sale
     * title. Closing asks to leave without saving. A camera button is added only when
     * CameraActivity reports the feature visible, and its result returns under request code 13.
     */
    public void buildBottomBar(final ViewGroup containerParent) {
        getLayoutInflater().inflate(R.layout.view_common_bottom, containerParent);
        // Read from data here, so initUploader must have filled data before buildContent runs.
        objType = (String) data.get("objind");
        int strId = R.string.fnc_sale_house_title;
        if ("S".equals(objType)) {
            strId = R.string.fnc_sale_land_title;
        } else if ("R".equals(objType)) {
            strId = R.string.fnc_rental_title;
        }

        bottomBar = new ToolbarHelper(containerParent).setTitle(getString(strId)).setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false takes the back-out path: after any confirmation the screen finishes
                // instead of saving.
                startConfirmLeave(Post2Activity2.this, false);
            }
        });
        if (CameraActivity.isCameraFuncVisible()) {
            bottomBar.setButtonText("拍照").setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the number of free house slots, for example 5 when 20 house photos
                    // are shown. The result is handled as request code 13 in onActivityResult.
                    startActivityForResult(CameraActivity.createIntent(getContext(), queryRemainingHouseSlots(Post2Activity2.this), true), 13);
                }
            }).applyButtonTheme(this);
        }
    }

    /**
     * Static bridges that the anonymous listeners call to reach the instance methods.
     */
    public static void startConfirmLeave(Post2Activity2 post2Activity2, boolean save) {
        post2Activity2.confirmUploadAndLeave(save);
    }

    public static int queryRemainingHouseSlots(Post2Activity2 post2Activity2) {
        return post2Activity2.remainingHouseSlots();
    }

    /**
     * Reduces the upload state to one summary and picks how to leave. The summary is allDoneOrNone
     * when there is nothing to warn about. allFailed and someSuccessAndSomeFail share one "not all
     * uploaded" dialog, and allCancel gets an "interrupt uploads" dialog. Every path ends in the
     * same runnable, which cancels what is pending and then saves or finishes.
     */
    public final void confirmUploadAndLeave(boolean save) {
        final boolean saveAndLeave = save;
        final ImageUploadStatusSummary summary;
        final ImageUploadStatusSummary allDoneOrNone = ImageUploadStatusSummary.allDoneOrNone;
        final ImageUploadStatusSummary allCancel = ImageUploadStatusSummary.allCancel;
        final ImageUploadStatusSummary allFailed = ImageUploadStatusSummary.allFailed;
        final ImageUploadStatusSummary oneSuccessAndOneFail = ImageUploadStatusSummary.someSuccessAndSomeFail;


        final ImageGridAdapter[] grids = {houseAdapter, layoutAdapter};
        final Runnable behavior = new Runnable() {
            @Override
            public void run() {
                // Runs on every exit path, the dialog's positive button included, so pending
                // uploads are cancelled before the screen saves or finishes.
                getUploadMgr(Post2Activity2.this).cancelPendingAndSummarize(grids);
                if (saveAndLeave != false) {
                    saveAndReturn();
                } else {
                    finish();
                }
            }
        };

        // Traced cases: with tasks still pending the summary is allCancel even when only backing
        // out. With none pending and backing out it is allDoneOrNone and the screen leaves at
        // once. With none pending and saving, the manager's summary of both grids decides.
        summary = uploadMgr.hasPendingTasks() ? allCancel : saveAndLeave != false ? uploadMgr.summarize(grids) : allDoneOrNone;

        if (summary == allDoneOrNone) {
            behavior.run();
            return;
        }

        // Total failure and mixed results are grouped so they get the same dialog text.
        final boolean partialFail = ArrayUtils.contains(new ImageUploadStatusSummary[]{allFailed, oneSuccessAndOneFail}, summary);
        String dialogTitle = "", message = "", ok = "", no = "";
        if (partialFail) {
            dialogTitle = "部分照片未上傳成功";
            ok = "下一步";
            no = "返回";
            message = "<br>您可返回檢視並補齊照片，<br>或依現況繼續物件刊登";
        } else if (summary == ImageUploadStatusSummary.allCancel) {
            ok = "確定";
            no = "取消";
            dialogTitle = "中斷上傳照片";
            // The step named in the question follows the direction: "下一步" when saving and "上一步"
            // when backing out.
            message = String.format("<br>中斷將取消照片儲存<br>確定要進行%s？", (saveAndLeave != false ? "下一步" : "上一步"));
        }

        // A summary that matches neither branch leaves message empty, so the code leaves without a
        // dialog.
        if (StringUtils.isEmpty(message)) {
            behavior.run();
            return;
        }

        // A custom title view is used so the title can be bold, centred and sized from the
        // DIALOG_FONTSIZE dimension.
        final TextView title = new TextView(getContext());
        title.setText(dialogTitle);
        title.setTypeface(null, Typeface.BOLD);
        title.setPadding(0, dpToPx(20), 0, 0);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.DIALOG_FONTSIZE));

        final String  msg = message;
        // Only the positive button runs the exit runnable. The neutral button has no listener, so
        // it just closes the dialog and the user stays on this screen.
        final AlertDialog alertDialog = new AlertDialog.Builder(getContext()).setCustomTitle(title).setMessage(Html.fromHtml(msg)).setPositiveButton(ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                behavior.run();
            }
        }).setNeutralButton(no, null).create();
        // The dialog's buttons and message view exist only once it is shown, so the styling is
        // applied in the show callback.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void setStyle(Button btn, int color) {
                LinearLayout parent = (LinearLayout) btn.getParent();
                // The casts expect the platform dialog's button bar to be a LinearLayout inside a
                // FrameLayout. Any other dialog layout would throw ClassCastException here.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) parent.getLayoutParams();
                int r = dpToPx(6);
                // Margins are 6dp on three sides and 12dp at the bottom.
                params.setMargins(r, r, r, r * 2);
                parent.setLayoutParams(params);
                btn.setTextColor(color);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, dpToPx(6));
            }

            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button ok = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                Button no = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                setStyle(ok, Color.BLUE);
                setStyle(no, Color.BLUE);

                // Centres the message text to match the centred title.
                TextView inBtn = alertDialog.findViewById(android.R.id.message);
                inBtn.setGravity(Gravity.CENTER);
            }
        });
        alertDialog.show();
    }

    /**
     * Scans the adapter's items in order and returns the first one whose getItemId2 equals id, or
     * null when none matches.
     */
    public PostImgView.PostImageItem findPhotoById(ImageGridAdapter ada, int id) {
        for (PostImgView.PostImageItem item : ada.getItems()) {
            if (item.getItemId2() == id)
                return item;
        }
        return null;
    }


    /**
     * Builds a white vertical root that holds the bottom bar followed by a RelativeLayout. The
     * RelativeLayout holds a ScrollView with both photo sections and the next-step bar, which is
     * aligned to its bottom.
     */
    public void buildContent() {

        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        layout.setOrientation(LinearLayout.VERTICAL);

        // The bar is inflated into the root before layout2 is added, so it sits above the scroll
        // area. It also reads objType from data.
        buildBottomBar(layout);

        RelativeLayout layout2 = new RelativeLayout(this);
        layout2.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT));

        ScrollView scroll = new ScrollView(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        scroll.setLayoutParams(lp);
        layout2.addView(scroll);

        layout.addView(layout2);
        // The photo sections are built after the tree is attached. Their constructors read data
        // and the scale settings set earlier in initUploader.
        setContentView(layout);

        buildPhotoSections(scroll);

        // Added after the ScrollView, so the bar is drawn over the lower part of the scroll area.
        buildNextStepBar(layout2);

    }

    /**
     * Gives a grey rectangle with 16dp corners. The same drawable is used for the pressed and
     * default states, so pressing does not change the look.
     */
    public StateListDrawable createGrayButtonBg() {
        int radius = dpToPx(16);
        GradientDrawable normalBg = new GradientDrawable();
        normalBg.setColor(Color.parseColor("#999999"));
        normalBg.setShape(GradientDrawable.RECTANGLE);
        normalBg.setCornerRadius(radius);

        StateListDrawable bg = new StateListDrawable();
        // The pressed state is added before the empty default state because StateListDrawable uses
        // the first state that matches.
        bg.addState(new int[]{android.R.attr.state_pressed}, normalBg);
        bg.addState(new int[]{}, normalBg);

        return bg;
    }

    /**
     * Places the house row and then the layout row in a padded vertical container inside the
     * scroll view.
     */
    public void buildPhotoSections(ViewGroup viewGroup) {
        LinearLayout container = new LinearLayout(this);
        container.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dpToPx(16), dpToPx(16), dpToPx(6), dpToPx(16));

        viewGroup.addView(container);

        buildHousePhotoRow(container);
        buildLayoutPhotoRow(container);


        // Adds 135dp of blank space at the end of the scroll content, so the photos can scroll up
        // past the next-step bar that overlays the bottom.
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(135)));

        container.addView(view);
    }

    /**
     * The house limit is 25. For example, 23 photos shown leaves 2. A result of zero or less means
     * the grid is full, which openHousePicker checks.
     */
    public final int remainingHouseSlots() {
        return 25 - houseAdapter.getCount();
    }

    /**
     * Turns each string in data's "images" list into a grid item holding the parsed URI. A missing
     * key gives an empty list. Items are created through photoView because PostImageItem is an
     * inner class.
     */
    public List<PostImgView.PostImageItem> loadHouseImages(PostImgView photoView) {
        List<PostImgView.PostImageItem> photoItems = new ArrayList<>();
        List<String> urls = (List<String>) data.get("images");
        if (urls == null) {
            return photoItems;
        }
        for (String url : urls) {
            PostImgView.PostImageItem item = photoView.new PostImageItem();
            item.setUri(Uri.parse(url));
            photoItems.add(item);
        }
        return photoItems;
    }

    /**
     * Builds the house section: a title row with the label, the count label and a right-aligned
     * picker button, then a hint line, then a row holding the PostImgView grid. Its listener
     * handles layout refresh, removal and upload retry for house photos.
     */
    public void buildHousePhotoRow(ViewGroup container) {
        int gridMarginPadding = dpToPx(16);
        LinearLayout expandRow;
        TextView text;
        text = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        LinearLayout linearLayout;
        linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        container.addView(linearLayout);
        LinearLayout titleRow = linearLayout;

        text.setLayoutParams(lp);
        text.setTextColor(Color.parseColor("#333333"));
        text.setTextSize(17);
        text.setText("房屋圖片：");
        linearLayout.addView(text);

        text = new TextView(this);
        lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        text.setLayoutParams(lp);
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(17);
        // Sets the "n/25" format that updateCountText's regex expects. The real count is written
        // at the end of this method.
        text.setText(String.format("已選擇 0/%s", 25));
        linearLayout.addView(text);
        houseCountView = text;

        linearLayout = new LinearLayout(this);
        // This inner row fills the space left after the labels, and its RIGHT gravity pushes the
        // button to the right edge.
        linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(dpToPx(96), dpToPx(32));

        RelativeLayout wrapper = new RelativeLayout(getContext());
        linearLayout.addView(wrapper);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams) wrapper.getLayoutParams()).rightMargin = dpToPx(10);

        Button btn = new Button(this);
        wrapper.addView(btn);
        btn.setLayoutParams(btnLp);
        btn.setText("選擇照片");
        btn.setPadding(0, 0, 0, 0);
        btn.setTextSize(15);
        btn.setTextColor(Color.WHITE);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.info("onClick");
                // When hasMediaPermissions is false, the code goes to requestMediaPermissionsWithCode instead of
                // opening the picker. houseRequestCode is the code onRequestPermissionsResult
                // checks to reopen the house picker.
                if (!hasMediaPermissions()) {
                    requestMediaPermissionsWithCode(houseRequestCode);
                    return;
                }
                // Reached only when the permissions are already held. With no permissions, the
                // same picker is opened later from onRequestPermissionsResult.
                openHousePicker();
            }
        };

        AndroidUtils.setViewBackground(btn, createGrayButtonBg());
        btn.setOnClickListener(onClick);

        titleRow.addView(linearLayout);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp2.setMargins(0, dpToPx(2), 0, dpToPx(8));
        text = new TextView(this);
        text.setLayoutParams(lp2);
        text.setTextColor(Color.parseColor("#545454"));
        text.setText("提醒:您勾選的第一張照片將自動設定\n為物件的封面照片");
        text.setTextSize(14);
        container.addView(text);

        linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        linearLayout.setMinimumHeight(dpToPx(96));
        container.addView(linearLayout);

        expandRow = linearLayout;
        final PostImgView photoView = new PostImgView(this);
        photoView.setExpanded(true);
        photoView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams) photoView.getLayoutParams()).topMargin = dpToPx(10);
        expandRow.addView(photoView);
        this.housePhotoView = photoView;

        // Photos that already exist, taken from data, become the first items of the grid and are
        // counted toward the 25.
        List<PostImgView.PostImageItem> postImageItems = loadHouseImages(photoView);
        photoCount += postImageItems.size();

        final ImageGridAdapter ada = photoView.new ImageGridAdapter(this);
        ada.setItems(postImageItems);

        // Uses the settings-derived size, which is another reason initUploader must run before
        // this.
        photoView.setImageSize(scaleWidth, scaleHeight);
        photoView.setHan(new PostImgView.ImageActionListener() {


            @Override
            public void onSizeReady() {
                // Uses the fields rather than the locals. housePhotoView is set above, and
                // houseAdapter is set near the end of this method.
                housePhotoView.requestLayout();
                houseAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRemoveClicked(View view, Integer id2) {
                log.info("Del id: " + id2);
                removeItem(id2);

                PostImgView.PostImageItem item = findPhotoById(ada, id2);
                Uri uri = item.getUri();
                log.info(String.format("url: %s, isRemote: %s", uri, isRemoteUri(uri)));
                if (isRemoteUri(uri)) {
                    // Stores the reduced name rather than the full URL, because filterKeptRemote
                    // compares names built the same way.
                    deletedHouseUrls.add(extractImageName(uri.toString()));
                }
                removePhotoById(ada, id2, houseCountView);
                ada.notifyDataSetChanged();
            }

            // Gets the uploader's task key for this grid and item and cancels that upload.
            public void removeItem(int id) {
                PostImageUploadMgr manager = getUploadMgr(Post2Activity2.this);
                String key = manager.getKeyFor(ada, id);
                getUploadMgr(Post2Activity2.this).cancelUpload(key, ada, id);
            }

            @Override
            public void onRetryClicked(int itemId) {
                // Finds the failed item by id and queues it again with the house adapter, so the
                // task key resolves back to this grid.
                ImageGridAdapter adapter = houseAdapter;
                PostImgView.PostImageItem item = findPhotoById(adapter, itemId);
                getUploadMgr(Post2Activity2.this).addUploadTask(item, adapter);
            }

        });

        photoView.setAda(ada);

        this.houseAdapter = ada;

        // For example, three photos from data turn "已選擇 0/25" into "已選擇 3/25".
        updateCountText(houseCountView, postImageItems.size());
    }


    // Replaces the selected count in a text such as "已選擇 3/25", keeping the rest
    public void updateCountText(TextView text, int n) {
        // Group 1 keeps the non-digit prefix and group 2 keeps the "/max" part, and only the
        // number between them is replaced. With n = 5, "已選擇 3/25" becomes "已選擇 5/25". Text without
        // this pattern stays unchanged.
        text.setText(text.getText().toString().replaceAll("([\\D]+)\\d+(/\\d+)", String.format("$1%s$2", n)));
    }

    /**
     * Same as loadHouseImages but reads data's "layout_images" list. A missing key gives an empty
     * list.
     */
    public List<PostImgView.PostImageItem> loadLayoutImages(PostImgView photoView) {

        List<PostImgView.PostImageItem> photoItems = new ArrayList<>();
        List<String> urls = (List<String>) data.get("layout_images");
        if (urls == null) {
            return photoItems;
        }
        for (String url : urls) {
            PostImgView.PostImageItem item = photoView.new PostImageItem();
            item.setUri(Uri.parse(url));
            photoItems.add(item);
        }
        return photoItems;
    }

    /**
     * Builds the layout section in the same way as the house section, with a limit of 1, a 100dp
     * gap above it, no hint line, and layoutRequestCode for the permission request. Its listener
     * records removed remote photos in deletedLayoutUrls.
     */
    public void buildLayoutPhotoRow(ViewGroup container) {
        int gridMarginPadding = dpToPx(16);
        LinearLayout expandRow;
        TextView text;
        text = new TextView(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        LinearLayout linearLayout;
        linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams) linearLayout.getLayoutParams()).topMargin = dpToPx(100);
        container.addView(linearLayout);
        LinearLayout titleRow = linearLayout;

        text.setLayoutParams(lp);
        text.setTextColor(Color.parseColor("#333333"));
        text.setTextSize(17);
        text.setText("格局圖：");
        linearLayout.addView(text);

        text = new TextView(this);
        lp = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        text.setLayoutParams(lp);
        text.setTextColor(Color.parseColor("#999999"));
        text.setTextSize(17);
        // Sets the "n/1" format for updateCountText. The real count is written at the end of this
        // method.
        text.setText(String.format("已選擇 0/%s", 1));
        linearLayout.addView(text);
        layoutCountView = text;

        linearLayout = new LinearLayout(this);
        linearLayout.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

        RelativeLayout.LayoutParams btnLp = new RelativeLayout.LayoutParams(dpToPx(96), dpToPx(32));

        RelativeLayout wrapper = new RelativeLayout(getContext());
        linearLayout.addView(wrapper);
        wrapper.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams) wrapper.getLayoutParams()).rightMargin = dpToPx(10);

        Button btn = new Button(this);
        wrapper.addView(btn);
        btn.setLayoutParams(btnLp);
        btn.setText("選擇照片");
        btn.setPadding(0, 0, 0, 0);
        btn.setTextSize(15);
        btn.setTextColor(Color.WHITE);

        AndroidUtils.setViewBackground(btn, createGrayButtonBg());
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                log.info("onClick");
                if (!hasMediaPermissions()) {
                    requestMediaPermissionsWithCode(layoutRequestCode);
                    return;
                }
                // Opens the picker only when there is still room for the single layout photo;
                // otherwise openLayoutPicker shows a toast.
                openLayoutPicker();
            }

        });


        titleRow.addView(linearLayout);


        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lp2.topMargin = dpToPx(2);


        expandRow = new LinearLayout(this);
        expandRow.setLayoutParams(lp2);
        expandRow.setMinimumHeight(dpToPx(96));

        container.addView(expandRow);

        final PostImgView photoView = new PostImgView(this);
        photoView.setExpanded(true);
        photoView.setLayoutParams(new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT));
        ((LinearLayout.LayoutParams) photoView.getLayoutParams()).topMargin = dpToPx(10);
        expandRow.addView(photoView);
        this.layoutPhotoView = photoView;

        List<PostImgView.PostImageItem> postImageItems = loadLayoutImages(photoView);
        photoCount += postImageItems.size();
        final ImageGridAdapter ada = photoView.new ImageGridAdapter(this);

        ada.setItems(postImageItems);

        photoView.setImageSize(scaleWidth, scaleHeight);
        photoView.setHan(new PostImgView.ImageActionListener() {


            @Override
            public void onSizeReady() {
                layoutPhotoView.requestLayout();
                layoutAdapter.notifyDataSetChanged();
            }

            @Override
            public void onRemoveClicked(View view, Integer id2) {
                log.info("Del id: " + id2);
                removeItem(id2);
                PostImgView.PostImageItem item = findPhotoById(ada, id2);
                Uri uri = item.getUri();
                log.info(String.format("url: %s, isRemote: %s", uri, isRemoteUri(uri)));
                if (isRemoteUri(uri)) {
                    // Recorded as a reduced name so filterKeptRemote can match it.
                    deletedLayoutUrls.add(extractImageName(uri.toString()));
                }
                removePhotoById(ada, id2, layoutCountView);
                ada.notifyDataSetChanged();
            }

            public void removeItem(int id) {
                PostImageUploadMgr manager = getUploadMgr(Post2Activity2.this);
                String key = manager.getKeyFor(ada, id);
                getUploadMgr(Post2Activity2.this).cancelUpload(key, ada, id);
            }

            @Override
            public void onRetryClicked(int itemId) {
                ImageGridAdapter adapter = layoutAdapter;
                PostImgView.PostImageItem item = findPhotoById(adapter, itemId);
                // Uses the field directly; it is the same manager that getUploadMgr returns.
                uploadMgr.addUploadTask(item, adapter);
            }

        });

        photoView.setAda(ada);
        this.layoutAdapter = ada;
        photoView.requestLayout();
        // For example, one layout image from data shows "已選擇 1/1".
        updateCountText(layoutCountView, postImageItems.size());
    }


    /**
     * Builds a white panel pinned to the bottom of the RelativeLayout. It holds a tip saying
     * photos may be skipped and a full-width green "下一步" button. The button calls
     * startConfirmLeave with true, so saving goes through the upload-state check first.
     */
    public void buildNextStepBar(ViewGroup container) {
        int btnMargin = dpToPx(16);

        TextView tip;
        LinearLayout layout;
        LinearLayout frameLayout;
        Button btn;

        frameLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        frameLayout.setBackgroundColor(Color.WHITE);
        frameLayout.setOrientation(LinearLayout.VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        frameLayout.setLayoutParams(lp);

        layout = new LinearLayout(this);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        layout.setPadding(btnMargin, btnMargin, btnMargin, 0);

        container.addView(frameLayout);

        frameLayout.addView(layout);

        tip = new TextView(this);
        tip.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        tip.setGravity(Gravity.CENTER);
        tip.setText("你可以先不上傳照片，直接儲存資料");
        tip.setTextSize(14);
        tip.setTextColor(Color.parseColor("#666666"));
        layout.addView(tip);

        {
            layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            layout.setPadding(btnMargin, btnMargin, btnMargin, btnMargin);

            frameLayout.addView(layout);
            btn = new Button(this);
            btn.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
            btn.setGravity(Gravity.CENTER);
            btn.setText("下一步");
            btn.setTextSize(19);
            btn.setTextColor(Color.parseColor("#ffffff"));
            btn.setBackground(createGreenButtonBg());


            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    log.info("onClick callback");
                    startConfirmLeave(Post2Activity2.this, true);
                }
            });
            layout.addView(btn);

        }

    }

    /**
     * A green rectangle with a lighter green for the pressed state. As in the grey version, the
     * pressed state must come first so it wins over the empty default state.
     */
    public StateListDrawable createGreenButtonBg() {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(Color.parseColor("#60a30e"));

        GradientDrawable normalBg = shape;
        GradientDrawable pushBg = new GradientDrawable();
        pushBg.setShape(GradientDrawable.RECTANGLE);
        pushBg.setColor(Color.parseColor("#70af0e"));

        StateListDrawable bg = new StateListDrawable();
        bg.addState(new int[]{android.R.attr.state_pressed}, pushBg);
        bg.addState(new int[]{}, normalBg);
        return bg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        log.info("onCreate callback");

        // Must come before buildContent, which reads data, the scale settings and uploadMgr.
        initUploader();

        buildContent();
    }

    /**
     * Reads size and quality limits from DataSyncManager's settings, then creates the upload
     * manager with a data source that maps task keys to grids and back. It copies the intent's map
     * last; that map is used only after this method returns.
     */
    public void initUploader() {
        final DataSyncManager.UploadSettings settings = new DataSyncManager(this).getConfigValues();
        scaleHeight = settings.getMaxHeight();
        scaleWidth = settings.getMaxWidth();
        compressQuality = settings.getCompQuality();
        uploadMgr = new PostImageUploadMgr(this, new PostImageUploadMgr.UploadDataSource() {
            @Override
            public ImageGridAdapter findImageList(String key) {
                // task keys have the form "<type>-<x>-<y>"
                String[] tokens = key.split("-");
                // Any key that does not split into exactly three parts on "-" throws. The message
                // asks whether the #genTaskKey rule has changed.
                if (tokens.length != 3) {
                    throw new RuntimeException("請檢查#genTaskKey規則是否已更動");
                }
                // Any first token other than "house" resolves to layoutAdapter. For example,
                // "house-1-2" gives the house grid and "layout-0-5" the layout grid.
                return "house".equals(tokens[0]) ? houseAdapter : layoutAdapter;
            }

            @Override
            public String getImageKey(ImageGridAdapter adapter) {
                // Identity comparison, so any adapter other than houseAdapter is keyed "layout".
                // This mirrors findImageList.
                return adapter == houseAdapter ? "house" : "layout";
            }

            @Override
            public String getUploadUrl() {
                String url = settings.getUploadUrl();
                // Falls back to a built-in endpoint when the settings give an empty or null URL.
                return StringUtils.isEmpty(url) ? "https://itemimg.example/item/app-image-upload" : url;

            }

            @Override
            public PostImgView.PostImageItem getItemAt(ImageGridAdapter adapter, int itemId) {
                // Delegates to findPhotoById, so an unknown id gives null.
                return findPhotoById(adapter, itemId);
            }
        }, scaleWidth, scaleHeight, compressQuality);
        Intent intent = getIntent();
        // TreeMap(Map) throws on null, so the intent must carry the "dat" extra. The copy is
        // edited freely later and can be cast back to TreeMap when passed on.
        this.data = new TreeMap<>((Map<String, Object>) intent.getSerializableExtra("dat"));
        String objind = (String) this.data.get("objind");
        Integer usecode = (Integer) this.data.get("usecode");
        String typecode = (String) this.data.get("typecode");

        log.info(String.format("received to objind: %s, usecode: %s, typecode: %s", objind, usecode, typecode));
        log.info("all: " + this.data.toString());
        // Read once at start-up; addPickedImages and the camera path depend on it.
        explorerOnly = ExplorerActivity.isPhotoPickerSupported();
    }

    /**
     * For each local photo that has not failed, adds its uploaded URL when it is not empty. Remote
     * photos are skipped, and so are photos whose upload is unfinished and has no URL yet.
     * Example: one remote, one failed and one uploaded item give a single URL.
     */
    public List<String> collectUploadedUrls(ImageGridAdapter adapter) {
        List<String> urls = new ArrayList<>();
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            PostImgView.PostImageItem item = (PostImgView.PostImageItem) adapter.getItem(i);
            Uri uri = item.getUri();
            if (isRemoteUri(uri)) {
                continue;
            }

            if (item.isUploadFailed()) {
                continue;
            }
            String url = item.getUploadedUrl();
            if (!StringUtils.isEmpty(url)) {
                urls.add(url);
            }

        }
        return urls;
    }

    /**
     * Adds the URI string of every local photo, whatever its upload state.
     */
    public List<String> collectNewUrls(ImageGridAdapter adapter) {
        List<String> urls = new ArrayList<>();
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            Uri uri = ((PostImgView.PostImageItem) adapter.getItem(i)).getUri();
            if (isRemoteUri(uri)) {
                continue;
            }
            urls.add(uri.toString());
        }
        return urls;
    }

    /**
     * Keeps the remote URLs whose reduced name is not in deletedNames, in their original order.
     * Local URIs are dropped. Example: two remote URLs, with the reduced name of one in
     * deletedNames, leave one URL.
     */
    public List<String> filterKeptRemote(List<String> shownUrls, List<String> deletedNames) {
        List<String> urls = new ArrayList<>();
        for (int n = shownUrls.size(), i = 0; i < n; i++) {
            String url = shownUrls.get(i);
            // deletedNames holds names from extractImageName, so the URL must be reduced the same
            // way before the lookup.
            String key = !!isRemoteUrl(url) && !deletedNames.contains(extractImageName(url)) ? url : null;
            if (key != null) {
                urls.add(key);
            }
        }
        return urls;
    }

    /**
     * Adds the URI string of every item whose upload has not failed, remote and local alike.
     */
    public List<String> collectNewImageUrls(ImageGridAdapter adapter) {
        List<String> imagesUrls = new ArrayList<>();

        for (int i = 0; i < adapter.getCount(); i++) {
            PostImgView.PostImageItem item = (PostImgView.PostImageItem) adapter.getItem(i);
            Uri uri = item.getUri();
            if (item.isUploadFailed()) {
                continue;
            }
            imagesUrls.add(uri.toString());
        }
        return imagesUrls;
    }

    /**
     * Ignores repeated taps, then does the work in a posted runnable on the main thread. It
     * rebuilds the image keys of data from both grids and starts Post2Activity5, whose OK result
     * is handled as request code 4.
     */
    public void saveAndReturn() {
        if (isRepeatedTap()) {
            return;
        }
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Post2Activity2.this, Post2Activity5.class);

                // All image keys are removed first because each is put back only when its list is
                // non-empty. Without this, lists from an earlier pass would remain after the user
                // emptied a grid.
                Post2Activity2.this.data.remove("drop_images");
                Post2Activity2.this.data.remove("drop_layout_images");
                Post2Activity2.this.data.remove("new_images");
                Post2Activity2.this.data.remove("new_layout_images");
                Post2Activity2.this.data.remove("new_uploaded_images");
                Post2Activity2.this.data.remove("new_layout_uploaded_images");
                data.remove("images");
                data.remove("layout_images");
                data.remove("image_keep");

                // Local URIs go under "new_images" and "new_layout_images".
                List<String> uploadHouseImages = collectNewUrls(houseAdapter);
                if (!uploadHouseImages.isEmpty()) {
                    Post2Activity2.this.data.put("new_images", uploadHouseImages);
                }
                List<String> uploadLayoutImages = collectNewUrls(layoutAdapter);
                if (!uploadLayoutImages.isEmpty()) {
                    Post2Activity2.this.data.put("new_layout_images", uploadLayoutImages);
                }

                // Upload results of local photos go under "new_uploaded_images" and
                // "new_layout_uploaded_images".
                uploadHouseImages = collectUploadedUrls(houseAdapter);
                if (!uploadHouseImages.isEmpty()) {
                    Post2Activity2.this.data.put("new_uploaded_images", uploadHouseImages);
                }
                uploadLayoutImages = collectUploadedUrls(layoutAdapter);
                if (!uploadLayoutImages.isEmpty()) {
                    Post2Activity2.this.data.put("new_layout_uploaded_images", uploadLayoutImages);
                }

                // Stays empty when the house grid has no non-failed items, so no "surface_image"
                // entry is written.
                List<String> keptHouseUrls = new ArrayList<>();
                List<String> keptLayoutUrls;
                List<String> houseItems = collectNewImageUrls(houseAdapter);
                if (!houseItems.isEmpty()) {
                    data.put("images", houseItems);
                    if (deletedHouseUrls != null) {
                        keptHouseUrls = filterKeptRemote(houseItems, deletedHouseUrls);
                    }
                }

                keptLayoutUrls = new ArrayList<>();
                List<String> layoutUrls = collectNewImageUrls(layoutAdapter);
                if (!layoutUrls.isEmpty()) {
                    data.put("layout_images", layoutUrls);
                    if (deletedLayoutUrls != null) {
                        keptLayoutUrls = filterKeptRemote(layoutUrls, deletedLayoutUrls);
                    }
                }

                // "image_keep" is written even when empty. Each entry joins the kept remote URLs
                // with commas, for example two kept URLs a and b become "a,b".
                Map<String, String> imageKeep = new TreeMap<>();

                if (!keptHouseUrls.isEmpty()) {
                    imageKeep.put("surface_image", StringUtils.join(keptHouseUrls, ","));
                }
                if (!keptLayoutUrls.isEmpty()) {
                    imageKeep.put("layout_image", StringUtils.join(keptLayoutUrls, ","));
                }

                data.put("image_keep", imageKeep);


                // Passes the compression and scale settings on with the rest of data.
                data.put("com_qua", compressQuality);
                data.put("sca_wid", scaleWidth);
                data.put("sca_hei", scaleHeight);

                // The cast holds because data was created as a TreeMap in initUploader.
                intent.putExtra("dat", (TreeMap<String, Object>) data);

                startActivityForResult(intent, 4);
            }
        });
    }

    /**
     * Throws on a null uri, so callers must check for null first.
     */
    public static boolean isRemoteUri(Uri uri) {
        return isRemoteUrl(uri.toString());
    }

    public static boolean isRemoteUrl(String url) {
        return url.matches("^https?://.+$");
    }

    // Reduces a remote image URL to its file name without the "_<letter>" size suffix and the query
    public String extractImageName(String url) {
        // The first group keeps the base name and the second keeps the extension. Example: a URL
        // ending in photo_m.jpg followed by ?v=12 becomes photo.jpg. Text that does not match is
        // returned unchanged.
        return url.replaceFirst("^(?:https?://)(?:(?:.+?/)+)?(.+?)_[a-zA-Z](\\.[\\w]+)(\\?[^=]+?=?\\d+)?", "$1$2");
    }

    /**
     * Ignores repeated taps. A maxCount of 1 opens the picker for the layout grid under request
     * code 11, and any other value opens it for the house grid under code 12. In both cases count
     * is the number of free slots, and the grid's current local URIs go with it.
     */
    public void openPicker(int count, int maxCount) {
        if (isRepeatedTap()) {
            return;
        }
        ArrayList<Uri> dataCollection;
        Intent intent;
        if (maxCount == 1) {
            dataCollection = layoutAdapter.getLocalUris();
            intent = ExplorerActivity.createIntentWithUris(this, count, dataCollection);
            startActivityForResult(intent, 11);
        } else {
            dataCollection = houseAdapter.getLocalUris();
            intent = ExplorerActivity.createIntentWithUris(this, count, dataCollection);
            startActivityForResult(intent, 12);
        }
    }

    public void openHousePicker() {
        // For example, 25 shown leaves 0 and shows the limit toast formatted with 25. With 20
        // shown, the picker opens with 5 free slots.
        int remaining = remainingHouseSlots();
        if (remaining <= 0) {
            Toast.makeText(this, String.format(getString(R.string.alert_photo_limited), 25), Toast.LENGTH_LONG).show();
        } else {
            openPicker(remaining, 25);
        }
    }

    public void openLayoutPicker() {
        // The layout grid holds at most one photo, so the picker opens only when it is empty.
        int remaining = 1 - layoutAdapter.getCount();
        if (remaining <= 0) {
            Toast.makeText(this, String.format(getString(R.string.alert_photo_limited), 1), Toast.LENGTH_LONG).show();
        } else {
            openPicker(remaining, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When granted, only houseRequestCode and layoutRequestCode reopen a picker; other codes
        // do nothing. When denied, a dialog offers to open the settings.
        final boolean granted = checkGrantResults(grantResults);
        if (granted) {
            log.info("the ext storage & camera granted");
            if (requestCode == houseRequestCode) {
                openHousePicker();
            } else if (requestCode == layoutRequestCode) {
                openLayoutPicker();
            }
            return;
        }
        new AlertDialog.Builder(this).setTitle("提醒").setMessage(
                "您的照片目前無法存取，請至「設定」開啟相機、檔案和媒體權限"
        ).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent appDetails = new Intent();
                appDetails.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // A "package" URI with this app's package name opens this app's details page in
                // the system settings.
                appDetails.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(appDetails);
            }
        }).setCancelable(true).create().show();
    }

    /**
     * Removes every item with the id through the iterator, which avoids a
     * ConcurrentModificationException on the list. The count label is updated after each removal.
     */
    public void removePhotoById(ImageGridAdapter adapter, int itemId, TextView tip) {
        List<PostImgView.PostImageItem> items = adapter.getItems();
        for (Iterator<PostImgView.PostImageItem> it = items.iterator(); it.hasNext(); ) {
            PostImgView.PostImageItem item = it.next();
            if (item.getItemId2() == itemId) {
                it.remove();
                updateCountText(tip, items.size());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        boolean unrecognized = !(resultCode == RESULT_OK);
        if (unrecognized) {
            return;
        }
        // Forwards the next screen's OK result and data to this screen's caller and finishes. The
        // code below adds nothing for code 4, since only codes 11, 12 and 13 change a grid.
        if (requestCode == 4) {
            log.info("onActivityResult callback, reqcod: 4");
            setResult(RESULT_OK, data);
            finish();
        }
        if (resultCode == RESULT_OK) {
            final List<Uri> uris;
            if (requestCode == 13) {
                // Camera results are read with CameraActivity's parser; picker results use
                // ExplorerActivity's.
                uris = CameraActivity.getUrisFromIntent(data);
            } else {
                uris = ExplorerActivity.getUrisFromIntent(data);
            }
            if (uris != null && !uris.isEmpty()) {
                if (requestCode == 12) {
                    addPickedImages(housePhotoView, houseAdapter, houseCountView, uris, 25);
                }
                if (requestCode == 11) {
                    addPickedImages(layoutPhotoView, layoutAdapter, layoutCountView, uris, 1);
                }
                if (requestCode == 13) {
                    // The copy keeps the parser's list unchanged, because addPickedImages removes
                    // from it. When explorerOnly is false, the current local photos are put first
                    // so the merge keeps them. Example: the grid has local A and B and the camera
                    // returns C, giving [A, B, C]. A and B stay in the grid and only C is
                    // appended.
                    List<Uri> cameraUris = new ArrayList<>(uris);
                    if (!explorerOnly) {
                        cameraUris.addAll(0, houseAdapter.getLocalUris());
                    }
                    addPickedImages(housePhotoView, houseAdapter, houseCountView, cameraUris, 25);
                }
            }

        }
    }

    /**
     * When explorerOnly is false, pickedImages is the full local selection. Local items missing
     * from it are removed, and local items found in it stay and are taken out of the list. Remote
     * items are never touched. The remaining URIs are appended as new items, then the count and
     * grid are refreshed and uploads start. pickedImages must support remove in that mode.
     */
    public void addPickedImages(PostImgView photoView, final ImageGridAdapter adapter, TextView countView, List<? extends Uri> pickedImages, int maxCount) {
        List<PostImgView.PostImageItem> items = adapter.getItems();
        if (!explorerOnly) {
            for (Iterator<PostImgView.PostImageItem> iterator = items.iterator(); iterator.hasNext(); ) {
                PostImgView.PostImageItem item = iterator.next();
                final Uri uri = item.getUri();
                if (uri != null && !isRemoteUri(uri)) {
                    if (pickedImages.contains(uri)) {
                        pickedImages.remove(uri);
                    } else {
                        iterator.remove();
                    }
                }
            }
        }

        for (Uri uri : pickedImages) {
            PostImgView.PostImageItem postImgItem = photoView.new PostImageItem();
            postImgItem.setUri(uri);
            items.add(postImgItem);
        }

        adapter.notifyDataSetChanged();
        updateCountText(countView, items.size());

        photoView.refresh();

        // Passes both grids, so new items in either one are handed to the uploader after any
        // change.
        uploadMgr.startUploads(Arrays.asList(houseAdapter, layoutAdapter));
    }

    /**
     * Static accessor that the anonymous listeners use to reach uploadMgr.
     */
    public static PostImageUploadMgr getUploadMgr(Post2Activity2 post2Activity2) {
        return post2Activity2.uploadMgr;
    }
}
