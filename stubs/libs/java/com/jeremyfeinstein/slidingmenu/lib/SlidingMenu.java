/*
 * Stand-in for SlidingMenu (com.jeremyfeinstein.slidingmenu.lib), which no registry serves; written
 * from the app's calls. The menu lies over the activity's window on the left (mode 0) or right
 * (mode 1) edge, behind a dimmed shade; a tap on the shade closes it. No edge swipe: both callers
 * pass touch mode 2 (none) and open it with toggle().
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final View shade;
    private final FrameLayout behind;
    private View menu;
    private int mode;
    private boolean showing;
    private OnOpenListener openListener;
    private OnCloseListener closeListener;

    public SlidingMenu(Context context) {
        super(context);
        shade = new View(context);
        shade.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showContent();
            }
        });
        addView(shade, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        behind = new FrameLayout(context);
        behind.setClickable(true);
        addView(behind, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setFadeDegree(0.33f);
        setVisibility(GONE);
    }

    /** Lays the menu over the activity's window; the slide style and overlay flag change nothing here. */
    public void attachToActivity(Activity activity, int slideStyle, boolean actionbarOverlay) {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, behind, false));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        menu = view;
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public View getMenu() {
        return menu;
    }

    /** 0: the menu sits on the left edge; 1: on the right. */
    public void setMode(int mode) {
        this.mode = mode;
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        // Mode 2, which is the library's LEFT_RIGHT with a second menu on the right, falls to the
        // left edge here, as any value other than 1 does.
        lp.gravity = mode == 1 ? Gravity.RIGHT : Gravity.LEFT;
        behind.setLayoutParams(lp);
    }

    /** No swipe opens this menu, so every touch mode acts as 2 (none), the one the callers pass. */
    public void setTouchModeAbove(int touchModeAbove) {
    }

    public void setBehindWidth(int width) {
        LayoutParams lp = (LayoutParams) behind.getLayoutParams();
        lp.width = width;
        behind.setLayoutParams(lp);
    }

    /** How dark the shade over the content gets while the menu is open, 0 to 1. */
    public void setFadeDegree(float degree) {
        shade.setBackgroundColor(Color.argb(Math.round(Math.max(0f, Math.min(1f, degree)) * 255), 0, 0, 0));
    }

    /** The background goes behind the menu, not over the whole window. */
    @Override
    public void setBackgroundResource(int resid) {
        behind.setBackgroundResource(resid);
    }

    public void setOnOpenListener(OnOpenListener listener) {
        openListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        closeListener = listener;
    }

    public boolean isMenuShowing() {
        return showing;
    }

    public void toggle() {
        if (showing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        if (showing) return;
        showing = true;
        setVisibility(VISIBLE);
        bringToFront();
        int width = behind.getLayoutParams().width > 0 ? behind.getLayoutParams().width : getWidth();
        behind.setTranslationX(mode == 1 ? width : -width);
        behind.animate().translationX(0).setDuration(250).start();
        if (openListener != null) openListener.onOpen();
    }

    public void showContent() {
        if (!showing) return;
        showing = false;
        // Closing drops the menu at once with no slide-out, and the close listener hears it
        // straight away. The library's showContent() animates the close by default.
        behind.animate().cancel();
        behind.setTranslationX(0);
        setVisibility(GONE);
        if (closeListener != null) closeListener.onClose();
    }
}
