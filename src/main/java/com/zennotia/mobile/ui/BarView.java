/*
 * Draws one rounded rectangle over the view's full size, with a corner radius of half the height
 * so both ends are semicircles; e.g. a 200×20 view gets a radius of 10.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * The bar behind the percentage of a favourite-index card: a rounded orange bar across the view,
 * under the white percentage text.
 */
public class BarView extends View {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF bounds = new RectF();

    public BarView(Context context) {
        super(context);
        paint.setColor(Color.parseColor("#FF8A00"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // bounds is reset on every draw so the bar follows size changes, and bounds and paint are
        // reused so onDraw allocates nothing.
        bounds.set(0, 0, getWidth(), getHeight());
        float radius = getHeight() / 2f;
        canvas.drawRoundRect(bounds, radius, radius, paint);
    }
}
