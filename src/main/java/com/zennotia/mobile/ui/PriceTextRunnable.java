package com.zennotia.mobile.ui;

import android.view.View;
import android.widget.TextView;

import app.synovel.HtmlSpanBuilder;

/**
 * Switches one position's near-POI line to the split form. It records 1 in expandedPositions,
 * shows the distance in detailView, then sizes distanceView after the next layout pass.
 */
public class PriceTextRunnable implements Runnable {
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

    /**
     * The parameter order differs from the field order: the third argument fills titleView and the
     * seventh fills distanceView.
     */
    public PriceTextRunnable(ItemListAdapter adapter, int pos, TextView tarPriceText, TextView distanceText, String distance, boolean distanceEmpty, TextView tv, View poiRow, View tail, View divider, HtmlSpanBuilder finalSpTitle) {
        this.adapter = adapter;
        this.position = pos;
        this.titleView = tarPriceText;
        this.detailView = distanceText;
        this.distance = distance;
        this.distanceEmpty = distanceEmpty;
        this.distanceView = tv;
        this.rowView = poiRow;
        this.tailView = tail;
        this.dividerView = divider;
        this.titleBuilder = finalSpTitle;
    }

    @Override
    public void run() {
        ItemListAdapter.getExpandedPositions(adapter).put(position, 1);
        titleView.setVisibility(View.GONE);
        detailView.setText(distance);
        detailView.setVisibility(distanceEmpty ? View.GONE : View.VISIBLE);
        // Posted so the measured widths read next are current.
        detailView.post(new PostLayoutRunnable(this));

    }
}
