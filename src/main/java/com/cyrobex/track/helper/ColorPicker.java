/*
 * Builds a six-column GridView whose adapter turns a fixed table of hex strings into round
 * swatches with a thin grey ring. Swatch size, spacing and padding are given in dp and converted
 * to pixels with the screen density. The host attaches the item click listener and reads the
 * picked colour through the adapter's getItem.
 */
package com.cyrobex.track.helper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * A grid of colour swatches for picking an asset colour; each item is the colour as an Integer
 * (opaque), and the host sets the item click listener.
 */
public class ColorPicker {
    /**
     * 24 entries, which fill four full rows of six columns; each must be a string that
     * Color.parseColor accepts, or getItem and getView throw for that position.
     */
    private static final String[] COLORS = {
            "#F44336", "#E91E63", "#9C27B0", "#673AB7", "#3F51B5", "#2196F3",
            "#03A9F4", "#00BCD4", "#009688", "#4CAF50", "#8BC34A", "#CDDC39",
            "#FFEB3B", "#FFC107", "#FF9800", "#FF5722", "#795548", "#9E9E9E",
            "#607D8B", "#000000", "#B71C1C", "#1A237E", "#1B5E20", "#E65100"};

    public static View getColorPicker(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        // Pixel sizes are dp times density, truncated: at density 2.0 a swatch is 96 px, spacing
        // is 16 px and padding is 32 px on each side.
        final int size = (int) (48 * density);
        int spacing = (int) (8 * density);
        GridView gridView = new GridView(context);
        gridView.setNumColumns(6);
        gridView.setColumnWidth(size);
        // Each column stays size pixels wide and any leftover width goes into the gaps between
        // columns.
        gridView.setStretchMode(GridView.STRETCH_SPACING_UNIFORM);
        gridView.setHorizontalSpacing(spacing);
        gridView.setVerticalSpacing(spacing);
        gridView.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing * 2);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return COLORS.length;
            }

            @Override
            public Object getItem(int position) {
                // Parsed on every call and boxed, so getView can cast the result straight back to
                // Integer.
                return Color.parseColor(COLORS[position]);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled view gets a new drawable each time, so a previous position's colour
                // never remains.
                View view = convertView != null ? convertView : new View(parent.getContext());
                view.setLayoutParams(new AbsListView.LayoutParams(size, size));
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor((Integer) getItem(position));
                // One dp of ring width, truncated to whole pixels: at density 2.625 it is 2 px.
                circle.setStroke((int) density, Color.LTGRAY);
                view.setBackground(circle);
                return view;
            }
        });
        return gridView;
    }
}
