/*
 * Rocks a view by chaining short rotations, where each animation's end listener starts the next
 * one in the opposite direction. The public flags animating and cancelled are shared between the
 * chain, startFlip and cancel. A cancel takes effect only when the current rotation ends.
 */
package app.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import java.util.Random;

public class FlipAnimator {

    public boolean animating, cancelled;

    public void flipRandomly(final View view) {
        // The swing is one degree either side of upright, and the random boolean picks the
        // direction of the first swing.
        final Integer maxRotateAngle = 1;
        startFlip(view, new Random().nextBoolean(), maxRotateAngle);
    }

    public void startFlip(final View view, final boolean firstHalf, final Integer maxRotateAngle) {
        cancelled = false;
        // A chain that is already running is not restarted, and it sees the cleared flag at its
        // next step.
        if (animating) return;
        animateFlip(view, firstHalf, maxRotateAngle);
    }

    public void cancel() {
        cancelled = true;
        animating = false;
    }

    // Rocks the view back and forth until it is detached, hidden or cancelled
    public void animateFlip(final View view, final boolean firstHalf, final Integer maxRotateAngle) {
        if (view == null || view.getParent() == null || view.getVisibility() != View.VISIBLE || cancelled) {
            animating = false;
            if (view != null) view.clearAnimation();
            return;
        }
        final int rotateAngle = maxRotateAngle;
        float from = -rotateAngle;
        float to = rotateAngle;
        // With angle 1, firstHalf swings from -1 to 1 degrees and the other half from 1 to -1.
        if (!firstHalf) {
            from = to;
            to = -rotateAngle;
        }
        Animation rotation = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Keeping the end angle makes the next swing start where this one stopped, with no jump
        // back to upright.
        rotation.setFillAfter(true);
        rotation.setDuration(233L);
        rotation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                animateFlip(view, !firstHalf, maxRotateAngle);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
        animating = true;
        view.startAnimation(rotation);
    }
}
