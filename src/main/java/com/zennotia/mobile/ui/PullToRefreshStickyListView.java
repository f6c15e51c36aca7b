/*
 * Wraps a sticky-header list in a vertical pull-to-refresh container, creating the inner view and
 * deciding when a pull may begin at either end by inspecting the children of the wrapped ListView.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zennotia.mobile.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@Deprecated
public class PullToRefreshStickyListView extends PullToRefreshBase<StickyListHeadersListView> {

    public final Logger logger = LoggerFactory.getLogger(PullToRefreshStickyListView.class);

    public PullToRefreshStickyListView(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    @Override
    public StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
        StickyListHeadersListView sulc = new StickyListHeadersListView(context, attrs);
        // Each instance gives its inner view this same resource id.
        sulc.setId(R.id.sticky_view);
        return sulc;
    }

    @Override
    public Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    // Ready when the last item is visible and its bottom edge fits in the list.
    @Override
    public boolean isReadyForPullEnd() {
        ListView lv = getRefreshableView().getWrappedList();
        int fp = lv.getFirstVisiblePosition();
        int cc = lv.getChildCount();
        // Worked example: first visible 10 plus 5 children reaches 15, which meets an adapter
        // count of 15, so the last item is on screen.
        int lc = lv.getAdapter().getCount();

        View listChildView = lv.getChildAt(lv.getChildCount() -1);
        // With no children the bottom falls back to 0, and the check below then refuses the pull.
        int childBottom = listChildView == null ? 0 : listChildView.getBottom();

        return fp + cc >= lc && ((listChildView == null) ? false : childBottom <= lv.getHeight());
    }

    // Ready when the list is empty or its first child sits at the top.
    @Override
    public boolean isReadyForPullStart() {
        StickyListHeadersListView lv = getRefreshableView();
        int cc = lv.getWrappedList().getChildCount();

        // An empty list counts as scrolled to the top.
        if(cc == 0)
            return true;

        View listChildView = lv.getWrappedList().getChildAt(0);
        // Only an exact zero passes; a first child scrolled partly above the edge has a negative
        // top.
        return listChildView.getTop() == 0;
    }

}
