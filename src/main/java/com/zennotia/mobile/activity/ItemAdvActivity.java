package com.zennotia.mobile.activity;

import android.content.Intent;

public class ItemAdvActivity extends WvActivity {

    @Override
    public void resetQuery() {

        // Does nothing unless shouldClose() is true. Without the main page at the root of the
        // task, the page closes through finishWithoutNotify instead.
        if (!handleWebBack()) {
            return;
        }

        if (isMainPageNotAtRoot()) {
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
        markReservationPushesRead();
    }
}
