/*
 * Draws twelve balls spaced evenly around a circle, each pulsing in size and opacity in a
 * staggered wave. onCreateAnimators() builds two infinite 2000 ms animators per ball that share a
 * start delay. Their listeners write into scales and alphas and call postInvalidate(). draw()
 * reads those two arrays on each pass to place, scale and tint each ball, so the arrays are the
 * only state linking animation and drawing.
 */
package com.wang.avi.indicators;

import com.wang.avi.Indicator;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

public class BallSpinFadeLoaderIndicator2 extends Indicator {
    /**
     * One entry per ball, 12 in all. Every index from 0 to 11 is read in draw() and written by
     * onCreateAnimators().
     */
    public float scales[];
    /**
     * Opacity per ball in the 0–255 range; starts at 255 and is swept down to 77 and back.
     */
    public int alphas[];

    {
        scales = new float[]{1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        alphas = new int[]{255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255};
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The orbit radius passed below is width/2 minus this ball radius, so an unscaled ball's
        // edge just touches the bounds; width 100 gives radius 10 and orbit 40.
        float radius = getWidth() / 10;
        for (int i = 0; i < 12; i++) {
            // save/restore keeps each ball's translate and scale from carrying over to the next
            // ball.
            canvas.save();
            // Each step is PI/6 (30°), so twelve balls close the circle; with y growing downward,
            // i = 3 (90°) sits straight below the centre.
            Point point = calculatePoint(getWidth(), getHeight(), getWidth() / 2 - radius, Math.PI / 6 * i);
            canvas.translate(point.x, point.y);
            canvas.scale(scales[i], scales[i]);
            paint.setAlpha(alphas[i]);
            canvas.drawCircle(0, 0, radius, paint);
            canvas.restore();
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        // The first nine balls start 120 ms apart and the last three 60 ms apart.
        int[] delays = new int[]{0, 120, 240, 360, 480, 600, 720, 840, 960, 1020, 1080, 1140};
        for (int i = 0; i < 12; i++) {
            final int index = i;
            // Shrinks to 40% and back within each 2000 ms cycle; the alpha animator below uses the
            // same duration and delay, so size and fade stay in step.
            ValueAnimator scaleAnim = ValueAnimator.ofFloat(1, 0.4f, 1);
            scaleAnim.setDuration(2000);
            scaleAnim.setRepeatCount(ValueAnimator.INFINITE);
            scaleAnim.setStartDelay(delays[i]);
            addUpdateListener(scaleAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    scales[index] = (float) animator.getAnimatedValue();
                    postInvalidate();
                }
            });

            ValueAnimator alphaAnim = ValueAnimator.ofInt(255, 77, 255);
            alphaAnim.setDuration(2000);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);
            addUpdateListener(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    alphas[index] = (int) animator.getAnimatedValue();
                    postInvalidate();
                }
            });

            // Two animators per ball, scale first and then alpha, giving 24 in the list.
            animators.add(scaleAnim);
            animators.add(alphaAnim);
        }
        return animators;
    }

    /**
     * Calculate the position of the child
     *
     * @param layoutWidth  The layout width
     * @param layoutHeight The layout height
     * @param radius       The radius of the ball rotation
     * @param delta        The angle in radians
     * @return x and y
     */
    public Point calculatePoint(int layoutWidth, int layoutHeight, float radius, double delta) {
        // The position is the layout centre plus (cos, sin) of delta times radius; a 100×100
        // layout with radius 40 and delta 0 gives (90, 50).
        float width = layoutWidth / 2;
        float height = layoutHeight / 2;
        float x = (float) (width + Math.cos(delta) * radius);
        float y = (float) (height + Math.sin(delta) * radius);
        return new Point(x, y);
    }

    public final class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
