/*
 * Shows a listing's remark text and feature tags, then leads on to the video step. onCreate copies
 * the "dat" extra, initHelper wraps it in a FormDataHolder and works out readOnly, and initViews
 * binds the views and their listeners. loadTags posts the current remark to
 * "item.publish.sellitem.tags" and rebuilds tagLayout from the returned TagData. While that
 * request is running, tagRequestPending blocks further tag-button taps. The tag editor (request 1)
 * returns a new TagData, which triggers a reload. submitRemark writes remark, remarkDirtied and
 * custom_tags into dat and starts Post2Activity3S2Video with request 4; an OK from that request is
 * passed back up.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.util.AndroidUtils;
import butterknife.BindView;
import butterknife.ButterKnife;
import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.TagData;
import com.zennotia.mobile.ui.FormDataHolder;
import com.zennotia.mobile.ui.TagLayout;
import com.zennotia.mobile.ui.ToolbarHelper;
import org.apache.commons.lang3.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Post2Activity3S1Remark extends BaseActivity2 {


    @BindView(R.id.tv_btn_next)
    TextView mBtnNext;

    @BindView(R.id.edit_text_remark)
    EditText mEditTextRemark;

    @BindView(R.id.btn_tag_action)
    Button mBtnTagAction;

    @BindView(R.id.tag_layout)
    TagLayout tagLayout;

    @BindView(R.id.tag_summary_block)
    View mTagSummaryBlock;

    @BindView(R.id.tag_summary_info)
    TextView mTagSummaryInfo;

    @BindView(R.id.tag_title)
    TextView mTagTitle;

    @BindView(R.id.outer_root_block)
    View mOuterRootBlock;

    @BindView(R.id.scroll_view)
    View mScrollView;

    @BindView(R.id.btn_remark_edit_action)
    View mBtnRemarkEditAction;

    // 物件備註
    public FormDataHolder remarkHelper;

    /**
     * Null until the first successful tag load or until the tag editor returns; submitRemark and
     * the submitted custom_tags both check for null.
     */
    public TagData tagData;

    /**
     * readOnly hides the tag controls and makes submit send an empty custom_tags list. canEditTags
     * is set from isEditMode in initViews.
     */
    public boolean readOnly, canEditTags;

    /**
     * Set at the start of loadTags and cleared when the callback finishes; the tag button ignores
     * taps while it is true.
     */
    public boolean tagRequestPending;

    /** The listing being posted, from the previous step's "dat". */
    public TreeMap<String, Object> dat;

    /** An existing listing (with a hid) is being edited. */
    public boolean isEditMode() {
        return !StringUtils.isEmpty((String) dat.get("hid"));
    }

    public void showErrorMessage() {
        showShortToast(getString(R.string.error_retry));
    }

    /**
     * Shows "略過並下一步" while the remark is empty and "保存並下一步" otherwise. It runs on every text
     * change and once at the end of initViews.
     */
    public final void updateNextButton() {
        String text = mEditTextRemark.getText().toString();

        mBtnNext.setText(String.format(
                "%s並下一步",
                StringUtils.isEmpty(text) ? "略過" : "保存"
        ));
    }

    /**
     * When isTagEditable is true, the starting text is the other-remark field; otherwise it is the
     * regular remark. isRemarkDirty uses the same split, so the change check compares against the
     * same source.
     */
    public final String loadRemark() {
        if (isTagEditable()) {
            return remarkHelper.getOtherRemarkText();
        } else {
            return remarkHelper.getRemarkText();
        }
    }

    /**
     * Clears the tag views, replaces dat's "contact" entry with a HashMap copy, and builds the
     * request body from remarkHelper.toSaveMap plus the text currently in the box and
     * remarkDirtied set to true. The callback then fills tagLayout, updates the summary text and
     * renames the tag button.
     */
    public synchronized void loadTags(final boolean initialLoad, final boolean showDialog) {

        tagRequestPending = true;

        // 清除tag畫面
        tagLayout.removeAllViews();

        // CONTACT
        Map<String, Object> conMap = (Map<String, Object>) dat.get("contact");

        conMap = new HashMap<>(conMap);

        // 上一頁dat data
        Map<String, Object> map = remarkHelper.toSaveMap();
        dat.put("contact", conMap);

        map.put("remark", mEditTextRemark.getText().toString());
        map.put("remarkDirtied", true);

        // 取得特色標籤
        new RequestTask(new RequestTask.RequestCallback() {

            @Override
            public Context getContext() {

                return Post2Activity3S1Remark.this;
            }

            @Override
            public void onRequestFailed(ApiResult result) {

                showErrorMessage();

                tagRequestPending = false;
            }

            @Override
            public void onRequestSuccess(ApiResult result) {

                // 變數宣告
                int count = 0;

                // Only a successful status is parsed. Otherwise an error toast is shown and count
                // stays 0, so the button reads "自動辨識特色標籤".
                if (result.getStatus()) {

                    // 取得文件資料內容
                    String json = result.getJsonData();

                    // An empty body returns before the button text is updated.
                    if (StringUtils.isEmpty(json)) {
                        tagRequestPending = false;
                        return;
                    }

                    // 將api呼叫資料轉TagData
                    tagData = new Gson().fromJson(
                            json,
                            new TypeToken<TagData>() {
                            }.getType()
                    );

                    // 比對TAG
                    for (final String tag : tagData.getKeywordTags()) {

                        // Keyword tags have their second child (the remove icon) hidden and get no
                        // click listener, so they cannot be removed here.
                        ViewGroup parent = (ViewGroup) getLayoutInflater().inflate(
                                R.layout.item_tag, null);
                        ViewGroup child = (ViewGroup) parent.getChildAt(0);

                        // 移除灰叉
                        child.getChildAt(1).setVisibility(View.GONE);

                        // 設定tag文字
                        ((TextView) child.getChildAt(0)).setText(tag);

                        // 將tag加到view
                        tagLayout.addView(parent);
                    }

                    // 加入自選tag
                    for (final String tag : tagData.getCustomTags()) {

                        // Custom tags keep the icon; a tap removes the tag from tagData's list and
                        // from the layout, which changes what submitRemark sends later.
                        ViewGroup parent = (ViewGroup) getLayoutInflater()
                                .inflate(R.layout.item_tag, null);
                        ViewGroup child = (ViewGroup) parent.getChildAt(0);
                        ((TextView) child.getChildAt(0)).setText(tag);

                        // 移除tag
                        parent.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                tagData.getCustomTags().remove(tag);
                                tagLayout.removeView(view);
                            }
                        });

                        tagLayout.addView(parent);
                    }

                    // 計算標籤數目
                    int keywordCount = tagData.getKeywordTags().size();
                    // Both kinds of tag are counted. For example, 3 keyword tags and 2 custom tags
                    // give 5, and the button reads "重新辨識特色標籤". The dialog uses keywordCount alone,
                    // so 0 keyword tags shows the failure title even when custom tags exist.
                    count = tagData.getCustomTags().size() + keywordCount;

                    if (showDialog) {

                        // 識別標籤是否達標
                        String title = "成功辨識", text = String.format(
                                "成功辨識，已幫此物件，辨識到%s個特色標籤",
                                keywordCount
                        );

                        // 若無法識別
                        if (keywordCount == 0) {
                            title = "無法辨識";
                            text = "沒有辨識到耶，再多提供一些特色描述吧！我們將為您辨識";
                        }

                        new androidx.appcompat.app.AlertDialog.Builder(Post2Activity3S1Remark.this)
                                .setTitle(title)
                                .setMessage(text)
                                .setPositiveButton("確認", null)
                                .create()
                                .show();
                    }

                    // 更新總標籤數
                    mTagSummaryInfo.setText(String.format(
                            "自選標籤(已選%s/%s)",
                            tagData.getCustomTags().size(),
                            tagData.getCustomTagsMaxCount()
                    ));

                    // The summary is shown in edit mode or on reloads (initialLoad false). The
                    // readOnly check comes after it, so readOnly always hides it.
                    if (isEditMode() || !initialLoad) {

                        mTagSummaryBlock.setVisibility(View.VISIBLE);
                    }

                    if (readOnly) {

                        mTagSummaryBlock.setVisibility(View.GONE);
                    }
                } else {

                    showErrorMessage();
                }

                // This also runs after a failed status, with count still 0.
                mBtnTagAction.setText(String.format(
                        "%s辨識特色標籤",
                        count == 0 ? "自動" : "重新"
                ));

                tagRequestPending = false;
            }
        }, "item.publish.sellitem.tags", map).start();
    }

    /**
     * Throws when "dat" is missing. The helper gets its own HashMap, so later puts into dat do not
     * reach it. This must run before initViews, because loadRemark and readOnly need remarkHelper.
     */
    public void initHelper() {


        if (dat == null) {
            throw new RuntimeException("邏輯錯誤，前面必須帶dat資料");
        }

        remarkHelper = new FormDataHolder(this, new HashMap<>(dat));

        readOnly = computeReadOnly();
    }

    public void initViews() {

        setContentView(R.layout.activity_post3_remark_2);
        ButterKnife.bind(this);

        // toolbar
        new ToolbarHelper(this).setTitle("物件特色");

        // 點擊空白處收起鍵盤
        mOuterRootBlock.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(this));

        mScrollView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(this));

        // 初始化tag畫面
        mTagSummaryBlock.setVisibility(View.GONE);

        // 是否允許編輯TAG
        canEditTags = isEditMode();

        // With no remark, the box is editable and the edit button is hidden. With a remark, the
        // box stays locked until the user confirms the dialog; confirming enables it, darkens the
        // text, focuses it and hides the edit button.
        String remarkText = loadRemark();

        boolean remarkEmpty = StringUtils.isEmpty(remarkText);

        mBtnRemarkEditAction.setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(final View view) {

                                                        new androidx.appcompat.app.AlertDialog.Builder(
                                                                AndroidUtils.createThemedContext(getActivity())
                                                        )
                                                                .setMessage(
                                                                        "修改特色描述，字體及版型格式將重置。\n\n若欲調整文內容建議至電腦版編輯！\n\n確認繼續編輯>>"
                                                                )
                                                                .setNegativeButton(
                                                                        "取消",
                                                                        new DialogInterface.OnClickListener() {

                                                                            @Override
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int which
                                                                            ) {}
                                                                        }
                                                                )
                                                                .setPositiveButton(
                                                                        "確定",
                                                                        new DialogInterface.OnClickListener() {

                                                                            @Override
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int which
                                                                            ) {

                                                                                // 允許編輯
                                                                                mEditTextRemark.setEnabled(true);

                                                                                mEditTextRemark.setTextColor(Color.parseColor("#333333"));
                                                                                mEditTextRemark.requestFocus();

                                                                                // view is the edit button passed to onClick, so the
                                                                                // button disappears once editing is allowed.
                                                                                view.setVisibility(View.GONE);
                                                                            }
                                                                        }
                                                                )
                                                                .show();
                                                    }
                                                }
        );


        mBtnRemarkEditAction.setVisibility(
                remarkEmpty ?
                        View.GONE : View.VISIBLE
        );


        // set edit text
        mEditTextRemark.setText(remarkText);
        mEditTextRemark.setEnabled(remarkEmpty);
        mEditTextRemark.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                updateNextButton();
            }
        });

        // tag動作
        mBtnTagAction.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (tagRequestPending) {
                    return;
                }
                // A manual tap passes initialLoad false, so the summary block appears after a
                // successful load, and it asks for the recognition dialog.
                loadTags(false, true);
            }
        });

        //  控制編輯tag頁面事件
        mTagSummaryBlock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // init
                Intent intent = new Intent(getActivity(), Post2Activity3S1RemarkTag.class);
                intent.putExtra("tagData", tagData);

                // start activity
                startActivityForResult(intent, 1);
            }
        });

        // 完成
        mBtnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                submitRemark();
            }
        });
        // setText ran before the TextWatcher was added, so this sets the button text for the
        // loaded remark.
        updateNextButton();

        // The loadTags callback hides the summary block again in read-only mode, so it stays
        // hidden after each load.
        if (readOnly) {
            mTagSummaryBlock.setVisibility(View.GONE);
            mTagSummaryInfo.setVisibility(View.GONE);
            mBtnTagAction.setVisibility(View.GONE);
            mTagTitle.setVisibility(View.GONE);
        }
    }

    /**
     * 編輯模式且公司不是 RKA / RKP 時為 true
     */
    public boolean isTagEditable() {

        // 取得欄位hid
        String hid = (String) dat.get("hid");

        // 判斷公司company
        String company = (String) dat.get("company");

        return isEditMode() &&
                !StringUtils.isEmpty(company) &&
                !(company.equals("RKA") || company.equals("RKP"));
    }

    /**
     * True when the holder reports either isTypeTwelve or isTypeFive.
     */
    public boolean computeReadOnly() {

        boolean readOnly = remarkHelper.isTypeTwelve();

        if (!readOnly) {
            readOnly = remarkHelper.isTypeFive();
        }

        return readOnly;
    }

    /**
     * Compares the current text with the same field that loadRemark used as the starting text.
     */
    public final boolean isRemarkDirty() {

        String newText = mEditTextRemark.getText().toString();
        if (isTagEditable()) {
            return remarkHelper.isOtherRemarkChanged(newText);
        } else {
            return remarkHelper.isRemarkChanged(newText);
        }
    }

    /**
     * Keyword and custom tags together may not exceed 10, and a null list counts as 0. For
     * example, 7 keyword plus 4 custom tags gives 11, which shows the dialog and stays on this
     * screen; 6 plus 4 passes.
     */
    public void submitRemark() {

        // 檢查是否有超過10個tag
        if (tagData != null) {

            // 變數宣告
            int count;
            int subCount = 0;
            List<String> keywordTags = tagData.getKeywordTags();
            List<String> customTags = tagData.getCustomTags();
            subCount += customTags == null ? 0 : customTags.size();
            subCount += keywordTags == null ? 0 : keywordTags.size();
            count = subCount;
            if (count > 10) {

                new AlertDialog.Builder(getContext())
                        .setTitle("超過數量")
                        .setMessage("標籤最多10個，需刪除部分標籤才能繼續選擇")
                        .setCancelable(true)
                        .setPositiveButton("確認", null)
                        .create()
                        .show();

                return;
            }
        }

        // 轉到下一頁
        Intent intent = new Intent(this, Post2Activity3S2Video.class);
        // remarkDirtied is computed before "remark" is overwritten in dat.
        dat.put("remarkDirtied", isRemarkDirty());

        dat.put("remark", mEditTextRemark.getText().toString());

        // When readOnly is set or no tags were loaded, an empty list is sent; otherwise the live
        // custom tag list is sent.
        dat.put("custom_tags", readOnly || tagData == null ?
                new ArrayList<String>() : tagData.getCustomTags());

        intent.putExtra("dat", dat);
        // Request code 4 matches the forwarding branch in onActivityResult.
        startActivityForResult(intent, 4);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // After the tag editor returns, tagData is replaced, remarkHelper is rebuilt from a copy
        // of dat holding the new custom_tags, and the tags are reloaded with no dialog. Because
        // initialLoad is false, the summary block is shown.
        if (requestCode == 1 && resultCode == RESULT_OK) {

            // 取得資料
            tagData = (TagData) data.getSerializableExtra("tagData");

            Map<String, Object> tempMap = new HashMap<>(dat);
            tempMap.put("custom_tags", tagData.getCustomTags());
            remarkHelper = new FormDataHolder(this, tempMap);

            loadTags(false, false);
        } else if (requestCode == 4 && resultCode == RESULT_OK) {
            // a saved listing's result goes back up the wizard
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // invoke super method
        super.onCreate(savedInstanceState);

        // init
        dat = new TreeMap<>((Map<String, Object>) getIntent().getSerializableExtra("dat"));
        // Order matters here: dat is needed by initHelper, remarkHelper by initViews, and the
        // bound views by loadTags.
        initHelper();
        initViews();

        // 初始化元件後呼叫此方法仍會產生tag
        loadTags(true, false);
    }
}
