/*
 * Handles the layout check of the resized distance view. If the text fits, the view goes back to
 * wrap_content; if it is still cut off, the computed width is kept when it is positive.
 */
package com.zennotia.mobile.ui;

import android.widget.LinearLayout;

import app.synovel.EllipsisChecker;

public class ResizeCallback implements EllipsisChecker.EllipsisCallback {
    public final PostLayoutRunnable postLayoutRunnable;
    public final int width;

    public ResizeCallback(PostLayoutRunnable r, int width) {
        this.postLayoutRunnable = r;
        this.width = width;
    }
    @Override
    public void onEllipsisChecked(boolean isEllipsized) {
        if (!isEllipsized) {
            postLayoutRunnable.priceRunnable.distanceView.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            if (width > 0) {
                LinearLayout.LayoutParams dp = (LinearLayout.LayoutParams) postLayoutRunnable.priceRunnable.distanceView.getLayoutParams();
                dp.width = width;
            }
        }
    }

    @Override
    public void onLayoutFailed() {

    }
}
