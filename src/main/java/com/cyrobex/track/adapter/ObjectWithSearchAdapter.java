/*
 * Shows a searchable single-choice list of KeyValue items and reports the chosen item through
 * OnKeyValue. Two references are kept: keyValuesBackUp for the full list and keyValues for the one
 * on screen. The filter always searches the full list, replaces only the shown one, then reports
 * the match count through OnSearchList. Selection is stored on the KeyValue objects themselves,
 * and a selected row takes its text colour from the application's UI config.
 */
package com.cyrobex.track.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnKeyValue;
import com.cyrobex.track.api.listeners.OnSearchList;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObjectWithSearchAdapter extends BaseAdapter implements Filterable {
    private Activity context;
    private List<KeyValue> keyValues;
    /**
     * Starts as the same list object as keyValues; only publishResults makes the two differ.
     */
    private List<KeyValue> keyValuesBackUp;
    private OnKeyValue onKeyValue;
    /**
     * Only type 0 binds rows. With any other value, getView returns the inflated row with no text
     * and no click handler.
     */
    private int type;
    private OnSearchList onSearchList;
    class InfoHolder {
        FontTextView titleText;
        LinearLayout titleLayout;
    }
    /**
     * Working holder, reassigned on each getView call to the current row's holder.
     */
    InfoHolder infoHolder = new InfoHolder();
    private TrackApplication application;

    public ObjectWithSearchAdapter(Activity context, List<KeyValue> keyValues, OnKeyValue onKeyValue, int type, OnSearchList onSearchList) {
        this.context = context;
        this.keyValues = keyValues;
        this.keyValuesBackUp = keyValues;
        this.onKeyValue = onKeyValue;
        this.type = type;
        this.onSearchList = onSearchList;
        // The application config supplies the selected row's text colour in getView.
        this.application = (TrackApplication) context.getApplication();
    }

    @Override
    public int getCount() {
        return keyValues.size();
    }

    private ItemFilter mFilter = new ItemFilter();

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    @Override
    public Object getItem(int i) {
        return keyValues.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        KeyValue keyValue = null;
        if (type == 0) {
            keyValue = (KeyValue) getItem(position);
        }
        if (view == null) {
            LayoutInflater layoutInflater = context.getLayoutInflater();
            // With a null parent, the row root's XML layout parameters are not applied.
            view = layoutInflater.inflate(R.layout.place_item, null);
            infoHolder = new InfoHolder();
            infoHolder.titleText = (FontTextView) view.findViewById(R.id.tv_title);
            infoHolder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
            view.setTag(infoHolder);
        } else {
            infoHolder = (InfoHolder) view.getTag();
        }
        if (keyValue != null) {
            final KeyValue selectedItem = keyValue;
            infoHolder.titleText.setText(selectedItem.getValue());
            if (selectedItem.isSelected()) {
                // isBg picks the header background colour, and otherwise the slider colour. Both
                // are colour strings passed to Color.parseColor.
                if(application.getConfig().getUi().isBg())
                    infoHolder.titleText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
                else
                    infoHolder.titleText.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
                infoHolder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.textHint));
            } else {
                infoHolder.titleText.setTextColor(Color.BLACK);
                infoHolder.titleLayout.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The filtered list holds the same KeyValue objects as the backup, so these
                    // flag changes show up in the shown list as well.
                    Iterator<KeyValue> iterator = keyValuesBackUp.iterator();
                    // Every item in the full list is cleared, not just the shown ones, so only one
                    // item stays selected across searches.
                    while (iterator.hasNext()) {
                        KeyValue keyValue = iterator.next();
                        keyValue.setSelected(false);
                    }
                    selectedItem.setSelected(true);
                    if (onKeyValue != null) {
                        onKeyValue.getKeyValue(selectedItem);
                    }
                    // Redraws so the highlight moves to the clicked row.
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }

    /**
     * Resets both lists to the new one and drops any active filter. It does not call
     * notifyDataSetChanged.
     */
    public void updateList(List<KeyValue> keyValues) {
        this.keyValues = keyValues;
        this.keyValuesBackUp = keyValues;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on each value, and an empty constraint
            // matches every item. For example, with Paris, Lyon and Parma, the query "par" keeps
            // Paris and Parma, giving a count of 2.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // The full list is searched each time, so both narrowing and widening a query work.
            final List<KeyValue> list = keyValuesBackUp;
            int count = list.size();
            final ArrayList<KeyValue> nlist = new ArrayList<>(count);
            KeyValue filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i);
                if (filterableString.getValue().toLowerCase().contains(filterString)) {
                    nlist.add(filterableString);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The shown list becomes the new match list, while
            // keyValuesBackUp keeps the full set.
            keyValues = (ArrayList<KeyValue>) results.values;
            notifyDataSetChanged();
            if (onSearchList != null) {
                onSearchList.searchCount(keyValues.size());
            }
        }
    }
}
