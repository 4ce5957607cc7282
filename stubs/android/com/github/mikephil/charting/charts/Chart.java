// Stand-in for MPAndroidChart's Chart: base view that keeps its data, draws it, its legend and marker plainly, and reports taps; see README
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chart's data, highlights and listeners, fits a content area around the legend, and
 * leaves drawing and hit testing to subclasses through drawData, getHighlightByTouchPoint,
 * getEntryForHighlight and collectLegend. Unlike MPAndroidChart, nothing animates, the description
 * is kept but never drawn, and touches only ever become taps that toggle a highlight.
 */
public abstract class Chart<T extends ChartData<? extends IDataSet<? extends Entry>>> extends ViewGroup {

    protected T mData;
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private IMarker marker;
    private boolean touchEnabled = true;
    private boolean highlightPerTap = true;
    private OnChartValueSelectedListener selectionListener;
    private OnChartGestureListener gestureListener;
    private Highlight[] highlighted;
    private float extraLeft, extraTop, extraRight, extraBottom;
    private float dragDecelerationFrictionCoef = 0.9f;
    private float downX, downY;

    /** The area the data is drawn in, worked out again before each draw and each tap. */
    protected final RectF contentRect = new RectF();
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    public void setData(T data) {
        mData = data;
        highlighted = null;
        invalidate();
    }

    public T getData() {
        return mData;
    }

