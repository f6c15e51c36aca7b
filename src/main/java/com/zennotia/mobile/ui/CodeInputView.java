/*
 * Builds a vertical form with a read-only account line and a six-digit numeric code field below
 * it, then reports whether the code is valid and returns both values trimmed. The two-argument
 * constructor puts the account text in the line with its first run of digits coloured, disables
 * the line and focuses the code field. validate and setErr both show a problem on the code field
 * and schedule the error to clear 2300 ms later, so messages go away on their own.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;
import com.zennotia.mobile.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.util.AndroidUtils;
import com.andreabaccega.formedittextvalidator.AndValidator;
import com.andreabaccega.formedittextvalidator.RegexpValidator;
import com.andreabaccega.formedittextvalidator.EmptyValidator;

public class CodeInputView extends LinearLayout {
    public FormEditText password;
    public TextView account;

    public CodeInputView(Context context, String acnt) {
        // Delegating first runs initLayout, which creates account and password; the lines below
        // would hit null fields without it.
        this(context);
        account.setEnabled(false);
        account.setText(highlightDigits(acnt));
        password.requestFocus();
    }

    public CodeInputView(Context context) {
        super(context);
        initLayout();
    }

    public int dp(int size) {
        return AndroidUtils.dpToPxSize(getContext(), size);
    }

    /**
     * Colours only the first run of digits: for "Sent to 0912 345" the span covers "0912" (start
     * 8, end 12) and "345" stays plain. Text without digits comes back unstyled, and a null text
     * throws from Pattern.matcher.
     */
    public SpannableString highlightDigits(String text) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            String group = matcher.group();
            // indexOf lands on the same start as the match, because no earlier spot in the text
            // can hold this digit run.
            int start = text.indexOf(group);
            int end = start + group.length();

            SpannableString spannable = new SpannableString(text);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#ff8a00"));
            spannable.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannable;
        } else {
            return new SpannableString(text);
        }
    }

    public void initLayout() {
        int padding = dp(16);
        setOrientation(VERTICAL);
        setPadding(padding, padding, padding, padding);
        // Runs during construction, so both child views exist before any public method can be
        // called.
        setupForm(this);
    }

    public boolean validate() {
        // testValidity applies the validators set in setupForm, so the field must be non-empty and
        // hold exactly six digits.
        if (!password.testValidity()) {
            password.requestFocus();
            // 稍後自動清除錯誤提示
            password.postDelayed(new Runnable() {
                @Override
                public void run() {
                    password.setError(null);
                }
            }, 2300L);
            return false;
        } else {
            return true;
        }
    }

    public String getAccount() {
        return account.getText().toString().trim();
    }

    public String getPassword() {
        return password.getText().toString().trim();
    }

    public void setAccount(String tel) {
        account.setText(tel);
    }

    /**
     * Unlike validate, this shows a message from the caller without checking the field, then
     * clears it after the same 2300 ms.
     */
    public void setErr(String message) {
        password.requestFocus();
        password.setError(message);
        password.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        password.setError(null);
                    }
                },
                2300L
        );
    }

    public void setupForm(ViewGroup parent) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.leftMargin = dp(4);
        account = new TextView(getContext());
        account.setLayoutParams(params);
        account.setSingleLine(true);
        account.setTextSize(16);
        account.setTextColor(Color.parseColor("#333333"));
        parent.addView(account);

        params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        params.topMargin = dp(10);
        password = new FormEditText(getContext());
        password.setLayoutParams(params);
        password.setHint(getContext().getString(R.string.confirm_code));
        password.setSingleLine();
        // Both validators must pass: empty input fails first, and "12345" or "12a456" fails the
        // pattern, which is anchored to exactly six digits.
        password.addValidator(new AndValidator(
                new EmptyValidator(null),
                new RegexpValidator("這不是正確的驗證碼，請再輸入一次", "^\\d{6}$")));
        password.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps typed input at six characters to match the pattern's length, while the number input
        // type brings up a digit keyboard.
        password.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        password.setTextSize(16);
        parent.addView(password);
    }
}
