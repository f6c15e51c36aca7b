/*
 * A view that paints its background drawable over its top offset pixels. Its CoordinatorLayout
 * behavior, returned by getBehavior(), depends on any BaseActivity view. When that view changes,
 * onDependentViewChanged reads its offsets and passes the result to setOffset(), which stores it
 * and calls invalidate(). Each draw() then sets the background bounds from offset before
 * super.draw() paints.
 */
package com.zaldaro.nestrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import refresh.BaseActivity;

public class RefreshBgView extends View implements CoordinatorLayout.AttachedBehavior {

    /**
     * The height in pixels of the background band; 0 gives zero-height bounds.
     */
    public int offset;

    public RefreshBgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void applyBackgroundBounds() {
        // A snapshot of the field, so the width and offset used for the bounds come from the same
        // moment.
        int offset = this.offset;
        int width = getWidth();
        if (getBackground() != null) {
            getBackground().setBounds(0, 0, width, offset);
        }
    }

    public void setOffset(int offset) {
        this.offset = offset;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // This is called on every draw, ahead of super.draw(), so the bounds always use the latest
        // offset.
        applyBackgroundBounds();
        super.draw(canvas);
    }

    @Override
    public CoordinatorLayout.Behavior getBehavior() {
        // A new Behavior is created on each call.
        return new Behavior();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * {@link CoordinatorLayout.Behavior} for {@link RefreshBgView}.
     */
    public static class Behavior extends BaseBehavior<RefreshBgView> {

        public Behavior() {
            super();
        }

        public Behavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }
    }

    /**
     * Base {@link CoordinatorLayout.Behavior} for {@link RefreshBgView}.
     */
    public static class BaseBehavior<T extends RefreshBgView> extends CoordinatorLayout.Behavior<T> {

        public BaseBehavior() {
            super();
        }

        public BaseBehavior(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public boolean layoutDependsOn(CoordinatorLayout parent, T child, View dependency) {
            // We depend on any view that provides the refresh header offsets
            if (dependency instanceof BaseActivity) {
                return true;
            }
            return super.layoutDependsOn(parent, child, dependency);
        }

        @Override
        public boolean onDependentViewChanged(CoordinatorLayout parent, T child, View dependency) {
            if (dependency instanceof BaseActivity) {
                BaseActivity offsets = (BaseActivity) dependency;
                int refreshHeaderOffset = offsets.getRefreshHeaderOffset();
                int topBottomOffset = offsets.getTopBottomOffset();
                int layoutParamsHeight = child.getLayoutParams().height;
                // An offset at or below the header offset becomes 0. For example, with a header of
                // 100, a value of 80 turns into 0, while 150 is kept.
                if (topBottomOffset <= refreshHeaderOffset){
                    topBottomOffset =0;
                }
                // The value is compared with the layout-params height, not with the current
                // offset. When they are equal, setOffset() is skipped.
                if (layoutParamsHeight != topBottomOffset){
                    child.setOffset(topBottomOffset);
                }
            }
            // Returning false tells CoordinatorLayout that the child's size and position were not
            // changed.
            return false;
        }

    }
}
