/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; written from
 * the app's calls (a radar chart).  The data sets one radar chart draws.
 */
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class RadarData {

    private final List<RadarDataSet> dataSets;

    public RadarData(RadarDataSet... dataSets) {
        this.dataSets = Arrays.asList(dataSets);
    }

    public List<RadarDataSet> getDataSets() {
        return dataSets;
    }

    /** The most entries any set has: the number of spokes. */
    public int getMaxEntryCount() {
        int max = 0;
        for (RadarDataSet set : dataSets) max = Math.max(max, set.getEntries().size());
        return max;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (RadarDataSet set : dataSets) for (RadarEntry e : set.getEntries()) min = Math.min(min, e.getValue());
        // With no entries this stub gives 0, whereas MPAndroidChart's ChartData keeps its starting
        // Float.MAX_VALUE.
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (RadarDataSet set : dataSets) for (RadarEntry e : set.getEntries()) max = Math.max(max, e.getValue());
        return max == -Float.MAX_VALUE ? 0f : max;
    }
}
