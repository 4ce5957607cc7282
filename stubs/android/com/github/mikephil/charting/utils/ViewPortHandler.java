// Stand-in for MPAndroidChart's ViewPortHandler: the chart's content area, as handed to value formatters; see README
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {

    private final RectF contentRect = new RectF();

    public RectF getContentRect() {
        return contentRect;
    }
}