    public void clear() {
        mData = null;
        highlighted = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarker(IMarker marker) {
        this.marker = marker;
    }

    public IMarker getMarker() {
        return marker;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        this.highlightPerTap = enabled;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
        this.selectionListener = l;
    }

    public void setOnChartGestureListener(OnChartGestureListener l) {
        this.gestureListener = l;
    }

    /** Extra space around the chart, in dp. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraLeft = left;
        extraTop = top;
        extraRight = right;
        extraBottom = bottom;
        invalidate();
    }

    /** Kept only: this stand-in has no fling. */
    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    /** This stand-in does not animate: the chart is drawn whole at once. */
    public void animateX(int durationMillis) {
        invalidate();
    }

    /** This stand-in does not animate: the chart is drawn whole at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    /** This stand-in does not animate: the chart is drawn whole at once. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        invalidate();
    }

    /** Sets the highlighted values (null clears them) without telling the listener. */
    public void highlightValues(Highlight[] highs) {
        highlighted = highs == null || highs.length == 0 ? null : highs;
        invalidate();
    }

    /** Highlights one value (null clears), telling the selection listener when asked to. */
    public void highlightValue(Highlight h, boolean callListener) {
        Entry e = h == null ? null : getEntryForHighlight(h);
        if (e == null) h = null;
        highlighted = h == null ? null : new Highlight[]{h};
        invalidate();
        if (callListener && selectionListener != null) {
            if (h == null) selectionListener.onNothingSelected();
            else selectionListener.onValueSelected(e, h);
        }
    }

    public Highlight[] getHighlighted() {
        return highlighted;
    }

    /** The value at a touch point, or null; content rect is current when this is called. */
    protected abstract Highlight getHighlightByTouchPoint(float x, float y);

    public abstract Entry getEntryForHighlight(Highlight h);

    /** Draws the data inside contentRect and sets each highlight's draw position. */
    protected abstract void drawData(Canvas canvas);

    protected abstract void collectLegend(List<String> labels, List<Integer> colors);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected float sp(float value) {
        return value * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Lays out no child views, unlike MPAndroidChart, whose Chart gives each child the chart's
     * full bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    private boolean hasData() {
        return mData != null && mData.getEntryCount() > 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!hasData()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(sp(12));
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        calcContentRect();
        drawData(canvas);
        drawLegend(canvas);
        if (marker != null && highlighted != null) {
            for (Highlight h : highlighted) {
                Entry e = getEntryForHighlight(h);
                if (e == null) continue;
                marker.refreshContent(e, h);
                marker.draw(canvas, h.getDrawX(), h.getDrawY());
            }
        }
    }

    private float legendTextSize() {
        return sp(11);
    }

    /** Whether the legend stands in a column at the side (else a row at the top or bottom). */
    private boolean legendInColumn() {
        return legend.getOrientation() == Legend.LegendOrientation.VERTICAL
                && legend.getHorizontalAlignment() != Legend.LegendHorizontalAlignment.CENTER;
    }

    private void calcContentRect() {
        contentRect.set(getPaddingLeft() + dp(extraLeft), getPaddingTop() + dp(extraTop),
                getWidth() - getPaddingRight() - dp(extraRight), getHeight() - getPaddingBottom() - dp(extraBottom));
        if (legend.isEnabled() && !legend.isDrawInsideEnabled()) {
            List<String> labels = new ArrayList<>();
            collectLegend(labels, new ArrayList<Integer>());
            if (!labels.isEmpty()) {
                textPaint.setTextSize(legendTextSize());
                if (legendInColumn()) {
                    float w = legendColumnWidth(labels);
                    if (legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) contentRect.left += w;
                    else contentRect.right -= w;
                } else {
                    float h = textPaint.getFontSpacing() + dp(legend.getYOffset()) * 2;
                    if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) contentRect.top += h;
                    else contentRect.bottom -= h;
                }
            }
        }
        viewPortHandler.getContentRect().set(contentRect);
    }

    private float legendColumnWidth(List<String> labels) {
        float max = 0;
        for (String s : labels) max = Math.max(max, textPaint.measureText(s));
        return max + dp(8) + dp(legend.getXEntrySpace()) + dp(legend.getXOffset()) * 2;
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled()) return;
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        collectLegend(labels, colors);
        if (labels.isEmpty()) return;
        textPaint.setTextSize(legendTextSize());
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(Color.BLACK);
        float form = dp(8);
        float line = textPaint.getFontSpacing() + dp(legend.getYEntrySpace());
        float x;
        float y;
        if (legendInColumn()) {
            float w = legendColumnWidth(labels);
            x = legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT
                    ? getPaddingLeft() + dp(legend.getXOffset())
                    : getWidth() - getPaddingRight() - w + dp(legend.getXOffset());
            float total = line * labels.size();
            if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) y = getPaddingTop() + dp(legend.getYOffset());
            else if (legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.CENTER) y = (getHeight() - total) / 2f;
            else y = getHeight() - getPaddingBottom() - total - dp(legend.getYOffset());
            for (int i = 0; i < labels.size(); i++) {
                drawLegendItem(canvas, x, y + i * line, form, labels.get(i), colors.get(i));
            }
        } else {
            y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                    ? getPaddingTop() + dp(legend.getYOffset())
                    : getHeight() - getPaddingBottom() - textPaint.getFontSpacing() - dp(legend.getYOffset());
            x = getPaddingLeft() + dp(legend.getXOffset());
            for (int i = 0; i < labels.size(); i++) {
                drawLegendItem(canvas, x, y, form, labels.get(i), colors.get(i));
                x += form + dp(4) + textPaint.measureText(labels.get(i)) + dp(legend.getXEntrySpace());
            }
        }
    }

    private void drawLegendItem(Canvas canvas, float x, float top, float form, String label, int color) {
        float mid = top + textPaint.getFontSpacing() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawRect(x, mid - form / 2f, x + form, mid + form / 2f, paint);
        canvas.drawText(label, x + form + dp(4), mid - (textPaint.ascent() + textPaint.descent()) / 2f, textPaint);
    }

    /**
     * Only a single tap within the touch slop is told apart: any other gesture ends as NONE.
     * MPAndroidChart also reports drags, flings, double taps and long presses to the gesture
     * listener.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !hasData()) return super.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                if (gestureListener != null) gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.NONE);
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                boolean tap = Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop;
                if (tap) {
                    if (gestureListener != null) gestureListener.onChartSingleTapped(event);
                    if (highlightPerTap) {
                        calcContentRect();
                        Highlight h = getHighlightByTouchPoint(event.getX(), event.getY());
                        boolean same = h != null && highlighted != null && highlighted.length == 1
                                && highlighted[0].getX() == h.getX() && highlighted[0].getDataSetIndex() == h.getDataSetIndex();
                        highlightValue(same ? null : h, true);
                    }
                    performClick();
                }
                if (gestureListener != null) gestureListener.onChartGestureEnd(event,
                        tap ? ChartTouchListener.ChartGesture.SINGLE_TAP : ChartTouchListener.ChartGesture.NONE);
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (gestureListener != null) gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.NONE);
                return true;
            default:
                return true;
        }
    }
}
