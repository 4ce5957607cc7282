/*
 * Spinner adapter over an ordered map that shows the map's values in insertion order. The keys are
 * copied into an array at construction, so a position resolves to a key and then to its value.
 * Position 0 is drawn in the hint color and every other position in black. Both the closed view
 * and the drop-down rows build a fresh FontTextView on each call rather than reusing convertView.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.views.FontTextView;

import java.util.LinkedHashMap;

public class MapSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private LinkedHashMap<String, String> mData = new LinkedHashMap<>();
    private String[] mKeys;
    private Context baseActivity;

    public MapSpinnerAdapter(LinkedHashMap<String, String> data, Context context) {
        mData = data;
        // LinkedHashMap iterates in insertion order, so index 0 is the first key that was put into
        // the map.
        mKeys = data.keySet().toArray(new String[data.size()]);
        baseActivity = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        String key = mKeys[position];
        String value = getItem(position).toString();
        TextView textView = new FontTextView(baseActivity);
        // The same dimension is used for all four sides of the padding.
        textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
        textView.setTextSize(15f);
        textView.setGravity(Gravity.LEFT);
        textView.setText(value);
        // The first entry is styled as a hint, setting it apart from the real choices below it.
        if (position == 0) {
            textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
            textView.setTextColor(Color.BLACK);
        }
        // Only the drop-down rows get a white background; the closed view is left with the default
        // background.
        textView.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        return textView;
    }

    @Override
    public Object getItem(int position) {
        // The value is looked up through the key array, so the position follows the key order
        // captured in the constructor.
        return mData.get(mKeys[position]);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        String key = mKeys[position];
        String value = getItem(position).toString();
        TextView textView = new FontTextView(baseActivity);
        textView.setGravity(Gravity.LEFT);
        textView.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
        textView.setTextSize(15f);
        // Puts the down-arrow drawable on the right of the closed spinner's text. Drop-down rows
        // are built without it.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
        textView.setText(value);
        if (position == 0) {
            textView.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
        } else {
            textView.setTextColor(Color.BLACK);
        }
        return textView;
    }
}
