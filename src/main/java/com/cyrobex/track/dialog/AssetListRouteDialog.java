/*
 * Loads the assets that can be attached to a route, lets the user search them by name, and
 * attaches the chosen asset after a confirmation. The dialog is its own APICallBack: process(tag)
 * starts a TrackAPIManager request, and onResponse handles the result under the same tag, 0 to
 * load the list and 1 to attach. Loaded items are kept twice: keyValuesBackUp as the full set and
 * keyValues as what the adapter shows, and the search filter replaces keyValues. Tapping a row
 * stores its key in asset_id and opens a ConfirmDialog; on a successful attach, a toast appears,
 * onSuccess fires and the dialog closes.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;

import java.util.ArrayList;
import java.util.List;

public class AssetListRouteDialog extends GenericDialog implements APICallBack {
    private BaseActivity baseActivity;
    private ProgressBar route_progressbar;
    private ListView lv_route_name;
    private AssetListAdaptor assetListAdaptor;
    private List<KeyValue> keyValues = new ArrayList<>();
    /**
     * Filter.performFiltering reads this list on a worker thread while onResponse replaces it on
     * the main thread; volatile makes each replacement visible to the next filtering run.
     */
    private volatile List<KeyValue> keyValuesBackUp = new ArrayList<>();
    /**
     * Holds this dialog so it can be passed to TrackAPIManager as the callback for both requests.
     */
    private AssetListRouteDialog instance;
    private TextView error_message;
    private View error_layout;

    private OnSuccess onSuccess;
    private String route_id;
    private String asset_id;
    private TrackApplication application;

    public AssetListRouteDialog(Context context, String route_id, OnSuccess onSuccess) {
        super(context);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        instance = this;
        // The context must be a BaseActivity, or the cast throws ClassCastException. Its support
        // fragment manager is also needed to show the ConfirmDialog.
        baseActivity = (BaseActivity) context;
        application = ((TrackApplication) baseActivity.getApplication());
        this.onSuccess = onSuccess;
        this.route_id = route_id;
        // asset_id stays null until a row is tapped, and the row click handler checks for null
        // before an attach can be confirmed.
        this.asset_id = null;
    }

    /**
     * Shows the error layout without hiding the list; callers that need the list hidden do that
     * themselves.
     */
    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_asset_route_listing);
        route_progressbar = findViewById(R.id.route_progressbar);
        error_layout = findViewById(R.id.error_layout);
        // The error layout stays hidden until a load returns no items or a search matches nothing.
        error_layout.setVisibility(View.GONE);
        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        lv_route_name = findViewById(R.id.lv_route_name);
        assetListAdaptor = new AssetListAdaptor();
        // The adapter is bound before any data arrives, so it starts empty and fills when
        // onResponse notifies it.
        lv_route_name.setAdapter(assetListAdaptor);
        assetListAdaptor.notifyDataSetChanged();
        final RelativeLayout header_layout = findViewById(R.id.rl_header);
        ImageView iv_route_listing_back = findViewById(R.id.iv_route_listing_back);
        TextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        View v_route_divider = findViewById(R.id.v_route_divider);
        iv_route_listing_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        final EditText searchEdit = findViewById(R.id.et_route_search);

        final ImageView searchIcon = findViewById(R.id.search);
        final ImageView resetIcon = findViewById(R.id.reset);

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                // Each change filters again from the full backup. An empty string matches every
                // item because contains("") is true, so clearing the field restores the whole
                // list.
                assetListAdaptor.getFilter().filter(s.toString());

                if (s.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }

                // The reset listener is set again on every text change. Its setText("") triggers
                // onTextChanged once more, which filters with an empty string.
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        searchEdit.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),header_layout);
        iv_route_listing_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        tv_header_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.asset_attach_list)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(),tv_header_title);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(),v_route_divider);
        // The first load starts only after every view is found, because onResponse uses
        // route_progressbar, lv_route_name and the error views.
        process(0);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int tag) {
        // Both progress indicators are hidden before handleResponse, so neither keeps spinning
        // when the method returns early on a failed response.
        route_progressbar.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        if (!Utils.handleResponse(AssetListRouteDialog.this, error, response, baseActivity, tag)) {
            return;
        }
        switch (tag) {
            case 0: {
                KeyValueResponse keyValueResponse = ((KeyValueResponse) response);
                // keyValuesBackUp holds the full set for the filter, while keyValues holds what is
                // shown. keyValues is cleared and refilled and keyValuesBackUp is replaced with a
                // fresh copy, so a reload leaves no stale items.
                keyValues.clear();
                keyValues.addAll(keyValueResponse.getData());
                keyValuesBackUp = new ArrayList<>(keyValues);
                lv_route_name.setVisibility(View.VISIBLE);
                error_layout.setVisibility(View.GONE);
                // An empty result shows the server's ed text, or the localized "no asset" fallback
                // when ed is empty.
                if (keyValues.isEmpty()) {
                    String ed = response.getEd();
                    if (!Utils.isNotEmpty(ed)) {
                        ed =Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_asset_fd));
                    }
                    showError(ed);
                }
                assetListAdaptor.notifyDataSetChanged();
            }
            break;
            case 1: {
                // A null response skips the toast and onSuccess, but the dialog is still dismissed
                // below.
                if (response != null) {
                    if (response.getMsg() != null) {
                        GenericToast.getInstance(baseActivity).show(response.getMsg(), Toast.LENGTH_SHORT);
                    } else {
                        GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.asset_attch_suc)), Toast.LENGTH_SHORT);
                    }
                    if (onSuccess != null) {
                        onSuccess.success();
                    }
                }
                dismiss();
            }
            break;
        }
    }

    @Override
    public void process(int tag) {

        switch (tag) {
            case 0: {
                route_progressbar.setVisibility(View.VISIBLE);
                // The list load shows only the inline progress bar; the attach request relies on
                // the blocking progress that onYes shows before calling process(1).
                TrackAPIManager.getInstance().routeAssetList(instance, application.getCurrentUser(), route_id, tag);
            }
            break;
            case 1: {

                // Sends the key of the last tapped row, which the click handler stored in
                // asset_id.
                TrackAPIManager.getInstance().routeAttach(instance, application.getCurrentUser(), route_id, asset_id, tag);
            }
            break;
        }
    }

    @Override
    public Object getEntity(int tag) {
        // Returns null for every tag, so no request entity is given to the API layer.
        return null;
    }


    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * The logout, network-error-close and timeout callbacks take no action in this dialog.
     */
    @Override
    public void onLogOut(int tag) {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }



    /**
     * The adapter reads the outer keyValues field on every call, so when publishResults swaps that
     * field, the rows change.
     */
    public class AssetListAdaptor extends BaseAdapter implements Filterable {
        InfoHolder holder = new InfoHolder();
        private ItemFilter mFilter = new ItemFilter();

        @Override
        public int getCount() {
            return keyValues.size();
        }


        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public KeyValue getItem(int i) {
            return keyValues.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            final KeyValue keyValue = getItem(i);

            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.asset_list_item, null);
                holder = new InfoHolder();
                holder.title = (FontTextView) view.findViewById(R.id.tv_title);
                holder.attachAction = (FontTextView) view.findViewById(R.id.tv_attach_action);
                view.setTag(holder);
            } else
                holder = (InfoHolder) view.getTag();

            holder.title.setText(keyValue.getValue());
            // The two header colours swap roles between the isBg and non-isBg cases, so the attach
            // label's text and box colours stand out against the header theme.
            if (application.getConfig().getUi().isBg()) {
                holder.attachAction.setBackground(Utils.roundedBox(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()), 10, 2, Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg())));
                holder.attachAction.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            } else {
                holder.attachAction.setBackground(Utils.roundedBox(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()), 10, 2, Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider())));
                holder.attachAction.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    asset_id = keyValue.getKey();
                    // The confirmation opens only when both the route id and the tapped item's key
                    // are non-null.
                    if (route_id != null && asset_id != null) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                                process(1);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.want_attach)) + " \"" + keyValue.getValue() + "\"", null);
                        confirmDialog.show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
                    }


                }
            });

            return view;
        }

        class InfoHolder {
            FontTextView title;
            FontTextView attachAction;
        }

        // Case-insensitive filter over the unfiltered backup list by value
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Lowercasing both the query and each value makes "TRU" match "Truck 7".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Taking a local reference means a reload that replaces keyValuesBackUp during the
                // loop does not change the list being scanned.
                final List<KeyValue> list = keyValuesBackUp;

                int count = list.size();
                final ArrayList<KeyValue> nlist = new ArrayList<>(count);
                KeyValue filterableModelKeyValue;
                for (int i = 0; i < count; i++) {
                    filterableModelKeyValue = list.get(i);
                    if (filterableModelKeyValue.getValue().toLowerCase().contains(filterString)) {
                        nlist.add(filterableModelKeyValue);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the shown list is replaced; the backup keeps the full set for the next
                // query.
                keyValues = (ArrayList<KeyValue>) results.values;
                notifyDataSetChanged();
                // When nothing matches, the list is hidden and the localized "no results" text
                // appears in the error layout.
                if (keyValues.size() == 0) {
                    lv_route_name.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.no_result_founds)));
                    error_message.setTextColor(TrackApplication.primary);
                } else {
                    lv_route_name.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }
            }

        }

    }
}
