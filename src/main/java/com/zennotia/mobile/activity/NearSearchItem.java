/*
 * Quick-action grid entry for nearby search, tied to a BaseActivity3 whose addQuickButtons passes
 * the sell flag at construction. In sell mode a tap goes straight to searchNearby without checking
 * permission.
 */
package com.zennotia.mobile.activity;

public class NearSearchItem extends BaseActivity3.GridItem {

    public final BaseActivity3 activity;
    public final boolean sellMode;

    public NearSearchItem(BaseActivity3 activity, String label, int iconRes, boolean sellMode) {
        activity.super(label, iconRes);
        this.activity = activity;
        this.sellMode = sellMode;
    }

    @Override
    public void perform() {
        // In rent mode without hasLocationPermission(), asks for location permission instead of
        // searching.
        if (!sellMode && !activity.hasLocationPermission()) {
            activity.showLocationPermissionDialog();
        } else {
            activity.searchNearby();
        }
    }
}
