package com.cyrobex.track.views;

import android.content.Context;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.List;

/**
 * The bubble a line chart shows over a tapped point: "label: value unit" and, under it, the x
 * label of that point (the charts hide their x axis). Unit and label may be null.
 */
public class MyMarkerView extends MarkerView {

    private final TextView content;
    private final List<String> xLabels;
    private final String unit;
    private final String label;
    private final DecimalFormat format = new DecimalFormat("###,###,##0.##");

    public MyMarkerView(Context context, int layoutResource, List<String> xLabels, String unit, String label) {
        super(context, layoutResource);
        this.content = (TextView) findViewById(R.id.tvContent);
        this.xLabels = xLabels;
        this.unit = unit;
        this.label = label;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        content.setText(text(e));
        super.refreshContent(e, highlight);
    }

    String text(Entry e) {
        StringBuilder b = new StringBuilder();
        if (label != null && !label.isEmpty()) {
            b.append(label).append(": ");
        }
        b.append(format.format(e.getY()));
        if (unit != null && !unit.isEmpty()) {
            b.append(' ').append(unit);
        }
        int x = Math.round(e.getX());
        if (xLabels != null && x >= 0 && x < xLabels.size() && xLabels.get(x) != null) {
            b.append('\n').append(xLabels.get(x));
        }
        return b.toString();
    }

    /** Centred above the point. */
    @Override
    public MPPointF getOffset() {
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
