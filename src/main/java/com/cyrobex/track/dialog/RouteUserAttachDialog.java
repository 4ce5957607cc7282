/*
 * Lists the users that can be linked to a route, or to one stoppage on that route when a stoppage
 * id is given, and lets the user tick or untick them and submit the changes. onCreate wires the
 * views and starts a load through process (type 0 for the route, 2 for the stoppage), and
 * onResponse fills the shared keyValues and backUpKeyValues lists from the result. Each tap in the
 * list flips a KeyValue's selected flag and records its key in addIds or removeIds. The done icon
 * turns those lists into a RouteUserAttach request sent with type 1 or 3. The search box filters
 * the visible list through ListAdaptor's ItemFilter, which reads from the full backup list.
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
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.request.RouteUserAttach;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own APICallBack: the int type given to process comes back in onResponse and selects
 * how the result is handled.
 */
public class RouteUserAttachDialog extends GenericDialog implements APICallBack {

    private BaseActivity baseActivity;
    private TrackApplication application;
    /**
     * Lets the anonymous listeners and API calls refer to the dialog; onResponse sets it to null
     * after dismissing on a successful submit.
     */
    private RouteUserAttachDialog instance = this;
    private RelativeLayout rl_search;
    private FontEditTextView et_search;
    private OnSuccess onSuccess;
    /**
     * keyValues is what the adapter shows and is replaced by each filter pass, while
     * backUpKeyValues keeps the full loaded list. Both hold the same KeyValue objects, so a
     * selection made while filtered is still set when the filter is cleared.
     */
    private List<KeyValue> keyValues;
    private List<KeyValue> backUpKeyValues;
    private ListAdaptor listAdaptor;
    private View error_layout;
    private TextView error_message;
    private ProgressBar pb_loader;
    private ImageView iv_done;
    private String route_id;
    /**
     * Keys to attach and detach in the next submit; each tap adds the key to one list and removes
     * one occurrence of it from the other.
     */
    private List<String> addIds = new ArrayList<>();
    private List<String> removeIds = new ArrayList<>();
    private RouteUserAttach routeUserAttach;
    /**
     * Non-null switches every request to the stoppage variants (types 2 and 3); null uses the
     * route variants (0 and 1).
     */
    private String stoppage_id;

