/*
 * Web-view screen whose only change is a title from a string resource.
 */
package com.zennotia.mobile.activity;

public class RealpriceActivity extends WvActivity
{
    @Override
    public String getTitleText()
    {
        return getString(2131952194);
    }

}
