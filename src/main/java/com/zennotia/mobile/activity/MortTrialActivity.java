/*
 * Web view screen whose toolbar title is a fixed string.
 */
package com.zennotia.mobile.activity;

public class MortTrialActivity extends WvActivity {
    @Override
    public String getTitleText() {
        return "房貸試算";
    }
}
