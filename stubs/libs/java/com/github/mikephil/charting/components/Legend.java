/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; written from
 * the app's calls (a radar chart).  The legend: when enabled, RadarChart draws each data
 * set's colour and label along the bottom.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
