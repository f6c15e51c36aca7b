/*
 * Stand-in for MaterialBadgeTextView (com.matrixxun.starry.badgetextview), which no registry serves;
 * written from the app's calls. A TextView drawn as a round badge (a pill when wider) in its
 * background colour, showing a count; counts over 99 show as "99+".
 */
package com.matrixxun.starry.badgetextview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialBadgeTextView extends TextView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaterialBadgeTextView(Context context) {
        this(context, (AttributeSet) null);
    }

    /** A badge whose count is drawn at the given text size, in sp. */
    public MaterialBadgeTextView(Context context, int textSizeSp) {
        this(context, (AttributeSet) null);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
    }

    public MaterialBadgeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        badgePaint.setColor(Color.RED);
        setGravity(Gravity.CENTER);
        int pad = Math.round(3 * getResources().getDisplayMetrics().density);
        setPadding(pad, 0, pad, 0);
    }

    public void setBadgeCount(int count) {
        setText(count > 99 ? "99+" : String.valueOf(count));
    }

    /** The colour fills the badge shape rather than the view's whole rectangle. */
    @Override
    public void setBackgroundColor(int color) {
        badgePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // at least as wide as tall, so a single digit sits in a circle
        if (getMeasuredWidth() < getMeasuredHeight() && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            setMeasuredDimension(getMeasuredHeight(), getMeasuredHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, badgePaint);
        super.onDraw(canvas);
    }
}
