package com.zennotia.mobile.activity;

/**
 * Web-view screen that only sets its title, about buying rental plans.
 */
public class PtAdCentRentActivity extends WvActivity {
    @Override
    public String getTitleText() {
        return "購買租屋方案";
    }
}
