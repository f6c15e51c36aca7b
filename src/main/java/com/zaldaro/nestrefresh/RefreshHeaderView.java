/*
 * A SwipeRefreshLayout whose visibility calls become enable and disable, so the pull gesture can
 * be switched off without hiding the list inside.
 */
package com.zaldaro.nestrefresh;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh frame around a list: pulling the list down past the header starts a refresh
 * and tells the {@link refresh.OnRefreshListener}; setRefreshing(false) ends it.
 */
public class RefreshHeaderView extends SwipeRefreshLayout {
    public RefreshHeaderView(Context context) {
        super(context);
    }

    public RefreshHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The header hides (no pull) away from the list's top or while rows are picked; the list stays in view. */
    @Override
    public void setVisibility(int visibility) {
        // super.setVisibility is never called: VISIBLE enables pulling, while INVISIBLE or GONE
        // only disable it and the layout stays shown.
        setEnabled(visibility == VISIBLE);
    }
}
