/*
 * Shows a scrolling form with one multi-line remark field and a save button, and reports the
 * trimmed text to a SaveListener. Construction only stores sizes and a touch handler. The content
 * appears when setDat wraps the data map in a FormDataHolder and builds the views, so remarkInput
 * stays null until then. An existing remark starts read-only behind an edit link and a
 * confirmation dialog. On save the text is checked against a 1500-character cap and put into a
 * sorted map, plus a flag when the holder says it differs from the stored remark.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

import com.andreabaccega.widget.FormEditText;

import java.util.Map;
import java.util.TreeMap;

public class RemarkFormView extends ScrollView {
    public static final Logger log = LoggerFactory.getLogger(RemarkFormView.class);

    public FormEditText remarkInput;
    public Map<String, Object> data;
    /**
     * Built from the map in setDat; setupRemark reads the existing remark from it and onSave asks
     * it whether the text changed.
     */
    public FormDataHolder remarkModel;
    public Context context;
    public RemarkFormView.SaveListener listener;
    public int textColorDark;
    public int textColorHint;
    public int textSize;
    public int smallMargin;
    public int buttonHeight;

    /**
     * Converts through the stored context field, so it only works once init has assigned that
     * field.
     */
    public int dp(float dp) {
        Context ctx = context;
        return ViewFactory.dpToPx(ctx, dp);
    }

    /**
     * Returns an unpadded row holding one text view with the label and a smallMargin gap on its
     * right.
     */
    public LinearLayout createLabelRow(String label) {
        LinearLayout row = createRowLayout();
        row.setPadding(0, 0, 0, 0);
        LinearLayout.LayoutParams tvParams = ViewFactory.createWrapContentParams();
        tvParams.setMargins(0, 0, smallMargin, 0);
        TextView tvTitle = ViewFactory.createTextView(context);
        tvTitle.setLayoutParams(tvParams);
        tvTitle.setText(label);
        ViewFactory.applyDebugTint(tvTitle, 1);
        row.addView(tvTitle);
        return row;
    }

    public LinearLayout createColumn() {
        LinearLayout container = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(container, 0);
        ViewFactory.enableLayoutTransition(container);
        return container;
    }

    public LinearLayout createRowLayout() {
        LinearLayout row = ViewFactory.createRowLayout(context);
        ViewFactory.applyDebugTint(row, 0);
        ViewFactory.enableLayoutTransition(row);
        row.setGravity(Gravity.CENTER_VERTICAL);
        return row;
    }

    public RemarkFormView(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public void init(Context ctx) {
        this.context = ctx;

        this.textSize = 16;

        this.textColorDark = Color.parseColor("#333333");

        this.textColorHint = Color.parseColor("#999999");

        // dp reads this.context, which is why the context is assigned before these sizes are
        // computed.
        this.smallMargin = dp(8);

        this.buttonHeight = dp(48);

        // Hide the soft keyboard when the form is touched while an input has focus
        View.OnTouchListener local1 = new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // On ACTION_DOWN only, so the keyboard is hidden once per gesture rather than on
                // every move event.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The cast requires an Activity context; any other context throws
                    // ClassCastException on the first touch.
                    Activity activity = (Activity) context;
                    View focusedView = activity.getCurrentFocus();
                    if (!(focusedView == null) && focusedView instanceof EditText) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                    }
                }

                // Returning false leaves the touch unconsumed, so scrolling and the child views
                // still receive it.
                return false;
            }
        };
        this.setOnTouchListener(local1);
    }

    /**
     * Does nothing without a listener. When the input is missing or still locked (disabled), the
     * listener gets an empty map, so a read-only existing remark is never sent back.
     */
    public void onSave(View view) {
        log.debug("onsav callback");
        if (this.listener == null) {
            return;
        }

        Map<String, Object> results = new TreeMap();

        FormEditText input = this.remarkInput;
        if (!(input == null) && this.remarkInput.isEnabled()) {
            // Trimming happens before the length check, so leading and trailing whitespace doesn't
            // count toward the limit.
            String remarkText = this.remarkInput.getText().toString().trim();
            // For example, a trimmed text of 1501 characters sets an error naming 1501, focuses
            // the field and returns without calling the listener. The field's LengthFilter also
            // caps typed input at 1500.
            if (this.remarkInput.isEnabled() && remarkText.length() > 1500) {
                this.remarkInput.setError(String.format("當前 %s 個字，太長 (最大值為 1500 字元)", String.valueOf(remarkText.length())));
                this.remarkInput.requestFocus();
                return;
            }

            // The TreeMap keeps keys sorted; remark is always present on this path, and
            // remarkDirtied only when the holder reports a change.
            results.put("remark", remarkText);
            if (this.remarkModel.isOtherRemarkChanged(remarkText)) {
                results.put("remarkDirtied", Boolean.TRUE);
            }
        }

        this.listener.onSave(view, results);
    }

    /**
     * Must run before the form is usable. setupCon adds the content as this ScrollView's child,
     * and a ScrollView accepts only one direct child, so a second call throws
     * IllegalStateException.
     */
    public void setDat(Map<String, Object> d) {
        this.data = d;
        this.remarkModel = new FormDataHolder(this.context, d);
        this.setupCon(this);
    }

    public void setHan(RemarkFormView.SaveListener l) {
        this.listener = l;
    }

    /**
     * Stacks three vertical blocks in one container: an empty panel with 16dp side and bottom
     * padding, the form block with 16dp side padding, and the save panel added last so the button
     * sits below the form.
     */
    public void setupCon(ViewGroup cont) {
        log.debug("setup content");
        int padding = dp(16);

        LinearLayout container = new LinearLayout(context);

        ViewGroup.LayoutParams pars = ViewFactory.createMatchWidthWrapHeightParams();

        container.setLayoutParams(pars);
        container.setOrientation(LinearLayout.VERTICAL);
        cont.addView(container);

        LinearLayout todo = new LinearLayout(context);

        ViewGroup.LayoutParams tParams = ViewFactory.createMatchWidthWrapHeightParams();

        todo.setLayoutParams(tParams);
        todo.setOrientation(LinearLayout.VERTICAL);
        todo.setPadding(padding, 0, padding, padding);
        container.addView(todo);

        LinearLayout lay = new LinearLayout(context);
        ViewGroup.LayoutParams params = ViewFactory.createMatchWidthWrapHeightParams();
        lay.setLayoutParams(params);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setPadding(padding, 0, padding, 0);
        container.addView(lay);
        setupFrm(lay);
        setupSav(container);
    }

    public void setupFrm(ViewGroup form) {
        LinearLayout wrapper = new LinearLayout(context);
        ViewGroup.LayoutParams params = ViewFactory.createMatchWidthWrapHeightParams();
        wrapper.setLayoutParams(params);
        wrapper.setOrientation(LinearLayout.VERTICAL);
        ViewFactory.enableLayoutTransition(wrapper);
        form.addView(wrapper);
        setupRemark(wrapper);
    }

    /**
     * Builds a label row and a row holding an underlined edit link, then a separate row holding
     * the remark field with 28dp bottom padding.
     */
    public void setupRemark(ViewGroup group) {
        ViewGroup col = createColumn();
        group.addView(col);
        LinearLayout.LayoutParams columnParams = ViewFactory.createWrapContentParams();
        LinearLayout labelRow = createLabelRow("特色描述");
        labelRow.setLayoutParams(columnParams);
        col.addView(labelRow);
        LinearLayout hLay = createRowLayout();
        ViewGroup.LayoutParams hLayParams = ViewFactory.createMatchWidthWrapHeightParams();
        hLay.setLayoutParams(hLayParams);
        col.addView(hLay);
        LinearLayout.LayoutParams ticketTvParams = ViewFactory.createWrapContentParams();
        ticketTvParams.setMargins(this.smallMargin, 0, this.smallMargin, 0);
        TextView ticketTV = ViewFactory.createTextView(context);
        ticketTV.setLayoutParams(ticketTvParams);
        SpannableString content = new SpannableString("編輯");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        ticketTV.setText(content);
        // Ask for confirmation before unlocking the existing remark for editing
        ticketTV.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View lView) {
                        // The dialog content is rebuilt on each click: a centered 18sp title over
                        // a centered message, padded by smallMargin on every side.
                        LinearLayout lContainer = new LinearLayout(context);
                        lContainer.setOrientation(LinearLayout.VERTICAL);
                        lContainer.setPadding(smallMargin, smallMargin, smallMargin, smallMargin);
                        ViewGroup.MarginLayoutParams tvParams = ViewFactory.createMatchWidthWrapHeightParams();
                        tvParams.setMargins(0, 0, 0, smallMargin);
                        TextView lTvTitle = new TextView(context);
                        lTvTitle.setLayoutParams(tvParams);
                        lTvTitle.setText("提醒");
                        lTvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
                        lTvTitle.setTextSize(18.0F);
                        lContainer.addView(lTvTitle);
                        TextView tv = new TextView(context);
                        tv.setText("修改特色描述，字體及版型格式將重置。若\n欲調整文內容建議至電腦版編輯！\n確認繼續編輯>>");
                        tv.setGravity(Gravity.CENTER_HORIZONTAL);
                        lContainer.addView(tv);
                        // Both buttons close the dialog. Only the positive one unlocks the field,
                        // restores its dark text color and hides the link that was clicked.
                        AlertDialog.Builder builder = new AlertDialog.Builder(AndroidUtils.createThemedContext(context));
                        builder.setView(lContainer).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int n) {
                            }
                        }).setPositiveButton("確定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int n) {
                                remarkInput.setEnabled(true);
                                remarkInput.setTextColor(Color.parseColor("#333333"));
                                lView.setVisibility(View.GONE);
                            }
                        }).show();
                    }
                }
        );
        ViewFactory.applyDebugTint(ticketTV, 1);
        hLay.addView(ticketTV);
        String oRemark = this.remarkModel.getOtherRemarkText();
        // With no existing remark (null or empty) the field is editable from the start, so the
        // link has nothing to unlock and is hidden.
        if (StringUtils.isEmpty(oRemark)) {
            ticketTV.setVisibility(View.GONE);
        }

        final LinearLayout input = createRowLayout();
        input.setPadding(0, 0, 0, dp(28));
        group.addView(input);
        LinearLayout.LayoutParams remarkInputParams = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        remarkInputParams.setMargins(0, this.smallMargin, 0, 0);
        FormEditText lRemarkInput = ViewFactory.createEditText(context);
        lRemarkInput.setLayoutParams(remarkInputParams);
        lRemarkInput.setGravity(Gravity.TOP);
        lRemarkInput.setMinLines(3);
        // Shifting left by two multiplies by four, so the minimum height is four times 44dp; at a
        // density of 2 that is 88px << 2 = 352px.
        lRemarkInput.setMinimumHeight(dp(44) << 2);
        lRemarkInput.setHorizontallyScrolling(false);
        // With horizontal scrolling off and no line limit, text wraps and the field grows inside
        // the ScrollView.
        lRemarkInput.setMaxLines(Integer.MAX_VALUE);
        String hint = "請填寫特色描述，勿填入電話號碼。";
        lRemarkInput.setHint(hint);
        InputFilter[] filterLs = new InputFilter[]{new InputFilter.LengthFilter(1500)};
        lRemarkInput.setFilters(filterLs);
        // An existing remark stays read-only until the user confirms editing
        if (!StringUtils.isEmpty(oRemark)) {
            lRemarkInput.setEnabled(false);
            lRemarkInput.setTextColor(Color.parseColor("#999999"));
        }
        // A null remark leaves the field empty; an empty string is set as-is.
        if (!(oRemark == null)) {
            lRemarkInput.setText(oRemark);
        }

        ViewFactory.applyDebugTint(lRemarkInput, 1);
        input.addView(lRemarkInput);
        // Stored so onSave can read, validate and focus this field.
        this.remarkInput = lRemarkInput;
    }

    /**
     * Adds a full-width green button in a panel padded 16dp on every side. Its click passes the
     * button view to onSave, which forwards it to the listener.
     */
    public void setupSav(ViewGroup form) {
        int margin = dp(16);
        LinearLayout apanel = new LinearLayout(context);
        apanel.setGravity(Gravity.CENTER_VERTICAL);
        ViewGroup.LayoutParams panelParams = ViewFactory.createMatchWidthWrapHeightParams();
        apanel.setLayoutParams(panelParams);
        apanel.setPadding(margin, margin, margin, margin);
        form.addView(apanel);
        Button btnSav = ViewFactory.createGreenButton(context);
        ViewGroup.LayoutParams btnParams = ViewFactory.createMatchWidthWrapHeightParams();

        btnSav.setLayoutParams(btnParams);
        btnSav.setText("儲存");
        btnSav.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        RemarkFormView.log.debug("onClick callback");
                        onSave(view);
                    }
                }
        );
        apanel.addView(btnSav);
    }

    public interface SaveListener {
        void onSave(View view, Map<String, Object> values);
    }
}
