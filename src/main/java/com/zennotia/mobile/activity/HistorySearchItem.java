/*
 * Quick-action grid entry tied to a BaseActivity3; a tap calls openSearchHistory on that activity,
 * which handles both sell and rent.
 */
package com.zennotia.mobile.activity;

public class HistorySearchItem extends BaseActivity3.GridItem {

    public final BaseActivity3 activity;

    public HistorySearchItem(BaseActivity3 activity, String label, int iconRes) {
        activity.super(label, iconRes);
        this.activity = activity;
    }

    @Override
    public void perform() {
        activity.openSearchHistory();
    }
}
