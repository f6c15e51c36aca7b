/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; written from
 * the app's calls (a radar chart).  The chart's description; the app only switches it off,
 * and the stand-in has no text to draw.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
