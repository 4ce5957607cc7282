/*
 * Drop-down adapter for KeyValue items that displays each value and filters suggestions by a
 * case-insensitive substring of that value. tempItems is a copy of the starting items and is the
 * only list searched. Matches are written back into the adapter's own list through clear and add.
 * After each search, the OnNoSearchFound callback, if one is set, is told with the tag "FLAT"
 * whether nothing matched.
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
import com.cyrobex.track.api.listeners.OnNoSearchFound;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class FlatAdapter extends ArrayAdapter<KeyValue> {
    private List<KeyValue> items, tempItems, suggestions;
    private Context context;
    private OnNoSearchFound onNoSearchFound;

    public FlatAdapter(Context context, int resource, int textViewResourceId, List<KeyValue> objects, OnNoSearchFound onNoSearchFound) {
        super(context, resource, textViewResourceId, objects);
        this.context = context;
        this.items = objects;
        // ArrayAdapter keeps the passed list itself, so clear and add below change items too. This
        // copy keeps the originals available for later searches.
        this.tempItems = new ArrayList<>(items);
        this.suggestions = new ArrayList<>();
        this.onNoSearchFound = onNoSearchFound;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(
                    R.layout.place_item, parent, false);
        }
        // This reads items, which holds the current matches after a filter, so positions follow
        // the filtered contents.
        KeyValue model = items.get(position);
        if (model != null) {
            TextView lblName = (FontTextView) view.findViewById(R.id.tv_title);
            if (lblName != null)
                lblName.setText(model.getValue());
        }
        return view;
    }

    @Override
    @NonNull
    public Filter getFilter() {
        return nameFilter;
    }

    private Filter nameFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // The value is the text placed in the input when a suggestion is chosen.
            String str = ((KeyValue) resultValue).getValue();
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint returns empty results with count 0, which publishResults treats as
            // no match.
            if (constraint != null) {
                suggestions = new ArrayList<KeyValue>();
                for (KeyValue people : tempItems) {
                    if (people.getValue().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        suggestions.add(people);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            } else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            List<KeyValue> filterList = (ArrayList<KeyValue>) results.values;
            // When there is no match, the displayed list is left as it was and only the callback
            // is told.
            if (results.count > 0) {
                clear();
                for (KeyValue people : filterList) {
                    add(people);
                    notifyDataSetChanged();
                }
                if (onNoSearchFound != null) {
                    onNoSearchFound.noSearchFound(false, "FLAT");
                }
            } else {
                if (onNoSearchFound != null) {
                    onNoSearchFound.noSearchFound(true, "FLAT");
                }
            }
        }
    };
}
