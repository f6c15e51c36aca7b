/*
 * Builds a scrollable report form and hands its input to a callback. initLayout first stacks the
 * form section: a title, a radio group of reasons taken from the callback, a free-text reason,
 * name and phone fields prefilled from the callback, and numbered tip lines read from resources.
 * It then adds the cancel and submit row beneath. Submitting checks that a reason is chosen, then
 * runs each field's validators in order and stops at the first failure. It maps the checked radio
 * back to its reason key and passes the trimmed values to onSubmit. The reasons map and the inputs
 * are kept in fields so the submit handler can read them later.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormEditText;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import com.andreabaccega.formedittextvalidator.AndValidator;
import com.andreabaccega.formedittextvalidator.RegexpValidator;
import com.andreabaccega.formedittextvalidator.EmptyValidator;

import java.util.Map;

public class ReportFormView extends ScrollView {

    public static final Logger LOG = LoggerFactory.getLogger(ReportFormView.class);

    public LinearLayout contentLayout;

    /**
     * Used during construction for the reasons and user data, and later for cancel, link and
     * submit events.
     */
    public ReportCallback listener;
    public RadioGroup reasonGroup;
    public FormEditText reasonInput;
    public FormEditText nameInput;
    public FormEditText phoneInput;
    /**
     * Must keep the iteration order used when the radio buttons were created, because submit turns
     * a radio id back into a key by position.
     */
    public Map<String, String> reasons;

    public ReportFormView(Context context, ReportCallback listener) {
        super(context);
        this.listener = listener;
        this.initLayout();
    }

    /**
     * Converts density-independent pixels to a pixel size through AndroidUtils; the margins,
     * paddings and heights in this form are derived from it.
     */
    public int toPx(float dpValue) {
        return AndroidUtils.dpToPxSize(getContext(), dpValue);
    }

    /**
     * Builds a fresh drawable on each call, so every input gets its own background instead of
     * sharing one instance.
     */
    public Drawable createInputBackground() {
        GradientDrawable myGrad = new GradientDrawable();
        myGrad.setShape(GradientDrawable.RECTANGLE);
        myGrad.setColor(Color.parseColor("#f3f3f3"));
        myGrad.setStroke(toPx(1f), Color.parseColor("#d8d8d8"));
        myGrad.setCornerRadius(toPx(3f));
        return myGrad;
    }

    public void initLayout() {
        // The touch listener is given the host Activity, so this view must be created with an
        // Activity context or the cast throws.
        setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener((Activity) getContext()));

        int padding = toPx(12f);
        contentLayout = new LinearLayout(getContext());
        contentLayout.setBackgroundColor(getResources().getColor(android.R.color.white));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setPadding(padding, 0, padding, padding);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        // The form section is added before the button row, which fixes their vertical order.
        this.setupInformForm(contentLayout);

        this.setupInformFunc(contentLayout);

        addView(contentLayout);
    }

    public void setupInformForm(ViewGroup layout) {
        Context context = getContext();

        int padding = toPx(8f);
        TextView title = new TextView(context);
        title.setText("檢 舉");
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(20f);
        title.setTextColor(context.getResources().getColor(2131099721));
        title.setPadding(0, padding , 0, 0); // top

        {
            // Radio ids come from a counter starting at 0, so they match positions in values()
            // order and never equal -1, which RadioGroup returns when nothing is checked. For
            // example, three reasons get ids 0, 1 and 2.
            reasonGroup = new RadioGroup(context);

            int i = 0;
            reasons = listener.getReasons();
            for (String reason : reasons.values()) {
                RadioButton radio = new RadioButton(context);
                radio.setId(i);
                radio.setText(reason);
                reasonGroup.addView(radio);
                ++i;
            }
        }

        {
            int inputPadding = toPx(10f);
            final FormEditText input = new FormEditText(context);
            input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            input.setGravity(Gravity.TOP);
            input.setTextSize(15f);
            // The length filter caps the reason text at 127 characters, and the empty validator
            // makes submission fail until some text is entered.
            input.setFilters(new InputFilter[]{
                    new AndroidUtils.SymbolInputFilter(),
                    new InputFilter.LengthFilter(127),
                    new AndroidUtils.PunctuationInputFilter(),
            });
            input.setLines(3);
            input.setHint("請輸入檢舉理由");
            input.setHintTextColor(Color.parseColor("#afafaf"));
            input.setTextColor(Color.parseColor("#666666"));
            input.addValidator(new EmptyValidator("請輸入檢舉理由"));
            // Vertical padding is half the horizontal padding, found by shifting the pixel value.
            // If toPx(10f) gives 25 px, top and bottom get 12 px, because the shift drops the
            // remainder.
            input.setPadding(inputPadding, inputPadding >> 1, inputPadding, inputPadding >> 1);
            AndroidUtils.setViewBackground(input, createInputBackground());
            reasonInput = input;
        }

        // Title, reason choices and reason text are added in this order, above the name row.
        layout.addView(title);
        layout.addView(reasonGroup);
        layout.addView(reasonInput);

        // 姓名
        int inputPadding = toPx(10f);
        boolean isLogin = listener.isLogin();
        String currUserName = listener == null ? null : listener.getUserName();
        {

            // Each input row is a horizontal LinearLayout. The label wraps its text, and the input
            // fills the rest of the row at a fixed 32 dp height, 10 dp from the label.
            LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toPx(32f));
            inputLp.leftMargin = toPx(10f);

            LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLp.topMargin = toPx(10f);

            LinearLayout nameLayout = new LinearLayout(context);
            nameLayout.setLayoutParams(containerLp);

            TextView nameTip = new TextView(context);
            nameTip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            nameTip.setText("姓名");
            nameTip.setTextColor(Color.parseColor("#333333"));
            nameLayout.addView(nameTip);

            final FormEditText input = new FormEditText(context);
            input.setLayoutParams(inputLp);
            input.setTextSize(15f);
            input.setFilters(new InputFilter[]{
                    new AndroidUtils.SymbolInputFilter(),
                    new InputFilter.LengthFilter(10),
                    new AndroidUtils.PunctuationInputFilter(),
            });
            input.setSingleLine();
            // The name only has to be non-empty; the filters above already limit it to 10
            // characters.
            input.addValidator(new AndValidator(
                    new EmptyValidator(null))
            );
            // Prefilled from the callback; a null name leaves the field empty, since TextView
            // treats null text as empty.
            input.setText(currUserName);
            input.setHintTextColor(Color.parseColor("#afafaf"));
            input.setTextColor(Color.parseColor("#666666"));
            input.setPadding(inputPadding, 0, inputPadding, 0);
            AndroidUtils.setViewBackground(input, createInputBackground());
            // a logged-in user's known name cannot be edited
            if (isLogin && StringUtils.isEmpty(currUserName) == false) {
                input.setEnabled(false);
            }
            nameInput = input;

            nameLayout.addView(input);

            layout.addView(nameLayout);
        }

        // 手機
        String currUserPhone = listener == null ? null : listener.getUserPhone();
        {
            LinearLayout.LayoutParams containerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            containerLp.topMargin = toPx(10f);
            LinearLayout phoneNoLayout = new LinearLayout(context);
            phoneNoLayout.setLayoutParams(containerLp);

            TextView phoneNoTip = new TextView(context);
            phoneNoTip.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            phoneNoTip.setText("手機");
            phoneNoTip.setTextColor(Color.parseColor("#333333"));
            phoneNoLayout.addView(phoneNoTip);

            final FormEditText input = new FormEditText(context);
            LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toPx(32f));
            inputLp.leftMargin = toPx(10f);
            input.setLayoutParams(inputLp);
            input.setTextSize(15f);
            // The 10-character limit matches the pattern below, which requires 09 followed by
            // eight digits, such as 0912345678. A shorter entry fails the pattern, and a longer
            // one cannot be typed.
            input.setFilters(new InputFilter[]{
                    new AndroidUtils.DecimalInputFilter(0),
                    new InputFilter.LengthFilter(10),
            });
            input.addValidator(new AndValidator(
                    new EmptyValidator(null),
                    new RegexpValidator("請輸入正確的手機號碼", "^09\\d{8}$")
            ));
            // The number input type brings up the numeric keyboard for this field.
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
            input.setSingleLine();

            input.setText(currUserPhone);
            input.setHintTextColor(Color.parseColor("#afafaf"));
            input.setTextColor(Color.parseColor("#666666"));
            input.setPadding(inputPadding, 0, inputPadding, 0);
            AndroidUtils.setViewBackground(input, createInputBackground());

            // a logged-in user's valid phone number cannot be edited
            if (isLogin && StringUtils.isEmpty(currUserPhone) == false && currUserPhone.matches("^09\\d{8}$")) {
                input.setEnabled(false);
            }
            phoneInput = input;

            phoneNoLayout.addView(input);

            layout.addView(phoneNoLayout);
        }

        // tip
        {
            LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lllp.topMargin = toPx(10f);

            LinearLayout layout1 = new LinearLayout(context);
            layout1.setLayoutParams(lllp);
            layout1.setOrientation(LinearLayout.VERTICAL);

            // Each string in the resource array becomes one line, numbered from 1; for example,
            // the third entry is shown with "3. " beside its text.
            String[] array = getResources().getStringArray(2130903043);
            for (int i = 0; i < array.length; i++) {

                LinearLayout inlineLayout = new LinearLayout(context);
                layout1.addView(inlineLayout);

                TextView numberLabel = new TextView(context);
                numberLabel.setText(String.format("%d. ", i+1));
                numberLabel.setTextColor(Color.parseColor("#999999"));
                inlineLayout.addView(numberLabel);

                TextView label = new TextView(context);
                label.setText(array[i]);
                label.setTextColor(Color.parseColor("#999999"));
                label.setPadding(0, padding >> 1, 0, 0);
                label.setTextSize(13);

                // Clicking a link in a tip passes that link's URL to onLinkClick, but only when a
                // callback is set.
                AndroidUtils.linkify(label, new AndroidUtils.OnLinkClickListener() {
                    @Override
                    public void onClick(View widget, URLSpan span) {
                        if (listener != null) {
                            String url = span.getURL();
                            listener.onLinkClick(url);
                        }
                    }
                });
                label.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener((Activity) getContext()));

                inlineLayout.addView(label);
            }
            layout.addView(layout1);
        }
    }

    public void setupInformFunc(ViewGroup layout) {
        Context context = getContext();

        int padding = toPx(16f);
        int margin = toPx(16f);

        int minHeight = toPx(40f);
        int width = toPx(130f);

        Button cancelBtn = new Button(context);
        cancelBtn.setText("取 消");

        // Layout Setting
        cancelBtn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT) {
            {
                // Both buttons have width 0 and weight 0.5 in a container whose weight sum is 1,
                // so each takes half the row. Their inner margins of margin >> 1 together make a
                // gap equal to margin.
                weight = 0.5f;
                setMargins(0, toPx(8f), margin >> 1, 0);
            }
        });
        cancelBtn.setMinHeight(minHeight);
        cancelBtn.setWidth(width);

        cancelBtn.setTextSize(15);
        cancelBtn.setTextColor(context.getResources().getColor(2131099724));

        // Drawable Setting
        StateListDrawable bgSelector = new StateListDrawable();
        bgSelector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.parseColor("#999999")));
        bgSelector.addState(new int[]{}, new ColorDrawable(Color.parseColor("#999999")));

        cancelBtn.setBackgroundDrawable(bgSelector);

        // Cancel only notifies the callback; the form itself is left unchanged.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });

        Button submitBtn = new Button(context);
        submitBtn.setText("送 出");
        // Drawable Setting
        GradientDrawable myGrad = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor("#FF6100"), Color.parseColor("#FF9F00")});

        AndroidUtils.setViewBackground(submitBtn, myGrad);

        // Layout Setting
        submitBtn.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT) {
            {
                weight = 0.5f;
                setMargins(margin >> 1, toPx(8f), 0, 0);
            }
        });
        submitBtn.setMinHeight(minHeight);
        submitBtn.setWidth(width);

        submitBtn.setTextSize(15);
        submitBtn.setTextColor(context.getResources().getColor(2131099724));

        // Validation runs in a fixed order and stops at the first problem, so one tap focuses and
        // flags at most one field.
        submitBtn.setOnClickListener(new View.OnClickListener() {
            // radio ids are the positions of the reasons in map order
            String findReasonKey(int reasonId) {
                // Walks the entries in iteration order up to the entry at position reasonId. Ids
                // assigned in setupInformForm always land inside the map while it is unchanged;
                // anything past the end throws.
                int i = 0;
                for (Map.Entry<String, String> kv: reasons.entrySet()) {
                    if (i == reasonId) {
                        LOG.debug("find value: {} by key: {}", kv.getValue(), kv.getKey());
                        return kv.getKey();
                    }
                    ++i;
                }
                throw new RuntimeException("Not found reason id!");
            }
            @Override
            public void onClick(View v) {
                int reason = reasonGroup.getCheckedRadioButtonId();
                // -1 means no radio is checked, so a toast asks for a choice and nothing is
                // submitted.
                if (reason == -1) {
                    Toast.makeText(getContext(), "請選擇適當的檢舉項目！", Toast.LENGTH_SHORT).show();
                    reasonGroup.requestFocus();
                    return;
                }

                // A failed check focuses the field and clears its error 2300 ms later, so the
                // message does not stay on screen.
                if (reasonInput.testValidity() == false) {
                    reasonInput.requestFocus();
                    reasonInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            reasonInput.setError(null);
                        }
                    }, 2300);
                    return;
                }

                if (nameInput.testValidity() == false) {
                    nameInput.requestFocus();
                    nameInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nameInput.setError(null);
                        }
                    }, 2300);
                    return;
                }

                if (phoneInput.testValidity() == false) {
                    phoneInput.requestFocus();
                    phoneInput.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            phoneInput.setError(null);
                        }
                    }, 2300);
                    return;
                }

                // Reached only after every check has passed. The text values are trimmed, so
                // surrounding spaces never reach onSubmit.
                final String reasonId = findReasonKey(reason);
                final String content = reasonInput.getText().toString().trim();
                final String name = nameInput.getText().toString().trim();
                final String phoneNo = phoneInput.getText().toString().trim();

                if (listener != null) {
                    listener.onSubmit(reasonId, content, name, phoneNo);
                }
            }
        });

        LinearLayout lineContainer = new LinearLayout(context);
        // Half of a 16 dp padding separates the form from the button row.
        lineContainer.setPadding(0, padding >> 1, 0, 0); // top
        lineContainer.setWeightSum(1f);
        lineContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        lineContainer.addView(cancelBtn);
        lineContainer.addView(submitBtn);

        layout.addView(lineContainer);
    }

    /**
     * Implemented by the host. It supplies the reasons and current user data while the form is
     * built, and it receives cancel, link and submit events; onSubmit gets the reason key, not its
     * label.
     */
    public interface ReportCallback {
        void onCancel();
        void onLinkClick(String url);
        boolean isLogin();
        String getUserName();
        String getUserPhone();
        Map<String, String> getReasons();

        void onSubmit(String reasonId, String reasonExtra, String name, String phoneNo);
    }
}
