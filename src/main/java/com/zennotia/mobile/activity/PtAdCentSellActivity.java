package com.zennotia.mobile.activity;

public class PtAdCentSellActivity extends WvActivity {
    @Override
    public String getPageTitle() {
        return "購買售屋方案";
    }
}
