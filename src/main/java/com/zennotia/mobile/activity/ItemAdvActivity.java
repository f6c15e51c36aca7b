package com.zennotia.mobile.activity;

import android.content.Intent;

public class ItemAdvActivity extends WvActivity {

    @Override
    public void resetQuery() {

        // Does nothing unless shouldClose() is true. When not logged in, the page closes through
        // finishWithoutNotify instead.
        if (!handleWebBack()) {
            return;
        }

        if (isNotLoggedIn()) {
            finishWithoutNotify();
        } else {
            finish();
        }
    }

    @Override
    public String getTitleText() {
        return "預約清單";
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        resetSearch();
    }
}
