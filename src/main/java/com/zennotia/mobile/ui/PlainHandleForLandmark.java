/*
 * Callback handle for SrchView.describeJson's scratch adapter; each getCounter call yields a new
 * counter, leaving pendingRequests untouched, and getMaxItems returns -1.
 */
package com.zennotia.mobile.ui;

import java.util.concurrent.atomic.AtomicInteger;

public class PlainHandleForLandmark extends SrchView.HandleImpl {
    public final SrchView outerView;
    public PlainHandleForLandmark(SrchView view) {
        view.super();
        outerView = view;
    }

    @Override
    public AtomicInteger getCounter() {
        return new AtomicInteger();
    }

    @Override
    public int getMaxItems() {
        return -1;
    }
}
