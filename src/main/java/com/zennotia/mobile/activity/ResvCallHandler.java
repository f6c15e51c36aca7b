/*
 * Handles the call button on each row of the recommended-listing call screen. A click checks the
 * call permission, then either starts a call or asks for permission. A call shows a loading
 * dialog, passes the item's contact data to the activity and logs a page event. Its
 * ResvCallCallback later adds the hid to the shared called set. bindButton reads that set to
 * choose the button's colours and label.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;

import com.zennotia.mobile.data.Item;

import app.core.EventNames;
import app.util.AndroidUtils;

public class ResvCallHandler extends RecommendListBaseActivity<ResvListPhoneCallActivity.CallParams>.ItemCallback {
    public final ResvListPhoneCallActivity activity;

    /**
     * Explicit outer-instance call because ItemCallback is an inner class of
     * RecommendListBaseActivity, so the activity is both its enclosing instance and the field kept
     * for later use.
     */
    public ResvCallHandler(ResvListPhoneCallActivity activity) {
        activity.super();
        this.activity = activity;
    }


    @Override
    public void onResult(Item i, Intent in) {
    }

    @Override
    public void onItemClick(Item i, View v, int pos) {
        RecommendListBaseActivity.logger.debug("onResv: " + i.toString());
        // Without permission no call is started here; the click only triggers the permission
        // request.
        if (activity.hasCallPermission()) {
            startCall(i);
        }
        else {
            activity.requestCallPermission();
        }
    }

    @Override
    public void openItem(Item i) {
        super.openItem(i);
    }

    @Override
    public void bindButton(Item i, Button b, View v) {
        b.setText("撥打電話");
        // The set holds hids as strings, so the long hid is converted the same way
        // ResvCallCallback stores it; a mismatch in format would leave every button in the
        // uncalled style.
        boolean called = ResvListPhoneCallActivity.getResvHids(activity).contains(String.valueOf(i.getHid()));
        int startColor = called? Color.parseColor("#D98494"):Color.parseColor("#c41b39");
        int endColor = called? Color.parseColor("#F08D8D"): Color.parseColor("#f73131");
        int[] colorArray = new int[] {
                startColor,
                endColor,
        };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorArray);
        gd.setCornerRadius(15f);
        AndroidUtils.setViewBackground(b,gd);
        // Called rows get the paler gradient and the repeat-call label instead of the default
        // label set above.
        if(called){
            b.setText("再打一次");
        }
    }

    public final void startCall(Item i) {
        // The dialog shown here is dismissed in ResvCallCallback.onDone, so a receipt that never
        // arrives leaves it showing.
        activity.showDefaultLoadingDialog();

        activity.callContactWithCallback(i.getItemContact().getPhoneNums(), i.getObjind(), i.getHid(), i.getFromType(), i.getFromId(),
                i.getItemContact().getItemMemo(), new ResvCallCallback(this, i));
        String pageName = activity.getScreenName();
        activity.sendPageEventPair(pageName, EventNames.phoneCallRecomListBtn);
    }

}
