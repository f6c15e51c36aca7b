/*
 * Stand-in for MaterialMenu (com.balysv.materialmenu), which no registry serves; written from the
 * app's calls. Draws three lines as a burger icon, or as a left arrow, in one colour, and morphs
 * from one to the other when animated.
 */
package com.balysv.materialmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class MaterialMenuDrawable extends Drawable implements MaterialMenu {

    public enum IconState {
        BURGER,
        ARROW
    }

    /** The line thickness, in dp. */
    public enum Stroke {
        REGULAR(3);

        final int dp;

        Stroke(int dp) {
            this.dp = dp;
        }
    }

    // Each line as x1, y1, x2, y2 in dp from the centre: burger first, then arrow.
    private static final float[][] BURGER = {{-10, -6, 10, -6}, {-10, 0, 10, 0}, {-10, 6, 10, 6}};
    private static final float[][] ARROW = {{-10, 0, -3, -7}, {-10, 0, 10, 0}, {-10, 0, -3, 7}};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int size;
    private float progress; // 0 burger, 1 arrow
    private ValueAnimator animator;

    public MaterialMenuDrawable(Context context, int color, Stroke stroke) {
        density = context.getResources().getDisplayMetrics().density;
        size = Math.round(40 * density);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setStrokeWidth(stroke.dp * density);
    }

    @Override
    public void animateIconState(IconState state) {
        float target = state == IconState.ARROW ? 1f : 0f;
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(progress, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                progress = (float) a.getAnimatedValue();
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        for (int i = 0; i < 3; i++) {
            float[] p = new float[4];
            for (int k = 0; k < 4; k++) p[k] = (BURGER[i][k] + (ARROW[i][k] - BURGER[i][k]) * progress) * density;
            canvas.drawLine(cx + p[0], cy + p[1], cx + p[2], cy + p[3], paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return size;
    }

    @Override
    public int getIntrinsicHeight() {
        return size;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
