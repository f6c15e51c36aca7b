/*
 * Extends PullToRefreshStickyListView and forwards list setters to getRefreshableView(), the
 * wrapped StickyListHeadersListView. The library's refresh callback is replaced by one that
 * re-reads the onRefreshListener field on every pull. Header stickiness comes from two flags,
 * headersSticky and hideHeadersStickyIfIdle. They are combined in the constructor's scroll
 * listener and in both setters, and all three must combine them alike so the list's state follows
 * the last change.
 */
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zennotia.mobile.ui.PullToRefreshStickyListView;

/**
 * The app's glue (no library holds it): PullToRefresh around a StickyListHeadersListView, with the
 * list's own calls handed to the wrapped list and a refresh listener that gets this view. The chat
 * room pulls down for older messages.
 */
public class PullToRefreshStickyListHeadersView extends PullToRefreshStickyListView {

    /**
     * Unlike the library's listener, this one receives the wrapping view itself.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshStickyListHeadersView refreshView);
    }

    private OnRefreshListener onRefreshListener;
    private boolean hideHeadersStickyIfIdle;
    /**
     * True by default, so headers stick until a caller turns them off.
     */
    private boolean headersSticky = true;

    public PullToRefreshStickyListHeadersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Takes the inner list's single scroll-listener slot, so setting another scroll listener
        // on getRefreshableView() would drop this stickiness handling.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // headers stick only while the list moves when they are hidden at rest
                getRefreshableView().setAreHeadersSticky(headersSticky && !(hideHeadersStickyIfIdle
                        && scrollState == SCROLL_STATE_IDLE));
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /** A null listener ends pulling. */
    public void setOnRefreshListener(final OnRefreshListener listener) {
        onRefreshListener = listener;
        // A null listener turns pulling off; a non-null one turns it on.
        setPullToRefreshEnabled(listener != null);
        // Installs a fresh library listener on every call. It reads the field rather than the
        // parameter, so a pull always reaches the latest listener.
        setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh(PullToRefreshStickyListHeadersView.this);
                }
            }
        });
    }

    public OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

    public void setAdapter(StickyListHeadersAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setDivider(Drawable divider) {
        getRefreshableView().setDivider(divider);
    }

    public void setSelector(Drawable selector) {
        getRefreshableView().setSelector(selector);
    }

    public void setSelection(int position) {
        getRefreshableView().setSelection(position);
    }

    public void smoothScrollToPosition(int position) {
        getRefreshableView().smoothScrollToPosition(position);
    }

    public void setAreHeadersSticky(boolean sticky) {
        headersSticky = sticky;
        // With hide-when-idle on, this makes headers non-sticky at once; the scroll listener turns
        // them sticky again when a non-idle scroll state arrives.
        getRefreshableView().setAreHeadersSticky(sticky && !hideHeadersStickyIfIdle);
    }

    public void setHideHeadersStickyIfIdle(boolean hide) {
        hideHeadersStickyIfIdle = hide;
        getRefreshableView().setAreHeadersSticky(headersSticky && !hide);
    }
}
