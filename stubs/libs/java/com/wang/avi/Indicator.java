/*
 * Stand-in for AVLoadingIndicatorView's Indicator (com.wang.avi), which no registry serves; written
 * from the calls of the indicators in com.wang.avi.indicators. A Drawable that draws a subclass's
 * frame with one Paint and runs the subclass's animators while started; each animator update
 * redraws it.
 */
package com.wang.avi;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class Indicator extends Drawable implements Animatable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<ValueAnimator, ValueAnimator.AnimatorUpdateListener> updateListeners = new HashMap<>();
    private ArrayList<ValueAnimator> animators;

    protected Indicator() {
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
    }

    public abstract void draw(Canvas canvas, Paint paint);

    public abstract ArrayList<ValueAnimator> onCreateAnimators();

    /** The listener is attached when the animators start and dropped when they stop. */
    public void addUpdateListener(ValueAnimator animator, ValueAnimator.AnimatorUpdateListener listener) {
        updateListeners.put(animator, listener);
    }

    public void postInvalidate() {
        invalidateSelf();
    }

    public int getWidth() {
        return getBounds().width();
    }

    public int getHeight() {
        return getBounds().height();
    }

    public int centerX() {
        return getBounds().centerX();
    }

    public int centerY() {
        return getBounds().centerY();
    }

    /** Subclasses draw within the bounds, which the host sets from (0, 0). */
    @Override
    public void draw(Canvas canvas) {
        draw(canvas, paint);
    }

    @Override
    public void start() {
        if (animators == null) animators = onCreateAnimators();
        if (animators == null || isRunning()) return;
        for (ValueAnimator animator : animators) {
            ValueAnimator.AnimatorUpdateListener listener = updateListeners.get(animator);
            if (listener != null) animator.addUpdateListener(listener);
            animator.start();
        }
        invalidateSelf();
    }

    @Override
    public void stop() {
        if (animators == null) return;
        for (ValueAnimator animator : animators) {
            animator.removeAllUpdateListeners();
            animator.end();
        }
    }

    @Override
    public boolean isRunning() {
        if (animators == null) return false;
        for (ValueAnimator animator : animators) {
            if (animator.isStarted()) return true;
        }
        return false;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
