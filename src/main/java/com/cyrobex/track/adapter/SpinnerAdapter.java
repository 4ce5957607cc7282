/*
 * Adapter for dropdown and autocomplete lists of string items, where the type key decides how an
 * item turns into text. getView shows each item in a padded text row. The filter matches typed
 * text against a copy of the original items taken at construction and republishes the matches into
 * the adapter's own list. When nothing matches, it calls the data callback with the type and
 * leaves the shown list as it was.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnDataFound;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<Object> {

    /**
     * The same list passed to ArrayAdapter, which uses it as its backing store, so clear() and
     * add() in publishResults also change this list.
     */
    private List<Object> items;
    /**
     * Separate copy of the starting items; because clear() empties the backing list, filtering
     * must read this copy to still see every original item.
     */
    private List<Object> tempItems;
    /**
     * Replaced with a new list on every filter pass.
     */
    private List<Object> suggestions;
    private Context context;
    private String type;
    private OnDataFound onDataFound;

    public SpinnerAdapter(Context context, int resource, List<Object> objects, String type, OnDataFound onDataFound) {
        super(context, resource, objects);
        this.context = context;
        this.items = objects;
        this.tempItems = new ArrayList<>(objects);
        this.suggestions = new ArrayList<>();
        this.type = type;
        this.onDataFound = onDataFound;
    }

    /**
     * For the three known type keys the item is cast to String; an empty or unknown type yields
     * null, so the row shows no text.
     */
    private String setValue(int position) {
        String itemName = null;
        if (Utils.isNotEmpty(type)) {
            switch (type) {
                case "TAG_CLASS":
                    itemName = (String) items.get(position);
                    break;
                case "DROP_DOWN_FORM_LIST":
                case "DROP_DOWN_TAGS":
                    itemName = (String) items.get(position);
                    break;
            }
        }
        return itemName;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // Inflates a row only when no recycled view is given; the view with id tv_title must be a
        // FontTextView, or the cast fails.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.text_view, parent, false);
        }
        TextView lblName = (FontTextView) convertView.findViewById(R.id.tv_title);
        lblName.setTextSize(15f);
        lblName.setPadding(
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin),
                (int) context.getResources().getDimension(R.dimen.activity_vertical_margin)
        );
        lblName.setText(setValue(position));
        return convertView;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Only the two dropdown types convert a chosen item to text; for any other type,
            // including TAG_CLASS, the result is null.
            String itemValue = null;
            if (type.equals("DROP_DOWN_FORM_LIST")) {
                itemValue = ((String) resultValue);
            } else if (type.equals("DROP_DOWN_TAGS")) {
                itemValue = ((String) resultValue);
            }
            return itemValue;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter worker thread. A non-null constraint keeps items whose lowercased
            // text contains the lowercased constraint, so "Ab" matches "lab".
            suggestions = new ArrayList<>();
            if (constraint != null) {
                for (Object val : tempItems) {
                    String itemName = null;
                    if (type.equals("DROP_DOWN_FORM_LIST")) {
                        itemName = (String) val;
                    } else if (type.equals("DROP_DOWN_TAGS")) {
                        itemName = (String) val;
                    }
                    // Items of other types are skipped
                    if (itemName != null && itemName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(val);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                // With no constraint, the whole original copy is returned as is, which restores
                // every item once it is published.
                suggestions = tempItems;
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Results go back through clear() and add(), so the adapter's backing list ends up
            // holding exactly the matches.
            List<Object> filterList = (ArrayList<Object>) results.values;
            if (results.count > 0) {
                clear();
                for (Object object : filterList) {
                    add(object);
                    notifyDataSetChanged();
                }
            } else {
                // With zero matches, the previous list stays shown and only the callback learns
                // that type had no data.
                if (onDataFound != null) {
                    onDataFound.noData(type);
                }
            }
        }
    };
}
