/*
 * Web-view screen that only sets its title, a privacy statement heading.
 */
package com.zennotia.mobile.activity;

public class PrivPolActivity extends WvActivity {

    @Override
    public String getTitleText() {
        return "隱私權聲明";
    }
}
