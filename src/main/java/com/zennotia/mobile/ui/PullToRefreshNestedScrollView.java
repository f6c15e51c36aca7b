/*
 * Extends NestedScrollView to report when scrolling nears the bottom or the top of its content,
 * once per trigger cycle. A scroll listener, registered only while the view is attached, compares
 * the scroll position with visibleUpThreshold. On a hit it sets upTriggered or downTriggered and
 * calls the NestedScrollRefreshListener. Each side then stays silent until resetTriggers or
 * setOnRefreshListener clears its flag.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.core.widget.NestedScrollView;

import app.util.AndroidUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PullToRefreshNestedScrollView extends NestedScrollView {
    /**
     * Empty defaults let callers override only the callbacks they need; onScrollComplete follows
     * each top or bottom callback.
     */
    public static class NestedScrollRefreshListener {
        public void onReachTop(PullToRefreshNestedScrollView scrollView) {}

        public void onReachBottom(PullToRefreshNestedScrollView scrollView) {}

        public void onScrollComplete(PullToRefreshNestedScrollView scrollView) {}
    }

    //region Data member
    public static final Logger logger = LoggerFactory.getLogger(PullToRefreshNestedScrollView.class);

    public NestedScrollRefreshListener refreshListener;
    /**
     * Set even when no listener is attached, so a hit with no listener still blocks later ones
     * until a reset.
     */
    public volatile boolean upTriggered;
    public volatile boolean downTriggered;
    public boolean pullEnabled = true;
    public int visibleUpThreshold;
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    //endregion

    //region Instantiation

    /**
     * 公開建構物件
     */
    public PullToRefreshNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    //endregion

    //region Internal method

    public void init() {
        // The default threshold is 640dp converted to pixels, and it is used for both the bottom
        // and the top check.
        visibleUpThreshold = AndroidUtils.dpToPxSize(getContext(), 640);

        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

            public void reachTop() {
                upTriggered = true;
                if (refreshListener == null) return;
                refreshListener.onReachTop(PullToRefreshNestedScrollView.this);
                refreshListener.onScrollComplete(PullToRefreshNestedScrollView.this);
            }

            public void reachBottom() {
                downTriggered = true;
                if (refreshListener == null) return;
                refreshListener.onReachBottom(PullToRefreshNestedScrollView.this);
                refreshListener.onScrollComplete(PullToRefreshNestedScrollView.this);
            }

            @Override
            public void onScrollChanged() {
                // Measures against the last child, so the view must have at least one child here.
                View view = getChildAt(getChildCount() - 1);
                int y = getScrollY();
                // The distance from the bottom of the visible area to the bottom of the content.
                // For example, a child ending at 5000px in a 1000px-high view scrolled to 3500
                // gives 500, which fires reachBottom when the threshold is at least 500px.
                int diff = view.getBottom() - getHeight() - y;

                // Nothing fires at scroll position 0, so a top hit needs a position from 1 up to
                // the threshold.
                boolean isRunning = y != 0;

                if (isRunning) {
                    // The bottom check comes first, so a change that is near both ends fires only
                    // reachBottom.
                    if (!downTriggered && diff <= visibleUpThreshold) {
                        this.reachBottom();
                    } else if (!upTriggered && y <= visibleUpThreshold) {
                        this.reachTop();
                    }
                }
            }

        };
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed before the superclass detaches, so a detached view gets
        // no scroll callbacks.
        getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    @Override
    public void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
        super.onDetachedFromWindow();
    }

    //endregion

    //region External event handling
    public void resetTriggers() {
        upTriggered = false;
        downTriggered = false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Any exception while restoring saved state is logged as a warning and dropped.
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception ex) {
            logger.warn(ex.getMessage());
        }
    }

    /**
     * 設定 listener
     *
     * @param listener listener
     */
    public void setOnRefreshListener(NestedScrollRefreshListener listener) {
        // Clears both triggers, so the new listener can receive both events from the start.
        this.resetTriggers();
        this.refreshListener = listener;
    }

    /**
     * 調整滾動至頂端檢查的threshold值
     *
     * @param visibleUpThreshold threshold
     */
    public void setVisibleUpThreshold(int visibleUpThreshold) {
        this.visibleUpThreshold = visibleUpThreshold;
    }

    //endregion
}
