/*
 * Draws lineCount rounded bars placed around a circle, each rotated to match its position, and
 * fades them in a staggered wave. j() builds one infinite alpha animator per bar, taking its
 * duration and start delays from createDelays(). The animators' listeners write lineAlphas, which
 * d() reads when it draws. createAlphas() refills lineAlphas in l(), and also in d() whenever the
 * array is empty.
 */
package com.wang.avi.indicators;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;

public class LineSpinFadeLoaderIndicator2 extends BallSpinFadeLoaderIndicator2 {

    public int lineCount = 12;
    /**
     * This line must stay after lineCount, because field initialisers run in textual order; if it
     * came first, lineCount would still be 0 and the array would be empty.
     */
    public int[] lineAlphas = createAlphas();

    @Override
    public void d(Canvas canvas, Paint paint) {
        if(lineAlphas.length==0) lineAlphas = createAlphas();
        float radius = g() / 14;
        for (int i = 0; i < lineCount; i++) {
            canvas.save();
            // The angle step is PI/6, matching the 30° turn below, so the bars close the circle
            // exactly only when lineCount is 12.
            Point point = calculatePoint(g(),
                    f(), g() / 2.8f - radius, Math.PI / 6 * i);
            canvas.translate(point.x, point.y);
            canvas.rotate(i * 30);
            paint.setAlpha(lineAlphas[i]);
            // The bar is 3×radius wide and sits off-centre vertically (from -r/2.5 to r/1.5), with
            // a corner radius of 13.
            canvas.drawRoundRect(
                    new RectF(-radius * 1.5f, -radius / 2.5f, radius * 1.5f, radius / 1.5f), 13, 13,
                    paint);
            canvas.restore();
        }
    }

    @Override
    public void l() {
        lineAlphas = createAlphas();
    }

    @Override
    public ArrayList<ValueAnimator> j() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        int[] delays = createDelays();
        for (int i = 0; i < lineCount; i++) {
            final int index = i;
            // The duration is the last bar's delay: 116 × 11 = 1276 ms when there are 12 lines.
            ValueAnimator alphaAnim = ValueAnimator.ofInt(204, 60);
            alphaAnim.setDuration(delays[lineCount - 1]);
            alphaAnim.setRepeatCount(ValueAnimator.INFINITE);
            alphaAnim.setStartDelay(delays[i]);
            a(alphaAnim, new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    lineAlphas[index] = (int) animator.getAnimatedValue();
                    k();
                }
            });

            animators.add(alphaAnim);
        }
        return animators;
    }

    public int[] createAlphas() {
        int[] alphas = new int[lineCount];
        Arrays.fill(alphas, 60);
        return alphas;
    }

    public int[] createDelays() {
        int[] delays = new int[lineCount];
        for (int i = 0; i < delays.length; i++) {
            // This equals 116·i, so bar 1 waits 116 ms and bar 11 waits 1276 ms.
            delays[i] = 120 * i - 4 * i;
        }
        return delays;
    }
}
