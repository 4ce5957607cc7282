// Stand-in for MPAndroidChart's PieChart: keeps its data and draws it plainly as slices; see README
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

import java.util.List;

/**
 * Draws the one data set as slices starting from rotationAngle, moves highlighted slices outward
 * by the selection shift, then draws the hole, the value texts and the centre text, and maps taps
 * to slices. A highlight carries the slice index as its x, which isHighlighted, sliceCenter and
 * getEntryForHighlight all read back.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues = false;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private float holeRadius = 50f;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float transparentCircleRadius = 55f;
    private boolean drawCenterText = true;
    private CharSequence centerText = "";
    private float centerTextSize = 12f;
    private int centerTextColor = Color.BLACK;
    private float rotationAngle = 270f;
    private boolean rotationEnabled = true;
    private int entryLabelColor = Color.WHITE;
    private float entryLabelTextSize = 13f;
    private boolean drawEntryLabels = true;

    // Where the pie was last laid out, worked out by prepare().
    private float cx, cy, radius;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Values are drawn as each slice's percent of the total. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        this.holeRadius = percent;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /** In percent of the pie's radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setCenterText(CharSequence text) {
        this.centerText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /** In sp. */
    public void setCenterTextSize(float size) {
        this.centerTextSize = size;
    }

    public void setCenterTextColor(int color) {
        this.centerTextColor = color;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
    }

    /** Kept only: this stand-in does not rotate by touch. */
    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setEntryLabelColor(int color) {
        this.entryLabelColor = color;
    }

    /** In sp. */
    public void setEntryLabelTextSize(float size) {
        this.entryLabelTextSize = size;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    private void prepare() {
        IPieDataSet set = mData.getDataSet();
        cx = contentRect.centerX();
        cy = contentRect.centerY();
        radius = Math.min(contentRect.width(), contentRect.height()) / 2f - dp(set.getSelectionShift());
        if (radius < 1f) radius = 1f;
    }

    private boolean isHighlighted(int index) {
        Highlight[] highs = getHighlighted();
        if (highs == null) return false;
        for (Highlight h : highs) if ((int) h.getX() == index) return true;
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        prepare();
        IPieDataSet set = mData.getDataSet();
        float total = mData.getYValueSum();
        if (total <= 0f) return;
        float spaceAngle = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
        float start = rotationAngle;
        paint.setStyle(Paint.Style.FILL);
        RectF oval = new RectF();
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            float sweep = e.getY() / total * 360f;
            float mid = (float) Math.toRadians(start + sweep / 2f);
            float shift = isHighlighted(i) ? dp(set.getSelectionShift()) : 0f;
            float ox = cx + (float) Math.cos(mid) * shift;
            float oy = cy + (float) Math.sin(mid) * shift;
            oval.set(ox - radius, oy - radius, ox + radius, oy + radius);
            paint.setColor(set.getColor(i));
            float drawSweep = sweep > spaceAngle ? sweep - spaceAngle : sweep;
            if (drawSweep > 0) canvas.drawArc(oval, start + (sweep - drawSweep) / 2f, drawSweep, true, paint);
            start += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadius / 100f, paint);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadius / 100f, paint);
        }
        drawValues(canvas, set, total);
        // The centre text is split on newlines and drawn with one paint, so styled spans are
        // dropped and long lines do not wrap. MPAndroidChart lays it out with a StaticLayout,
        // which keeps spans and wraps.
        if (drawHole && drawCenterText && centerText.length() > 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setColor(centerTextColor);
            textPaint.setTextSize(sp(centerTextSize));
            String[] lines = centerText.toString().split("\n");
            float lineHeight = textPaint.getFontSpacing();
            float y = cy - lineHeight * (lines.length - 1) / 2f - (textPaint.ascent() + textPaint.descent()) / 2f;
            for (String line : lines) {
                canvas.drawText(line, cx, y, textPaint);
                y += lineHeight;
            }
        }
        Highlight[] highs = getHighlighted();
        if (highs != null) {
            for (Highlight h : highs) {
                float[] p = sliceCenter((int) h.getX(), total, radius);
                if (p != null) h.setDraw(p[0], p[1]);
            }
        }
    }

    /** The middle of slice index at the given distance from the centre, or null. */
    private float[] sliceCenter(int index, float total, float distance) {
        IPieDataSet set = mData.getDataSet();
        if (index < 0 || index >= set.getEntryCount()) return null;
        float start = rotationAngle;
        for (int i = 0; i < index; i++) start += set.getEntryForIndex(i).getY() / total * 360f;
        float mid = (float) Math.toRadians(start + set.getEntryForIndex(index).getY() / total * 180f);
        return new float[]{cx + (float) Math.cos(mid) * distance, cy + (float) Math.sin(mid) * distance};
    }

    private void drawValues(Canvas canvas, IPieDataSet set, float total) {
        float distance = drawHole ? radius * (1f + holeRadius / 100f) / 2f : radius * 0.65f;
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry e = set.getEntryForIndex(i);
            if (e.getY() <= 0f) continue;
            float[] p = sliceCenter(i, total, distance);
            float y = p[1];
            if (set.isDrawValuesEnabled()) {
                float value = usePercentValues ? e.getY() / total * 100f : e.getY();
                String text = set.getValueFormatter() != null
                        ? set.getValueFormatter().getFormattedValue(value, e, 0, viewPortHandler)
                        : String.format("%.1f", value) + (usePercentValues ? " %" : "");
                textPaint.setColor(set.getValueTextColor());
                textPaint.setTextSize(sp(set.getValueTextSize()));
                canvas.drawText(text, p[0], y, textPaint);
                y += textPaint.getFontSpacing();
            }
            if (drawEntryLabels && e.getLabel() != null) {
                textPaint.setColor(entryLabelColor);
                textPaint.setTextSize(sp(entryLabelTextSize));
                canvas.drawText(e.getLabel(), p[0], y, textPaint);
            }
        }
    }

    /** The slice under the touch, with x the slice's index; null off the ring. */
    @Override
    protected Highlight getHighlightByTouchPoint(float x, float y) {
        prepare();
        float total = mData.getYValueSum();
        if (total <= 0f) return null;
        float dx = x - cx;
        float dy = y - cy;
        double distance = Math.sqrt(dx * dx + dy * dy);
        if (distance > radius || (drawHole && distance < radius * holeRadius / 100f)) return null;
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx));
        angle = ((angle - rotationAngle) % 360f + 360f) % 360f;
        IPieDataSet set = mData.getDataSet();
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = set.getEntryForIndex(i).getY() / total * 360f;
            if (angle >= start && angle < start + sweep) return new Highlight(i, set.getEntryForIndex(i).getY(), 0);
            start += sweep;
        }
        return null;
    }

    @Override
    public Entry getEntryForHighlight(Highlight h) {
        if (mData == null) return null;
        IPieDataSet set = mData.getDataSet();
        int index = (int) h.getX();
        return index >= 0 && index < set.getEntryCount() ? set.getEntryForIndex(index) : null;
    }

    @Override
    protected void collectLegend(List<String> labels, List<Integer> colors) {
        if (mData == null) return;
        IPieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            String label = set.getEntryForIndex(i).getLabel();
            if (label != null && !label.isEmpty()) {
                labels.add(label);
                colors.add(set.getColor(i));
            }
        }
    }
}
