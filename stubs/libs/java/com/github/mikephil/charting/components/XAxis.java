/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; written from
 * the app's calls (a radar chart).  The x axis: one label per radar spoke.
 */
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
