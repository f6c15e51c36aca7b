/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry serves; written from
 * the app's calls (a radar chart).  A part of the chart that can be switched off.
 */
package com.github.mikephil.charting.components;

public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
