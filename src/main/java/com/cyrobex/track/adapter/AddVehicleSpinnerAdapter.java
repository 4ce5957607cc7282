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

import java.util.List;

/**
 * Spinner over a list of strings (types, manufacturers, models, years, fuel). The list is kept by
 * reference, so the owner may clear and refill it and then call notifyDataSetChanged. Position 0
 * is the placeholder and is drawn in the hint colour.
 */
public class AddVehicleSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

    private List<String> items;
    private Context context;

    public AddVehicleSpinnerAdapter(List<String> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = buildRow(position, convertView);
        // Only the closed spinner shows the down arrow.
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
        return textView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView textView = buildRow(position, convertView);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        textView.setBackgroundColor(context.getResources().getColor(R.color.white));
        return textView;
    }

    private TextView buildRow(int position, View convertView) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new FontTextView(context);
        int padding = (int) context.getResources().getDimension(R.dimen.activity_vertical_margin);
        textView.setPadding(padding, padding, padding, padding);
        textView.setTextSize(15f);
        textView.setGravity(Gravity.LEFT);
        textView.setText(items.get(position));
        if (position == 0) {
            textView.setTextColor(context.getResources().getColor(R.color.textHint));
        } else {
            textView.setTextColor(Color.BLACK);
        }
        return textView;
    }
}
