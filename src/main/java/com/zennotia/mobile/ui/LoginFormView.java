/*
 * Builds a padded vertical login form in code with an account field and a password field capped at
 * 30 characters. The second constructor prefills and locks the account and moves focus to the
 * password. validate checks only the password field, which carries an empty-value validator. The
 * getters return both fields' text trimmed.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zennotia.mobile.R;

import app.util.AndroidUtils;
import com.andreabaccega.widget.FormEditText;
import com.andreabaccega.formedittextvalidator.EmptyValidator;

public class LoginFormView extends LinearLayout {

    public int toPx(int dp) {
        return AndroidUtils.dpToPxSize(getContext(), dp);
    }

    public FormEditText accountField;
    public FormEditText passwordField;

    public LoginFormView(Context context) {
        super(context);
        init();
    }

    /**
     * Chains to the one-argument constructor first, since the fields only exist once init has run
     * setupForm.
     */
    public LoginFormView(Context context, String account) {
        this(context);
        accountField.setEnabled(false);
        accountField.setText(account);
        passwordField.requestFocus();
    }

    public void init() {
        int margin = toPx(16);
        setOrientation(LinearLayout.VERTICAL);
        setPadding(margin, margin, margin, margin);
        setupForm(this);
    }

    public boolean validate() {
        // On failure the password gets focus and its error is cleared 2300 ms later, so the
        // message shows only briefly; the account field is never checked.
        if (!passwordField.testValidity()) {
            passwordField.requestFocus();
            passwordField.postDelayed(new Runnable() {
                @Override
                public void run() {
                    passwordField.setError(null);
                }
            }, 2300);
            return false;
        }
        return true;
    }

    public String getAccount() {
        // Trimming applies to the password too, so leading or trailing spaces are never returned
        // from either field.
        return accountField.getText().toString().trim();
    }

    public String getPassword() {
        return passwordField.getText().toString().trim();
    }

    public void setAccount(String account) {
        accountField.setText(account);
    }

    public void setupForm(ViewGroup layout) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        accountField = new FormEditText(getContext());
        accountField.setLayoutParams(layoutParams);
        accountField.setHint(getContext().getString(R.string.id_hint));
        accountField.setSingleLine();
        accountField.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        accountField.setTextSize(16);
        layout.addView(accountField);

        // A fresh params object is made so the 10dp top margin applies only to the password field;
        // changing the first one would also move the account field.
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.topMargin = toPx(10);

        passwordField = new FormEditText(getContext());
        passwordField.setLayoutParams(layoutParams);
        passwordField.setHint(getContext().getString(R.string.password_hint));
        passwordField.setSingleLine();
        passwordField.addValidator(new EmptyValidator(null));
        // The password variation makes the field mask the typed text.
        passwordField.setInputType(InputType.TYPE_CLASS_TEXT |
                InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(30)});
        passwordField.setTextSize(16);
        layout.addView(passwordField);
    }
}
