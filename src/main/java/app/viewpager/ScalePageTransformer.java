/*
 * Shrinks ViewPager2 pages as they move away from the centre. The scale is minScale at one page
 * away and beyond, and the pivot is set so each page shrinks toward the side of the centred page.
 */
package app.viewpager;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public class ScalePageTransformer implements ViewPager2.PageTransformer {

    public final float minScale;

    public ScalePageTransformer(float minScale) {
        this.minScale = minScale;
    }

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        // The vertical pivot is always the middle; only the horizontal pivot depends on position.
        page.setPivotY(page.getHeight() / 2f);
        page.setPivotX(pageWidth / 2f);

        if (position < -1) { // [-Infinity, -1)
            // This page is way off-screen to the left.
            page.setScaleX(minScale);
            page.setScaleY(minScale);
            page.setPivotX(pageWidth);
        } else if (position <= 1) { // [-1,1]

            if (position < 0) {
                // Linear from minScale at -1 to 1 at 0. With minScale 0.8, position -0.5 gives
                // 0.9, and the pivot sits at 0.75 of the width.
                float scaleFactor = (1 + position) * (1 - minScale) + minScale;
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth * (0.5f * (-position) + 0.5f));
            } else {
                // With minScale 0.8, position 0.5 gives 0.9 with the pivot at 0.25 of the width.
                // Position 0 lands here with full scale and a centred pivot.
                float scaleFactor = (1 - position) * (1 - minScale) + minScale;
                page.setScaleX(scaleFactor);
                page.setScaleY(scaleFactor);
                page.setPivotX(pageWidth * (0.5f * (1 - position)));
            }
        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setPivotX(0);
            // Matches the value the middle branch reaches at position 1, so pages do not jump when
            // crossing that bound.
            page.setScaleX(minScale);
            page.setScaleY(minScale);
        }
    }
}
