/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; written from
 * the app's calls. A radar chart drawn on a Canvas: one spoke per entry, web rings at the y axis's
 * label values, each data set as a polygon, and the axes' formatters for the labels. No touch
 * rotation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;

import java.util.List;

/**
 * This stub extends View directly, unlike MPAndroidChart, whose RadarChart derives from the
 * library's chart base classes that add touch handling, highlighting and animation.
 */
public class RadarChart extends View {

    /**
     * The description only keeps its enabled flag here and is never drawn, whereas MPAndroidChart
     * draws the description text in a corner of the chart while it is enabled.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis yAxis = new YAxis();
    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;

    public RadarChart(Context context) {
        this(context, null);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setColor(Color.rgb(122, 122, 122));
        webPaint.setStrokeWidth(dp(1f));
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(dp(10f));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(RadarData data) {
        this.data = data;
        invalidate();
    }

    public RadarData getData() {
        return data;
    }

    /** The stand-in has no rotation gesture, so the chart never turns. */
    public void setRotationEnabled(boolean enabled) {
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing at all, whereas MPAndroidChart draws its no-data
        // message in the middle of the chart.
        if (data == null) return;
        int spokes = data.getMaxEntryCount();
        if (spokes < 3) return;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(24f);
        if (radius <= 0) return;
        float min = yAxis.getAxisMinimum(data.getYMin());
        float max = yAxis.getAxisMaximum(data.getYMax());
        float range = max > min ? max - min : 1f;

        // web: the spokes, then one ring per y label
        for (int i = 0; i < spokes; i++) {
            canvas.drawLine(cx, cy, x(cx, radius, i, spokes), y(cy, radius, i, spokes), webPaint);
        }
        int rings = yAxis.getLabelCount();
        for (int r = 1; r < rings; r++) {
            float ringRadius = radius * r / (rings - 1);
            canvas.drawPath(polygon(cx, cy, spokes, ringRadius, null, 0f, 1f), webPaint);
        }
        if (yAxis.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            for (int r = 0; r < rings; r++) {
                float value = min + range * r / (rings - 1);
                String label = yAxis.getValueFormatter().getAxisLabel(value, yAxis);
                canvas.drawText(label, cx + dp(2f), cy - radius * r / (rings - 1), textPaint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
        if (xAxis.isEnabled()) {
            for (int i = 0; i < spokes; i++) {
                String label = xAxis.getValueFormatter().getAxisLabel(i, xAxis);
                float labelRadius = radius + dp(12f);
                canvas.drawText(label, x(cx, labelRadius, i, spokes),
                        y(cy, labelRadius, i, spokes) + textPaint.getTextSize() / 3f, textPaint);
            }
        }

        for (RadarDataSet set : data.getDataSets()) {
            Path path = polygon(cx, cy, spokes, radius, set.getEntries(), min, range);
            if (set.isDrawFilledEnabled()) {
                dataPaint.setStyle(Paint.Style.FILL);
                dataPaint.setColor(set.getFillColor());
                dataPaint.setAlpha(85);
                canvas.drawPath(path, dataPaint);
            }
            if (set.getLineWidth() > 0) {
                dataPaint.setStyle(Paint.Style.STROKE);
                dataPaint.setColor(set.getColor());
                dataPaint.setStrokeWidth(dp(set.getLineWidth()));
                canvas.drawPath(path, dataPaint);
            }
            List<RadarEntry> entries = set.getEntries();
            for (int i = 0; i < entries.size(); i++) {
                String label = set.getValueFormatter().getRadarLabel(entries.get(i));
                if (label == null || label.isEmpty()) continue;
                float r = radius * (entries.get(i).getValue() - min) / range;
                canvas.drawText(label, x(cx, r, i, spokes), y(cy, r, i, spokes) - dp(4f), textPaint);
            }
        }

        if (legend.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            float left = dp(4f);
            float bottom = getHeight() - dp(4f);
            float box = textPaint.getTextSize();
            for (RadarDataSet set : data.getDataSets()) {
                dataPaint.setStyle(Paint.Style.FILL);
                dataPaint.setColor(set.getColor());
                canvas.drawRect(left, bottom - box, left + box, bottom, dataPaint);
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, left + box * 1.5f, bottom, textPaint);
                left += box * 2.5f + textPaint.measureText(label);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }

    /** The closed polygon through each spoke: at the given radius, or at each entry's share of it. */
    private Path polygon(float cx, float cy, int spokes, float radius, List<RadarEntry> entries, float min, float range) {
        Path path = new Path();
        int count = entries == null ? spokes : entries.size();
        for (int i = 0; i < count; i++) {
            float r = entries == null ? radius : radius * (entries.get(i).getValue() - min) / range;
            if (i == 0) {
                path.moveTo(x(cx, r, i, spokes), y(cy, r, i, spokes));
            } else {
                path.lineTo(x(cx, r, i, spokes), y(cy, r, i, spokes));
            }
        }
        path.close();
        return path;
    }

    // Spoke 0 points straight up; the others follow clockwise.
    private static float x(float cx, float r, int i, int spokes) {
        return (float) (cx + r * Math.cos(Math.toRadians(-90 + 360.0 * i / spokes)));
    }

    private static float y(float cy, float r, int i, int spokes) {
        return (float) (cy + r * Math.sin(Math.toRadians(-90 + 360.0 * i / spokes)));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
