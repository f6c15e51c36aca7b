/*
 * Wraps a RelativeLayout so that it records the left, top and right system-window insets into
 * mSystemInsets, then hands the parent a copy with those sides zeroed, so only the bottom inset is
 * applied. The legacy fitSystemWindows path and the onApplyWindowInsets path handle insets the
 * same way.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.RelativeLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class RelativeLayoutFixed extends RelativeLayout {
    public final Logger logger = LoggerFactory.getLogger(getClass());

    public int[] mSystemInsets = new int[4];

    public RelativeLayoutFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean fitSystemWindows(Rect insets) {
        mSystemInsets[0] = insets.left;
        mSystemInsets[1] = insets.top;
        mSystemInsets[2] = insets.right;
        // Zeroing in place changes the caller's Rect itself; the bottom value is left as received.
        insets.left = insets.top = insets.right = 0;
        return super.fitSystemWindows(insets);
    }

    @Override
    public final WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mSystemInsets[0] = insets.getSystemWindowInsetLeft();
        mSystemInsets[1] = insets.getSystemWindowInsetTop();
        mSystemInsets[2] = insets.getSystemWindowInsetRight();
        return super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()));
    }
}
