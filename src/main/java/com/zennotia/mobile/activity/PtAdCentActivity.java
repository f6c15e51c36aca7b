package com.zennotia.mobile.activity;

/**
 * Web-view screen that only sets its title, about topping up points.
 */
public class PtAdCentActivity extends WvActivity {
    @Override
    public String getTitleText() {
        return "儲值點數";
    }
}
