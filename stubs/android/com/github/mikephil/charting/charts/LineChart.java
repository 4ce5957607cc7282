// Stand-in for MPAndroidChart's LineChart: keeps its data and draws it plainly as lines; see README
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Plots each data set as a path over a value-to-pixel mapping that prepare() rebuilds before every
 * draw and every tap, then draws the highlights and picks the nearest entry on a tap. Unlike
 * MPAndroidChart, it draws no x-axis labels, though it keeps a text line free for them, and it
 * never draws the right axis.
 */
public class LineChart extends Chart<LineData> {

    private static final int Y_LABELS = 5;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;

    // The mapping from values to pixels, worked out by prepare().
    private float xMin, xMax, yMin, yMax;
    private float left, top, right, bottom;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Kept only: this stand-in does not drag. */
    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    /** Kept only: this stand-in does not zoom. */
    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    private String yLabel(float value) {
        return value == Math.round(value) ? String.valueOf(Math.round(value)) : String.format("%.1f", value);
    }

    private void prepare() {
        // A custom x minimum can only widen the range to the left, whereas MPAndroidChart starts
        // the axis at the set minimum even when that lies above the data. Custom maximums are
        // never read here.
        xMin = xAxis.isAxisMinCustom() ? Math.min(xAxis.getAxisMinimum(), mData.getXMin()) : mData.getXMin();
        xMax = mData.getXMax();
        if (xMax <= xMin) xMax = xMin + 1f;
        yMin = axisLeft.isAxisMinCustom() ? axisLeft.getAxisMinimum() : mData.getYMin();
        yMax = mData.getYMax();
        if (yMax <= yMin) yMax = yMin + 1f;
        yMax += (yMax - yMin) * 0.1f;

        textPaint.setTextSize(sp(10));
        left = contentRect.left + dp(6);
        right = contentRect.right - dp(6);
        top = contentRect.top + dp(8);
        bottom = contentRect.bottom - dp(4);
        if (axisLeft.isEnabled()) {
            left += Math.max(textPaint.measureText(yLabel(yMax)), textPaint.measureText(yLabel(yMin)))
                    + dp(axisLeft.getXOffset());
        }
        if (xAxis.isEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.TOP) top += textPaint.getFontSpacing();
            else bottom -= textPaint.getFontSpacing();
        }
    }

    private float px(float x) {
        return left + (x - xMin) / (xMax - xMin) * (right - left);
    }

    private float py(float y) {
        return bottom - (y - yMin) / (yMax - yMin) * (bottom - top);
    }

    @Override
    protected void drawData(Canvas canvas) {
        prepare();
        drawAxes(canvas);
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            if (set.getEntryCount() > 0) drawSet(canvas, set);
        }
        Highlight[] highs = getHighlighted();
        if (highs != null) {
            for (Highlight h : highs) drawHighlight(canvas, h);
        }
    }

    private void drawAxes(Canvas canvas) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        textPaint.setColor(Color.DKGRAY);
        if (axisLeft.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            // Always six evenly spaced raw values from yMin to yMax. For example, data from 0 to
            // 10 gives yMax 11 and labels 0, 2.2, 4.4, 6.6, 8.8 and 11, where MPAndroidChart would
            // round to tidy steps.
            for (int i = 0; i <= Y_LABELS; i++) {
                float value = yMin + (yMax - yMin) * i / Y_LABELS;
                float y = py(value);
                if (axisLeft.isDrawGridLinesEnabled()) {
                    paint.setColor(Color.LTGRAY);
                    canvas.drawLine(left, y, right, y, paint);
                }
                canvas.drawText(yLabel(value), left - dp(axisLeft.getXOffset()), y - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
            }
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (xAxis.isEnabled()) {
            float y = xAxis.getPosition() == XAxis.XAxisPosition.TOP ? top : bottom;
            paint.setColor(xAxis.getAxisLineColor());
            canvas.drawLine(left, y, right, y, paint);
        }
    }

    private void drawSet(Canvas canvas, ILineDataSet set) {
        Path path = new Path();
        int n = set.getEntryCount();
        Entry first = set.getEntryForIndex(0);
        path.moveTo(px(first.getX()), py(first.getY()));
        for (int i = 1; i < n; i++) {
            Entry prev = set.getEntryForIndex(i - 1);
            Entry e = set.getEntryForIndex(i);
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER || set.getMode() == LineDataSet.Mode.HORIZONTAL_BEZIER) {
                float midX = (px(prev.getX()) + px(e.getX())) / 2f;
                path.cubicTo(midX, py(prev.getY()), midX, py(e.getY()), px(e.getX()), py(e.getY()));
            } else if (set.getMode() == LineDataSet.Mode.STEPPED) {
                path.lineTo(px(e.getX()), py(prev.getY()));
                path.lineTo(px(e.getX()), py(e.getY()));
            } else {
                path.lineTo(px(e.getX()), py(e.getY()));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            Entry last = set.getEntryForIndex(n - 1);
            fill.lineTo(px(last.getX()), bottom);
            fill.lineTo(px(first.getX()), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(set.getColor());
        canvas.drawPath(path, paint);

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(set.getValueTextColor());
        textPaint.setTextSize(sp(set.getValueTextSize()));
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < n; i++) {
            Entry e = set.getEntryForIndex(i);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor(i));
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(4), paint);
                paint.setColor(Color.WHITE);
                canvas.drawCircle(px(e.getX()), py(e.getY()), dp(2), paint);
            }
            if (set.isDrawValuesEnabled()) {
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(e.getY(), e, mData.getDataSets().indexOf(set), viewPortHandler)
                        : yLabel(e.getY());
                canvas.drawText(text, px(e.getX()), py(e.getY()) - dp(6), textPaint);
            }
        }
    }

    private void drawHighlight(Canvas canvas, Highlight h) {
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        Entry e = getEntryForHighlight(h);
        if (set == null || e == null) return;
        float x = px(e.getX());
        float y = py(e.getY());
        h.setDraw(x, y);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(set.getHighLightColor());
        paint.setStrokeWidth(dp(set.getHighlightLineWidth()));
        canvas.drawLine(x, top, x, bottom, paint);
        if (set.isHorizontalHighlightIndicatorEnabled()) canvas.drawLine(left, y, right, y, paint);
    }

    /** The entry nearest in x to the touch, across all data sets. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        prepare();
        Highlight best = null;
        float bestDistance = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            ILineDataSet set = mData.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                // X distance counts a thousand times as much as y distance, so the nearest x wins
                // and y only settles ties between sets. There is no maximum distance, so every tap
                // picks an entry, where MPAndroidChart returns null beyond its max highlight
                // distance.
                float d = Math.abs(px(e.getX()) - x) * 1000f + Math.abs(py(e.getY()) - y);
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new Highlight(e.getX(), e.getY(), s);
                    best.setDraw(px(e.getX()), py(e.getY()));
                }
            }
        }
        return best;
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        if (mData == null) return null;
        ILineDataSet set = mData.getDataSetByIndex(h.getDataSetIndex());
        if (set == null) return null;
        Entry found = null;
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == h.getX()) {
                if (e.getY() == h.getY()) return e;
                if (found == null) found = e;
            }
        }
        return found;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        if (mData == null) return;
        for (ILineDataSet set : mData.getDataSets()) {
            if (set.getLabel() != null && !set.getLabel().isEmpty()) {
                labels.add(set.getLabel());
                colors.add(set.getColor());
            }
        }
    }
}
