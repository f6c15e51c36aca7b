/*
 * Ends the fade-out started by FadeOutClickListener: when the animation set finishes, it passes
 * the clicked item to the parent's adapter through flushExtras. Start and repeat events are
 * ignored.
 */
package com.zennotia.mobile.ui;

import android.view.animation.Animation;

public final class FadeOutEndListener implements Animation.AnimationListener {
    public final FadeOutClickListener parent;

    public FadeOutEndListener(FadeOutClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.parent.adapter.flushExtras(this.parent.item);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
