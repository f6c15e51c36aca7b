/*
 * Stand-in for BannerViewPager (com.zhpan.bannerview), which no registry serves; written from the
 * app's calls. A ViewPager2 of the adapter's pages that turns to the next page every 3 seconds
 * (back to the first after the last) while its lifecycle is resumed, with a row of dots showing
 * the current page unless the indicator is hidden.
 */
package com.zhpan.bannerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.viewpager2.widget.ViewPager2;

import java.util.List;

public class BannerViewPager<T> extends FrameLayout implements DefaultLifecycleObserver {

    private static final long INTERVAL_MS = 3000;

    private final ViewPager2 viewPager;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseBannerAdapter<T> adapter;
    private boolean indicatorVisible = true;
    private boolean looping;

    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            int count = adapter == null ? 0 : adapter.getItemCount();
            if (count > 1) {
                // From the last page this jumps back to the first without a slide, because smooth
                // scrolling is used only when next is not 0. The library's endless loop keeps
                // sliding forward instead.
                int next = (viewPager.getCurrentItem() + 1) % count;
                viewPager.setCurrentItem(next, next != 0);
            }
            postDelayed(this, INTERVAL_MS);
        }
    };

    public BannerViewPager(Context context) {
        this(context, null);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
    }

    /** ViewPager2's ORIENTATION_HORIZONTAL (0) or ORIENTATION_VERTICAL (1). */
    public BannerViewPager<T> setOrientation(int orientation) {
        viewPager.setOrientation(orientation);
        return this;
    }

    /** VISIBLE shows the page dots; GONE or INVISIBLE hides them. */
    public BannerViewPager<T> setIndicatorVisibility(int visibility) {
        indicatorVisible = visibility == VISIBLE;
        invalidate();
        return this;
    }

    /** Pages turn only while this lifecycle is resumed. */
    public BannerViewPager<T> setLifecycleRegistry(Lifecycle lifecycle) {
        lifecycle.addObserver(this);
        return this;
    }

    public BannerViewPager<T> setAdapter(BaseBannerAdapter<T> adapter) {
        this.adapter = adapter;
        return this;
    }

    /** Shows the items from the first page on. */
    public void create(List<T> items) {
        if (adapter == null) throw new IllegalStateException("You must set adapter for BannerViewPager");
        adapter.setData(items);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0, false);
        startLoop();
        invalidate();
    }

    @Override
    public void onResume(@NonNull LifecycleOwner owner) {
        startLoop();
    }

    @Override
    public void onPause(@NonNull LifecycleOwner owner) {
        stopLoop();
    }

    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        stopLoop();
        owner.getLifecycle().removeObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopLoop();
        super.onDetachedFromWindow();
    }

    private void startLoop() {
        if (looping || adapter == null || adapter.getItemCount() < 2) return;
        looping = true;
        postDelayed(turnPage, INTERVAL_MS);
    }

    private void stopLoop() {
        looping = false;
        removeCallbacks(turnPage);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = adapter == null ? 0 : adapter.getItemCount();
        if (!indicatorVisible || count < 2) return;
        float radius = 3f * getResources().getDisplayMetrics().density;
        float gap = radius * 4f;
        float x = (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() - radius * 3f;
        for (int i = 0; i < count; i++) {
            dotPaint.setColor(i == viewPager.getCurrentItem() ? Color.WHITE : Color.argb(128, 255, 255, 255));
            canvas.drawCircle(x + i * gap, y, radius, dotPaint);
        }
    }
}
