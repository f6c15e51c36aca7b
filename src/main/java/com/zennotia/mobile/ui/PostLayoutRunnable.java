/*
 * Runs once the near-POI detail view has been laid out, posted there by PriceTextRunnable. It puts
 * the full spanned title into the distance view. When a distance exists, it sets that view's width
 * to the space the row leaves and passes the result to ResizeCallback, which keeps or drops that
 * width.
 */
package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.LinearLayout;

import app.synovel.EllipsisChecker;

public class PostLayoutRunnable implements Runnable {
    public final PriceTextRunnable priceRunnable;

    public PostLayoutRunnable(PriceTextRunnable priceRunnable) {
        this.priceRunnable = priceRunnable;
    }

    @Override
    public void run() {
        LinearLayout.LayoutParams distanceParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int finalWidth = 0;
        if (!priceRunnable.distanceEmpty) {

            distanceParams = (LinearLayout.LayoutParams) priceRunnable.distanceView.getLayoutParams();
            // Width = row − tail − 1.5 × detail − divider right padding; 1000, 100, 200 and 20 px
            // give 1000 − 100 − 300 − 20 = 580 px. The layout params object is edited in place.
            finalWidth = priceRunnable.rowView.getMeasuredWidth() - priceRunnable.tailView.getMeasuredWidth() - ((priceRunnable.detailView.getMeasuredWidth() * 3) / 2) - priceRunnable.dividerView.getPaddingRight();
            distanceParams.width = finalWidth;
        }
        priceRunnable.distanceView.setText(priceRunnable.titleBuilder.toSpanned());
        priceRunnable.distanceView.setLayoutParams(distanceParams);
        priceRunnable.distanceView.setVisibility(View.VISIBLE);

        // Only a fixed width needs the later check.
        if (!priceRunnable.distanceEmpty) {
            EllipsisChecker.addEllipsisListener(priceRunnable.distanceView, new ResizeCallback(this, finalWidth));
        }
    }
}
