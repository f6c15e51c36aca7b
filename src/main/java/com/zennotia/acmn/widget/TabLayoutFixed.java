/*
 * A TabLayout with a helper that fixes tab mode and fill gravity, plus two names for adding a tab
 * selection listener.
 */
package com.zennotia.acmn.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

/**
 * A TabLayout whose tabs share its width evenly.
 */
public class TabLayoutFixed extends TabLayout {

    public TabLayoutFixed(Context context) {
        super(context);
    }

    public TabLayoutFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The constructors do not apply this; callers invoke it so that every tab gets an equal share.
     */
    public void applyLayout() {
        setTabMode(MODE_FIXED);
        setTabGravity(GRAVITY_FILL);
    }

    public void addTabListener(OnTabSelectedListener listener) {
        addOnTabSelectedListener(listener);
    }

    /**
     * Does exactly what addTabListener does.
     */
    public void addTabSelectedListener(OnTabSelectedListener listener) {
        addOnTabSelectedListener(listener);
    }
}
