/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; written from
 * the app's calls (a radar chart).  The y axis: the value scale of the radar webs.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
