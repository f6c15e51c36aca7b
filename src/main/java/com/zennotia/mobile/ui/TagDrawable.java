/*
 * Draws a filled orange tag shape, a trapezoid whose top edge is 89dp wide, bottom edge 84dp wide
 * and height 30dp, so the right side slants inward. The path and paint are built once in the
 * constructor, and draw just fills that path. Alpha and color filter go straight to the shared
 * paint.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TagDrawable extends Drawable {
    public final Logger log = LoggerFactory.getLogger(TagDrawable.class);
    public Paint mPaint;
    public Path mPath;

    public TagDrawable(Context ctx) {
        // Sizes are turned into pixels once, so the path keeps these values and is not rebuilt
        // from the drawable's bounds.
        float topWidth = AndroidUtils.dpToPxSize(ctx, 89);
        float bottomWidth = AndroidUtils.dpToPxSize(ctx, 84);
        float height = AndroidUtils.dpToPxSize(ctx, 30);

        mPath = new Path();
        mPath.moveTo(0,0); //起始點
        mPath.lineTo(topWidth, 0);
        // Going from the top-right corner to a bottom x that is 5dp smaller makes the slanted
        // right edge.
        mPath.lineTo(bottomWidth, height);
        mPath.lineTo(0, height);
        mPath.lineTo(0,0);

        //style
        mPaint = new Paint();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.parseColor("#FF9F00"));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        mPaint.setColorFilter(filter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the shape leaves part of its area empty and its alpha
        // can change.
        return android.graphics.PixelFormat.TRANSLUCENT;
    }
}
