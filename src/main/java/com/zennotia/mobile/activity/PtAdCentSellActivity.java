package com.zennotia.mobile.activity;

/**
 * Web-view screen that only sets its title, about buying sale plans.
 */
public class PtAdCentSellActivity extends WvActivity {
    @Override
    public String getTitleText() {
        return "購買售屋方案";
    }
}
