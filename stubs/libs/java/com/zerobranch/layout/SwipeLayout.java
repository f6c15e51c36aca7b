/*
 * Stand-in for SwipeLayout (com.zerobranch.layout), which no registry serves; written from the
 * app's calls. The last child is the row that is dragged; the first child is the menu behind it on
 * the right. Swiping the row left past half the menu's width opens the menu (else it springs back);
 * the listener hears each open and close.
 */
package com.zerobranch.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    public interface SwipeActionsListener {
        void onOpen(int direction, boolean isContinuous);

        void onClose();
    }

    /** The direction onOpen reports: the right-hand menu. */
    private static final int RIGHT = 2;

    private final int touchSlop;
    private boolean enabledSwipe = true;
    private boolean rightOpen;
    private boolean dragging;
    private float downX;
    private float downY;
    private float startTranslation;
    private SwipeActionsListener listener;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnabledSwipe(boolean enabled) {
        enabledSwipe = enabled;
        if (!enabled) close();
    }

    public void setOnActionsListener(SwipeActionsListener listener) {
        this.listener = listener;
    }

    public boolean isRightOpen() {
        return rightOpen;
    }

    public void close() {
        View row = row();
        if (row != null) row.animate().translationX(0).setDuration(200).start();
        if (rightOpen) {
            rightOpen = false;
            if (listener != null) listener.onClose();
        }
    }

    private View row() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    private int menuWidth() {
        return getChildAt(0).getWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabledSwipe || row() == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = row().getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View row = row();
        if (!enabledSwipe || row == null) return super.onTouchEvent(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startTranslation = row.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float x = startTranslation + ev.getX() - downX;
                // The row is held between minus the menu width and 0, so it only ever slides left.
                // The library's left-hand menu, opened by swiping right, has no counterpart here,
                // and onOpen never reports a direction other than RIGHT.
                row.setTranslationX(Math.max(-menuWidth(), Math.min(0, x)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (-row.getTranslationX() > menuWidth() / 2f) {
                    row.animate().translationX(-menuWidth()).setDuration(200).start();
                    if (!rightOpen) {
                        rightOpen = true;
                        if (listener != null) listener.onOpen(RIGHT, false);
                    }
                } else {
                    close();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }
}
