/*
 * Spinner adapter that shows a list of plain strings, the first in the hint colour and the rest in
 * black, and builds a fresh TextView for each closed and dropdown row. Whether items get a label
 * depends on the className given at construction.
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
import com.cyrobex.track.util.Utils;

import java.util.List;

public class ObjectTypeAdapter extends BaseAdapter implements SpinnerAdapter {
    private List<Object> objectList;
    private Context context;
    /**
     * Selects the labelling rule in setValue; only three key values produce any text.
     */
    private String className;

    public ObjectTypeAdapter(Context context, List<Object> objectList, String className) {
        this.objectList = objectList;
        this.context = context;
        this.className = className;
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public Object getItem(int i) {
        return objectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView title;
        title = new TextView(context);
        title.setGravity(Gravity.LEFT);
        title.setTextSize(16);
        title.setText(setValue(i));
        // Position 0 is the hint row and is always drawn in textHint.
        if (i == 0) {
            title.setTextColor(context.getResources().getColor(R.color.textHint));
        } else
            title.setTextColor(Color.BLACK);
        return title;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        TextView title;
        title = new TextView(context);
        // Dropdown rows get activity_vertical_margin padding, a text size one point smaller than
        // the closed view and a white background.
        title.setPadding((int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin), (int) context.getResources().getDimension(R.dimen.activity_vertical_margin));
        title.setTextSize(15);
        title.setGravity(Gravity.LEFT);
        title.setText(setValue(i));
        if (i == 0)
            title.setTextColor(context.getResources().getColor(R.color.textHint));
        else
            title.setTextColor(Color.BLACK);
        title.setBackgroundColor(context.getResources().getColor(R.color.white));
        return title;
    }

    /**
     * Returns the item at i cast to String when className is DROP_DOWN_FORM_LIST, DROP_DOWN_TAGS
     * or TAG_CLASS. For any other className it returns null and the row shows no text. The switch
     * is reached only when Utils.isNotEmpty accepts className.
     */
    private String setValue(int i) {
        if (Utils.isNotEmpty(className)) {
            switch (className) {
                case "DROP_DOWN_FORM_LIST":
                    return (String) objectList.get(i);
                case "DROP_DOWN_TAGS":
                    return (String) objectList.get(i);
                case "TAG_CLASS":
                    return (String) objectList.get(i);
            }
        }
        return null;
    }

}
