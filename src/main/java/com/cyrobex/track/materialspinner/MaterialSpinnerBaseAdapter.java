package com.cyrobex.track.materialspinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the dropdown adapters, as in the MaterialSpinner library MaterialSpinnerAdapter was
 * copied from. The subclass lists its items without the selected one, so getItem(position) and
 * getCount() describe the dropdown while get(index) and getItems() describe the whole list.
 */
public abstract class MaterialSpinnerBaseAdapter<T> extends BaseAdapter {

    private final Context context;

    public MaterialSpinnerBaseAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(getItemText(position));
        return convertView;
    }

    public String getItemText(int position) {
        return String.valueOf(getItem(position));
    }

    /**
     * Index in the whole list (getItems) of the item shown as chosen. No spinner in the app marks a
     * choice, so it is the first.
     */
    public int getSelectedIndex() {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public abstract T getItem(int position);

    @Override
    public abstract int getCount();

    public abstract T get(int position);

    public abstract List<T> getItems();
}
