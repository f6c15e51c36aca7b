/*
 * A ViewPager whose public pagingEnabled flag, true by default, gates both touch interception and
 * touch handling; setCurrentItem is left alone, so code can still change pages.
 */
package com.zennotia.acmn.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off, so that only code (a tab) changes the page.
 */
public class ViewPagerFixed extends ViewPager {

    public boolean pagingEnabled = true;

    public ViewPagerFixed(Context context) {
        super(context);
    }

    public ViewPagerFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While paging is off this returns false, so the pager never takes a drag away from its
        // children.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false ignores the gesture, so no swipe moves the page.
        return pagingEnabled && super.onTouchEvent(event);
    }
}
