/*
 * Grid menu entry that, when performed, loads search history for its SellSearchActivity2 through
 * the activity's static pass-through.
 */
package com.zennotia.mobile.activity;

public class HistoryMenuItem extends BaseActivity3.GridItem {

    public final SellSearchActivity2 activity;

    public HistoryMenuItem(SellSearchActivity2 activity, String label, int iconId) {
        activity.super(label, iconId);
        this.activity = activity;
    }

    @Override
    public void perform() {
        SellSearchActivity2.openSearchHistory(activity);
    }

}
