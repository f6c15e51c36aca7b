/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; written from
 * the app's calls (a radar chart).  One polygon of a radar chart and how it is drawn.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class RadarDataSet {

    private final List<RadarEntry> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};
    private float lineWidth = 2.5f;
    private int fillColor = Color.rgb(140, 234, 255);
    private boolean drawFilled;
    private ValueFormatter valueFormatter;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<RadarEntry>() : entries;
        this.label = label;
    }

    public List<RadarEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) this.colors = colors.clone();
    }

    public int getColor() {
        return colors[0];
    }

    /** Line width in dp, kept between 0 and 10. */
    public void setLineWidth(float width) {
        // The width is kept in dp here; MPAndroidChart converts it to pixels when set, so its
        // getLineWidth returns pixels.
        lineWidth = Math.max(0f, Math.min(10f, width));
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setDrawFilled(boolean filled) {
        drawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        if (valueFormatter == null) valueFormatter = new ValueFormatter() {
        };
        return valueFormatter;
    }
}
