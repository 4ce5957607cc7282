/*
 * Shows a searchable checklist of KeyValue options in a dialog and reports the checked ones to an
 * OnMultipleKeys listener. The constructor clears each incoming item's selected flag and copies
 * the items into two lists that share the same objects. The adapter displays keyValues, which the
 * filter replaces, and the filter searches backUpKeyValues, the full set. onCreate then re-checks
 * the items whose keys appear in selectedKeys, builds the list and wires up search, reset and
 * done. Because both lists hold the same objects, a row checked while filtered stays checked when
 * the filter changes, and the done button reads the full list.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnMultipleKeys;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class MultipleValueDialog extends GenericDialog {
    /**
     * Kept so the anonymous listeners below can reach the dialog, where `this` would mean the
     * listener itself.
     */
    private MultipleValueDialog instance = this;
    private OnMultipleKeys onMultipleKeys;
    /**
     * Supplies the dialog title through getValue, and its getKey is handed back to the listener
     * with the result.
     */
    private KeyValue keyValue;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private View error_layout;
    private TextView error_message;
    private FontEditTextView et_search;
    private ListAdaptor listAdaptor;
    private List<KeyValue> keyValues;
    private List<KeyValue> backUpKeyValues;
    private List<String> selectedKeys;

    /**
     * The context is cast to BaseActivity, so any other context throws ClassCastException. The
     * lists are copied into new ArrayLists, but the KeyValue objects are not, so clearing their
     * selected flags changes the caller's items too.
     */
    public MultipleValueDialog(@NonNull Context context, List<KeyValue> keyValues, List<String> selectedKeys, OnMultipleKeys onMultipleKeys, KeyValue keyValue) {
        super(context);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.keyValues = new ArrayList<>();
        this.backUpKeyValues = new ArrayList<>();
        this.selectedKeys = new ArrayList<>();
        // Flags are cleared first so that only keys named in selectedKeys end up checked, whatever
        // state the items arrived with.
        if (keyValues != null && !keyValues.isEmpty()) {
            for (KeyValue key_value : keyValues) {
                key_value.setSelected(false);
            }
            this.keyValues.addAll(keyValues);
            backUpKeyValues.addAll(keyValues);
        }
        if (selectedKeys != null && !selectedKeys.isEmpty()) {
            this.selectedKeys.addAll(selectedKeys);
        }
        this.onMultipleKeys = onMultipleKeys;
        this.keyValue = keyValue;
    }

    /**
     * Makes the error area visible as well as setting its text, so callers need not show it
     * themselves.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_multiple_values);

        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        ImageView search = (ImageView) findViewById(R.id.search);
        ImageView reset = (ImageView) findViewById(R.id.reset);

        View headerLayout = findViewById(R.id.header_layout);
        ImageView by_home = (ImageView) findViewById(R.id.btnHome);
        ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setVisibility(View.VISIBLE);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        TextView tv_title = (TextView) findViewById(R.id.title);

        tv_title.setText(keyValue.getValue());
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        ProgressBar pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        pb_loader.setVisibility(View.GONE);

        ListView lv_list = (ListView) findViewById(R.id.lv_list);

        // Marks items whose key matches a selected key. With selectedKeys ["A","C"] and items
        // keyed A, B, C, items A and C are checked. The break means that if two items share key
        // "A", only the first is checked. Keys with no matching item are ignored.
        if (selectedKeys != null && !selectedKeys.isEmpty()) {
            if (!keyValues.isEmpty()) {
                for (String key : selectedKeys) {
                    for (KeyValue kv : keyValues) {
                        if (key.equals(kv.getKey())) {
                            kv.setSelected(true);
                            break;
                        }
                    }
                }
            }
        }
        // The adapter is created only in this branch. When there are no items, the search row
        // stays hidden and the no-data message is shown instead.
        if (keyValues != null && !keyValues.isEmpty()) {
            lv_list.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            lv_list.setAdapter(listAdaptor = new ListAdaptor());
            listAdaptor.notifyDataSetChanged();
            rl_search.setVisibility(View.VISIBLE);
        } else {
            lv_list.setVisibility(View.GONE);
            rl_search.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found)));

        }
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        by_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        if (application.getConfig().getUi().isBg()) {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // If no listener was given, tapping done does nothing and the dialog stays open.
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked items are gathered from backUpKeyValues in their original order, so
                // items hidden by the current search are still included. If nothing is checked, an
                // empty list is passed.
                if (onMultipleKeys != null) {
                    List<KeyValue> sources = new ArrayList<KeyValue>();
                    for (KeyValue key_value : backUpKeyValues) {
                        if (key_value.isSelected()) {
                            sources.add(key_value);
                        }
                    }
                    onMultipleKeys.multipleKeys(sources, keyValue.getKey());
                    dismiss();
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each change re-runs the filter, and the rows update later in publishResults. The
                // search icon shows while the text is empty and the reset icon otherwise.
                listAdaptor.getFilter().filter(s.toString());
                if ((s.length() == 0)) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full list and swaps the icons back.
                et_search.setText("");
                InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);

            }
        });
        et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                boolean handled = false;
                // Only the done action is consumed (returns true) and only hides the keyboard.
                // Other actions return false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });
    }


    /**
     * Every count and item lookup reads the outer keyValues field, so replacing that field in
     * publishResults and calling notifyDataSetChanged is enough to change the rows.
     */
    public class ListAdaptor extends BaseAdapter implements Filterable {
        /**
         * A scratch reference, overwritten on every getView call with the holder of the row being
         * bound.
         */
        InfoHolder holder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();


        public int getCount() {
            return keyValues.size();
        }

        public KeyValue getItem(int position) {
            return keyValues.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            final KeyValue item = getItem(position);

            // New rows are inflated once and their child views cached in the tag. Recycled rows
            // fetch the cached holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(
                        R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.container = (RelativeLayout) convertView
                        .findViewById(R.id.rl_container);
                holder.titleView = (FontTextView) convertView
                        .findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) convertView
                        .findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.titleView.setText(item.getValue());
            // The icon is set on every bind from the item's flag, so a recycled row never keeps
            // the previous item's checkbox state.
            if (item.isSelected()) {
                holder.selectedIcon.setImageDrawable(baseActivity
                        .getResources().getDrawable(
                                R.drawable.selected));
            } else {
                holder.selectedIcon.setImageDrawable(baseActivity
                        .getResources().getDrawable(
                                R.drawable.checkbox_unselector));
            }
            // The listener is attached again on each bind so it captures the item now shown in
            // this row. Toggling the flag and then notifying redraws the icon.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!item.isSelected()) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        private class ItemFilter extends Filter {
            /**
             * Android's Filter runs this off the UI thread and then delivers the result to
             * publishResults on the UI thread.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a lower-cased substring test on each item's value. "park" matches
                // both "City Park" and "Parking Lot". An empty constraint matches every item,
                // which restores the full list.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // The search always starts from the full backup rather than from the rows
                // currently shown. Deleting a character, as from "par" back to "pa", therefore
                // widens the results again.
                List<KeyValue> list = backUpKeyValues;

                int count = list.size();
                final ArrayList<KeyValue> nlist = new ArrayList<KeyValue>(count);

                KeyValue filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getValue().toLowerCase()
                            .contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Only the displayed list is replaced. backUpKeyValues and the items' selected
                // flags are left untouched.
                keyValues = (ArrayList<KeyValue>) results.values;
                notifyDataSetChanged();
                // An empty result shows the no-data message. Any match hides it again.
                if (keyValues.size() == 0) {
                    showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found)));

                } else {
                    error_layout.setVisibility(View.GONE);
                }

            }
        }

        class InfoHolder {
            RelativeLayout container;
            FontTextView titleView;
            ImageView selectedIcon;
        }
    }
}