    public RouteUserAttachDialog(@NonNull Context context, String route_id, OnSuccess onSuccess, String stoppage_id) {
        super(context);
        // Window features must be requested before content is set, so this runs here, ahead of the
        // setContentView in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The context must be a BaseActivity; any other context fails this cast with a
        // ClassCastException.
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        keyValues = new ArrayList<>();
        backUpKeyValues = new ArrayList<>();
        this.onSuccess = onSuccess;
        this.route_id = route_id;
        this.stoppage_id = stoppage_id;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_multiple_values);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        rl_search = findViewById(R.id.rl_search);
        et_search = findViewById(R.id.et_search);
        ImageView search = findViewById(R.id.search);
        ImageView reset = findViewById(R.id.reset);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        iv_done = findViewById(R.id.iv_done);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = findViewById(R.id.title);
        title.setText("Manage User");
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = findViewById(R.id.pb_loader);
        ListView lv_list = findViewById(R.id.lv_list);
        listAdaptor = new ListAdaptor();
        lv_list.setAdapter(listAdaptor);
        listAdaptor.notifyDataSetChanged();
        // Stays hidden until a load returns at least one user, so an empty result offers nothing
        // to submit.
        iv_done.setVisibility(View.GONE);
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        if (application.getConfig().getUi().isBg()) {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onResponse puts every already-selected key into addIds, so this check passes
                // whenever the loaded list had a selected user, even with no taps.
                if (!addIds.isEmpty() || !removeIds.isEmpty()) {
                    routeUserAttach = new RouteUserAttach();
                    routeUserAttach.setRouteId(route_id);
                    if (addIds != null && !addIds.isEmpty()) {
                        routeUserAttach.setAdd(addIds);
                    }
                    if (removeIds != null && !removeIds.isEmpty()) {
                        routeUserAttach.setRemove(removeIds);
                    }
                    // The blocking progress shown here is closed in onResponse by
                    // Utils.hideProgress.
                    Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                    // The stoppage id goes into the request only for the stoppage variant; type 3
                    // calls routeUserStopAttach and type 1 calls routeUserAttach.
                    if (stoppage_id != null) {
                        routeUserAttach.setStoppageId(stoppage_id);
                        process(3);
                    } else {
                        process(1);
                    }
                }
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Every keystroke reruns the filter over the full backup list; an empty string
                // matches every item, so clearing the box restores the whole list.
                RouteUserAttachDialog.this.listAdaptor.getFilter().filter(charSequence.toString());
                if (charSequence.length() == 0) {
                    // Only one of the two icons shows at a time: search while the box is empty,
                    // reset once it has text.
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which refilters to the full list and
                // swaps the icons back.
                et_search.setText("");
                InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
            }
        });
        et_search.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    // Returning true consumes the Done action, so it only hides the keyboard.
                    return true;
                }
                return false;
            }
        });
        // Initial load; its result arrives in onResponse under the same type.
        if (stoppage_id != null) {
            process(2);
        } else {
            process(0);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int type) {
        // The inline loader (used by loads) and the blocking progress (used by submits) are both
        // hidden on every response, whichever one was shown.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        // Work continues only when Utils.handleResponse accepts the response; otherwise the lists
        // and selection stay as they were.
        if (Utils.handleResponse(this, apiError, response, baseActivity, type)) {
            switch (type) {
                case 0:
                case 2:
                    KeyValueResponse keyValueResponse = (KeyValueResponse) response;
                    // Both lists are cleared and refilled with the same KeyValue objects, so
                    // keyValues becomes a full list again even if a filter had replaced it.
                    keyValues.clear();
                    backUpKeyValues.clear();
                    keyValues.addAll(keyValueResponse.getData());
                    backUpKeyValues.addAll(keyValueResponse.getData());
                    if (keyValues.isEmpty()) {
                        rl_search.setVisibility(View.GONE);
                        iv_done.setVisibility(View.GONE);
                        // The server's empty message is preferred; the localized no_user_found
                        // text is used only when that message is empty.
                        String empty_message = response.getEd();
                        if (!Utils.isNotEmpty(empty_message)) {
                            empty_message = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_user_found));
                        }
                        showError(empty_message);
                    } else {
                        iv_done.setVisibility(View.VISIBLE);
                        rl_search.setVisibility(View.VISIBLE);
                    }
                    // Keys the server already marks selected are recorded as adds, so a submit
                    // repeats them alongside any taps. For example, with users A (selected) and B
                    // loaded, tapping B gives addIds [A, B].
                    for (KeyValue list1 : keyValues) {
                        if (list1.isSelected()) {
                            addIds.add(list1.getKey());
                        }
                    }
                    listAdaptor.notifyDataSetChanged();
                    break;
                case 1:
                case 3:
                    if (response != null) {
                        // On a successful submit the caller's callback runs first. The dialog is
                        // then closed and instance cleared, so a later response skips the dismiss.
                        onSuccess.success();
                        if (instance != null && instance.isShowing()) {
                            instance.dismiss();
                            instance = null;
                            break;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int type) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int type) {
        // Types 0 and 2 are loads and show the inline loader. Types 1 and 3 are submits that rely
        // on the progress shown by the done handler and on routeUserAttach being built there, so
        // they must not run before it.
        switch (type) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().manageUsers(instance, application.getCurrentUser(), route_id, type);
                break;
            case 2:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().manageUserStoppageList(instance, application.getCurrentUser(), route_id, stoppage_id, type);
                break;
            case 1:
                TrackAPIManager.getInstance().routeUserAttach(instance, routeUserAttach, application.getCurrentUser(), type);
                break;
            case 3:
                TrackAPIManager.getInstance().routeUserStopAttach(instance, routeUserAttach, application.getCurrentUser(), type);
                break;
        }
    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Only shows the error; publishResults hides it again when a filter finds items.
     */
    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    /**
     * Reads the dialog's keyValues field on each call, so a filter that reassigns the field
     * changes what getCount and getView see after notifyDataSetChanged.
     */
    public class ListAdaptor extends BaseAdapter implements Filterable {
        /**
         * Overwritten on every getView to hold the holder of the row being bound.
         */
        ListAdaptor.InfoHolder holder = new ListAdaptor.InfoHolder();
        private ListAdaptor.ItemFilter mFilter = new ListAdaptor.ItemFilter();

        @Override
        public KeyValue getItem(int position) {
            return keyValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids change when filtering reorders or drops
            // items.
            return position;
        }

        @Override
        public int getCount() {
            return keyValues.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final KeyValue item = getItem(position);
            if (convertView == null) {
                // Rows are inflated once with their views cached in the tag; recycled rows reuse
                // the cached holder.
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new ListAdaptor.InfoHolder();
                holder.container = convertView.findViewById(R.id.rl_container);
                holder.title = convertView.findViewById(R.id.tv_title);
                holder.selected = convertView.findViewById(R.id.iv_selected);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            // Every bind resets the text, the checkbox image and the click listener, since a
            // recycled row may have shown another item.
            holder.title.setText(item.getValue());
            if (item.isSelected()) {
                holder.selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
            } else {
                holder.selected.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // For example, tapping an unselected item with key "7" adds "7" to addIds and
                    // removes one "7" from removeIds; tapping it again reverses this.
                    // notifyDataSetChanged then redraws the checkbox image.
                    if (!item.isSelected()) {
                        item.setSelected(true);
                        addIds.add(item.getKey());
                        removeIds.remove(item.getKey());
                    } else {
                        item.setSelected(false);
                        removeIds.add(item.getKey());
                        addIds.remove(item.getKey());
                    }
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class InfoHolder {
            FontTextView title;
            ImageView selected;
            RelativeLayout container;
        }

        private class ItemFilter extends Filter {
            /**
             * Runs off the UI thread, so it only reads the backup list and builds a new list
             * rather than changing the shown one.
             */
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching is a case-insensitive substring test on each item's display value; for
                // example, "gate" keeps "North Gate" and drops "Depot".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                final List<KeyValue> list = backUpKeyValues;

                int count = list.size();
                final ArrayList<KeyValue> nlist = new ArrayList<KeyValue>(count);

                for (int i = 0; i < count; i++) {
                    KeyValue filterableString = list.get(i);
                    if (filterableString.getValue().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread and replaces the list the adapter reads; the previous list
                // object is left as it was.
                keyValues = (ArrayList<KeyValue>) results.values;
                ListAdaptor.this.notifyDataSetChanged();
                // An empty match shows the no_user_found message in the error area; any match
                // hides it.
                if (keyValues.size() == 0) {
                    showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_user_found)));
                } else {
                    error_layout.setVisibility(View.GONE);
                }
            }

        }

    }
}
