/*
 * Web-view screen titled 報價單 that shows a price hint, has no price trend, and marks quotation
 * pushes read whenever a new intent arrives.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;

public class QuotActivity extends WvActivity
{

    @Override
    public boolean showsPriceHint()
    {
        return true;
    }

    @Override
    public boolean hasPriceTrend()
    {
        return false;
    }

    @Override
    public String getTitleText()
    {
        return "報價單";
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        markQuotationPushesRead();
    }

}
