/*
 * Grid menu entry for a nearby search. If the activity reports location permission, it starts the
 * location check and search. Otherwise it asks the activity to show its permission dialog.
 */
package com.zennotia.mobile.activity;

public class NearbyMenuItem extends BaseActivity3.GridItem {

    public final SellSearchActivity2 activity;

    public NearbyMenuItem(SellSearchActivity2 activity, String label, int iconId) {
        activity.super(label, iconId);
        this.activity = activity;
    }

    @Override
    public void perform() {
        if (activity.hasLocationPermission()) {
            SellSearchActivity2.startNearbySearch(activity);
        } else {
            activity.showLocationPermissionDialog();
        }
    }
}
