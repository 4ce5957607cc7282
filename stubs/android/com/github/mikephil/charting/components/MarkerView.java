// Stand-in for MPAndroidChart's MarkerView: a layout inflated into itself and drawn at the highlighted point; see README
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.lang.ref.WeakReference;

public class MarkerView extends RelativeLayout implements IMarker {

    private final MPPointF offset = new MPPointF();
    private WeakReference<Chart> chartRef;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        View inflated = LayoutInflater.from(context).inflate(layoutResource, this);
        inflated.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        measureAndLayout();
    }

    private void measureAndLayout() {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public MPPointF getOffset() {
        return offset;
    }

    public void setChartView(Chart chart) {
        this.chartRef = new WeakReference<>(chart);
    }

    public Chart getChartView() {
        return chartRef == null ? null : chartRef.get();
    }

    /** Keeps the marker inside the chart: it is shifted back where it would stick out. */
    @Override
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF o = getOffset();
        float x = o.x;
        float y = o.y;
        Chart chart = getChartView();
        float width = getWidth();
        float height = getHeight();
        if (posX + x < 0) {
            x = -posX;
        } else if (chart != null && posX + width + x > chart.getWidth()) {
            x = chart.getWidth() - posX - width;
        }
        if (posY + y < 0) {
            y = -posY;
        } else if (chart != null && posY + height + y > chart.getHeight()) {
            y = chart.getHeight() - posY - height;
        }
        // Builds a new point on every call, where MPAndroidChart's MarkerView fills and returns
        // one reused instance.
        return new MPPointF(x, y);
    }

    /** Subclasses fill their views here and then call super, which lays the marker out again. */
    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        measureAndLayout();
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF o = getOffsetForDrawingAtPoint(posX, posY);
        int saveId = canvas.save();
        canvas.translate(posX + o.x, posY + o.y);
        draw(canvas);
        canvas.restoreToCount(saveId);
    }
}
