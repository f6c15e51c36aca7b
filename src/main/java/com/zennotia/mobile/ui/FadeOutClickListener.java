/*
 * Fades and slides a search result's container out when it is clicked, then lets
 * FadeOutEndListener tell the adapter to drop the item. The holder, item and adapter are kept
 * together so the end callback can reach them through this listener.
 */
package com.zennotia.mobile.ui;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import model.SearchItem;

public final class FadeOutClickListener implements View.OnClickListener {
    public final SrchAdapter adapter;
    public final SrchAdapter.MoreHolder holder;
    public final SearchItem item;

    public FadeOutClickListener(
            SrchAdapter adapter
            , SrchAdapter.MoreHolder holder
            , SearchItem item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }


    @Override
    public void onClick(View view) {
        AlphaAnimation fade = new AlphaAnimation(0.8f, 0.0f);
        fade.setDuration(133);

        TranslateAnimation slide = new TranslateAnimation(
                0, 0,
                0, this.holder.container.getMeasuredHeight()
        );
        slide.setDuration(233);

        AnimationSet set = new AnimationSet(false);
        // Fill-after keeps the container transparent and shifted once the set finishes, so it does
        // not jump back into view.
        set.setFillAfter(true);
        set.addAnimation(fade);
        set.addAnimation(slide);
        set.setAnimationListener(new FadeOutEndListener(this));
        this.holder.container.startAnimation(set);
    }
}
