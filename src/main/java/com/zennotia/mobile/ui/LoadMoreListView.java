/*
 * A ListView that records the latest scroll position in onScroll and, when the scroll state
 * changes, decides whether to ask its LoadMoreListener for a top or a bottom load. Each direction
 * has a loading flag. The flag is raised before the listener is called and stays up until
 * resetLoadingState, so each direction fires at most once per reset. setOnRefreshListener also
 * resets both flags.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.os.Parcelable;
import android.widget.AbsListView;
import android.widget.ListView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoadMoreListView extends ListView {

    public static final Logger LOG = LoggerFactory.getLogger(LoadMoreListView.class);

    /**
     * Rows of slack used by both triggers in onScrollStateChanged.
     */
    public int visibleUpThreshold = 5; //load top up threshold

    public volatile boolean topLoading;
    public volatile boolean bottomLoading;

    public LoadMoreListener listener;

    public LoadMoreListView(Context context) {
        super(context);
        attachScrollListener();
    }

    public void attachScrollListener() {
        setOnScrollListener(new AbsListView.OnScrollListener() {

            public int firstVisible;
            public int visibleCount;
            public int totalCount;

            public void loadBottom() {
                // The flag is raised even with no listener, so this direction stays blocked until
                // resetLoadingState.
                bottomLoading = true;
                if (listener == null) {
                    return;
                }
                listener.onLoadBottom(LoadMoreListView.this);
                listener.onScrollChanged(LoadMoreListView.this);
            }

            public void loadTop() {
                topLoading = true;
                if (listener == null) {
                    return;
                }
                listener.onLoadTop(LoadMoreListView.this);
                listener.onScrollChanged(LoadMoreListView.this);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Only the latest values are kept, for onScrollStateChanged to read.
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (!topLoading) {
                    // Fires when the end of the list is in view or within visibleUpThreshold rows
                    // of it. Example: 40 rows, 10 visible, threshold 5: first visible 25 gives
                    // 25+10+5=40, so loadTop runs. With all three counts still zero, the first
                    // test also holds.
                    if (totalCount - firstVisible == visibleCount || firstVisible + visibleCount + visibleUpThreshold >= totalCount) {
                        loadTop();
                        // Returning here means one state change triggers at most one load.
                        return;
                    }
                }

                // Fires when the first visible row is within visibleUpThreshold rows of the top,
                // for example row 3 with threshold 5.
                if (!bottomLoading && firstVisible <= visibleUpThreshold) {
                    loadBottom();
                }
            }
        });
    }

    public void resetLoadingState() {
        bottomLoading = false;
        topLoading = false;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // A restore failure is logged by its message and dropped, and the list keeps whatever
        // state it already had.
        try {
            super.onRestoreInstanceState(state);
        } catch (Exception e) {
            LOG.warn(e.getMessage());
        }
    }

    public void setOnRefreshListener(LoadMoreListener listener) {
        resetLoadingState();
        this.listener = listener;
    }

    public void setVisibleUpThreshold(int visibleUpThreshold) {
        this.visibleUpThreshold = visibleUpThreshold;
    }

    public static class LoadMoreListener {
        /**
         * Called when load top, you should call {@link LoadMoreListView#resetLoadingState} when loading abort
         */
        public void onLoadTop(LoadMoreListView listView) {
        }

        /**
         * Called when load bottom,you should call {@link LoadMoreListView#resetLoadingState} when loading abort
         */
        public void onLoadBottom(LoadMoreListView listView) {
        }

        /**
         * Called when scroll changed
         */
        public void onScrollChanged(LoadMoreListView listView) {
        }
    }
}
