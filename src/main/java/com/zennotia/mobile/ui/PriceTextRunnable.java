/*
 * Switches one row's near-POI line to its two-line form after the one-line title was found cut
 * off. It marks the position as expanded in the adapter's map, hides the title and puts the
 * distance into the detail view. It then posts PostLayoutRunnable to that view, so measured widths
 * exist before resizing.
 */
package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.TextView;

import app.synovel.HtmlSpanBuilder;

public class PriceTextRunnable implements Runnable {
    /**
     * All views held here belong to the row bound at position, captured when bindNearPoi ran.
     */
    public final ItemListAdapter adapter;
    public final int position;
    public final TextView titleView;
    public final TextView detailView;
    public final String distance;
    public final boolean distanceEmpty;
    public final TextView distanceView;
    public final View rowView;
    public final View tailView;
    public final View dividerView;
    public final HtmlSpanBuilder titleBuilder;

    public PriceTextRunnable(ItemListAdapter adapter, int position, TextView titleView, TextView detailView, String distance, boolean distanceEmpty, TextView distanceView, View rowView, View tailView, View dividerView, HtmlSpanBuilder titleBuilder) {
        this.adapter = adapter;
        this.position = position;
        this.titleView = titleView;
        this.detailView = detailView;
        this.distance = distance;
        this.distanceEmpty = distanceEmpty;
        this.distanceView = distanceView;
        this.rowView = rowView;
        this.tailView = tailView;
        this.dividerView = dividerView;
        this.titleBuilder = titleBuilder;
    }

    @Override
    public void run() {
        // The mark of 1 lets bindNearPoi show the two-line form at once when this position is
        // bound again.
        ItemListAdapter.getExpandedPositions(adapter).put(position, 1);
        titleView.setVisibility(View.GONE);
        detailView.setText(distance);
        // With no distance, the detail view stays hidden.
        detailView.setVisibility(distanceEmpty ? View.GONE : View.VISIBLE);
        detailView.post(new PostLayoutRunnable(this));

    }
}
