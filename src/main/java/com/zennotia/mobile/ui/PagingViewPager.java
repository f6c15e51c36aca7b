package com.zennotia.mobile.ui;

import android.content.Context;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 可停用左右滑動換頁的ViewPager
 */
@Deprecated
public class PagingViewPager extends ViewPager {

    public final Logger LOG = LoggerFactory.getLogger(PagingViewPager.class);

    /**
     * When false, both touch handlers return false, so swipes are neither intercepted nor consumed
     * here.
     */
    public boolean pagingEnabled;

    public PagingViewPager(Context context) {
        super(context);
        pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (this.pagingEnabled) {
            // An IllegalArgumentException from the pager is logged and the event is reported as
            // unhandled.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage());
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (this.pagingEnabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                LOG.warn(e.getMessage());
            }
        }
        return false;
    }

    /**
     * Indicates if paging is enabled.
     * Set true, if paging is enabled to allow the user to swipe between pages. Set false, if
     * paging
     * is disabled.
     * 
     * @param pagingEnabled
     *            indicates if paging is enabled.
     */
    public void setPagingEnabled(boolean pagingEnabled) {
        // Takes effect from the next touch event.
        this.pagingEnabled = pagingEnabled;
    }
}
