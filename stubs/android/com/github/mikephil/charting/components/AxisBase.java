// Stand-in for MPAndroidChart's AxisBase: axis line colour, grid lines and minimum; see README
package com.github.mikephil.charting.components;

import android.graphics.Color;

public abstract class AxisBase extends ComponentBase {

    private int axisLineColor = Color.GRAY;
    private boolean drawGridLines = true;
    private boolean customAxisMin = false;
    private float axisMinimum = 0f;

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setAxisLineColor(int color) {
        this.axisLineColor = color;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public boolean isAxisMinCustom() {
        return customAxisMin;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMinimum(float min) {
        this.customAxisMin = true;
        this.axisMinimum = min;
    }

    /** This stand-in keeps no limit lines, so there is nothing to remove. */
    public void removeAllLimitLines() {
    }
}
