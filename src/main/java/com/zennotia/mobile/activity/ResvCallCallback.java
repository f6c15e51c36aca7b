/*
 * Marks a reservation call as done. When the receipt callback fires, it adds the item's hid to the
 * activity's called set, refreshes that row so its button redraws, and dismisses the loading
 * dialog.
 */
package com.zennotia.mobile.activity;

import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.mgr.NotifyManager;

public class ResvCallCallback implements NotifyManager.ReceiptCallback {
    public final ResvCallHandler rh;
    public final Item i;

    public ResvCallCallback(ResvCallHandler rh, Item i) {
        this.rh = rh;
        this.i = i;
    }

    @Override
    public void onDone(boolean success) {
        String hid = String.valueOf(i.getHid());
        ResvListPhoneCallActivity.getResvHids(rh.activity).add(hid);
        rh.activity.listView.refreshAdapter(hid);
        rh.activity.dismissLoadingDialog();
    }
}
