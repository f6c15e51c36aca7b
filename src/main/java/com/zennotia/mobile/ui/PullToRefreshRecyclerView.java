/*
 * A RecyclerView that reports when scrolling nears the end or the start of its adapter data. Each
 * constructor adds a scroll listener that reads visible positions from a LinearLayoutManager and
 * compares them with two thresholds. On a hit it sets topTriggered or bottomTriggered and notifies
 * the RecyclerRefreshListener. Each side fires once until resetTriggers, resetLoading or
 * setOnRefreshListener clears the flags, and the first top hit with a listener set is swallowed.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PullToRefreshRecyclerView extends RecyclerView {
    /**
     * Empty defaults; onScrollComplete follows each top or bottom callback that is passed on.
     */
    public static class RecyclerRefreshListener {
        public void onReachTop(PullToRefreshRecyclerView recyclerView) {}

        public void onReachBottom(PullToRefreshRecyclerView recyclerView) {}

        public void onScrollComplete(PullToRefreshRecyclerView recyclerView) {}
    }

    //region Data member
    public static final Logger logger = LoggerFactory.getLogger(PullToRefreshRecyclerView.class);

    /**
     * Set even when no listener is attached, so a hit with no listener still blocks later ones
     * until a reset.
     */
    public volatile boolean topTriggered;
    public volatile boolean bottomTriggered;

    /**
     * Governs the top check: the largest first-visible position that still counts as being at the
     * top.
     */
    public int visibleDownThreshold = 0;
    /**
     * Governs the bottom check: how many positions before the end still count as the end.
     */
    public int visibleUpThreshold = 5;

    public RecyclerRefreshListener refreshListener;
    /**
     * Consumed only at a top hit that happens while a listener is set; that hit clears both
     * triggers instead of calling onReachTop.
     */
    public boolean skipFirstLoad = true; // 忽略第一次觸發
    //endregion

    //region Instantiation

    /**
     * 公開建構物件
     */
    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initScrollListener();
    }

    public PullToRefreshRecyclerView(Context context) {
        super(context);

        initScrollListener();
    }

    //endregion

    //region Internal method

    public void initScrollListener() {
        addOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            public void reachTop() {
                topTriggered = true;

                if (refreshListener == null) return;

                // 忽略第一次觸發的事件
                if (skipFirstLoad) {
                    // Clearing both triggers here lets a bottom hit that was already consumed fire
                    // again.
                    resetTriggers();
                    skipFirstLoad = false;
                } else {
                    refreshListener.onReachTop(PullToRefreshRecyclerView.this);
                    refreshListener.onScrollComplete(PullToRefreshRecyclerView.this);
                }
            }

            public void reachBottom() {
                bottomTriggered = true;
                if (refreshListener == null) return;

                refreshListener.onReachBottom(PullToRefreshRecyclerView.this);
                refreshListener.onScrollComplete(PullToRefreshRecyclerView.this);
            }

            @Override
            public void onScrolled(RecyclerView rView, int dx, int dy) {
                super.onScrolled(rView, dx, dy);

                // The layout manager must be a LinearLayoutManager or a subclass, or this cast
                // throws; with none set, nothing is checked.
                LinearLayoutManager layoutManager = (LinearLayoutManager) rView.getLayoutManager();

                if (layoutManager == null) return;

                // The number of attached children stands in for the number of visible rows.
                int lastItem = rView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                // For example, first visible 20, 10 children, visibleUpThreshold 5 and 35 items
                // give 35 >= 35, so reachBottom fires. The bottom is checked first, so a short
                // list that meets both conditions fires only the bottom on that call.
                if (!bottomTriggered && firstVisibleItem + lastItem + visibleUpThreshold >= totalItemCount) {
                    this.reachBottom();
                } else if (!topTriggered && firstVisibleItem <= visibleDownThreshold) {
                    this.reachTop();
                }
            }

        });
    }

    //endregion

    //region External event handling
    public void resetLoading() {
        this.resetTriggers();
    }

    public void resetTriggers() {
        topTriggered = false;
        bottomTriggered = false;
    }

    /**
     * 設定 listener
     *
     * @param listener listener
     */
    public void setOnRefreshListener(RecyclerRefreshListener listener) {
        this.resetTriggers();
        this.refreshListener = listener;
    }

    /**
     * 調整滾動至底端檢查的threshold值
     *
     * @param visibleDownThreshold threshold
     */
    public void setVisibleDownThreshold(int visibleDownThreshold) {
        // Sets the limit that onScrolled uses for the top check.
        this.visibleDownThreshold = visibleDownThreshold;
    }

    /**
     * 調整滾動至底端、頂端檢查的threshold值
     *
     * @param visibleThreshold threshold
     */
    public void setVisibleThreshold(int visibleThreshold) {
        // Gives the top check and the bottom check the same value.
        this.visibleDownThreshold = visibleThreshold;
        this.visibleUpThreshold = visibleThreshold;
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
