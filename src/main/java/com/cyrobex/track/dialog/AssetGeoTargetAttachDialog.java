/*
 * Shows a searchable list of geo targets fetched for the current asset and attach type. Once the
 * user confirms a row, it hands that target's id back to its owner through
 * OnDialogCloseListener.onClose and closes. onCreate sets the layout, and setupView wires the
 * search box and list, then requests the list with this dialog as the callback. onResponse stores
 * the full result and points the displayed list at it. The adapter reads the displayed list, while
 * its filter reads the full list and replaces the displayed list with the matches, so these two
 * fields are state shared between the API callback and the adapter.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements APICallBack so it can be passed as the callback for its own list request. Apart from
 * onResponse, the hooks do nothing or return fixed values, and isAvailable always reports true.
 */
public class AssetGeoTargetAttachDialog extends Dialog implements APICallBack {

    private AssetDetailActivity baseActivity;
    private TrackApplication application;
    private AssetGeoTargetAttachDialog instance;
    private OnDialogCloseListener closeListner;
    private String filter = "";
    private GeoListDialogAdapter geoListDialogAdapter;
    /**
     * Full result set from the last accepted response. The filter always searches this list rather
     * than the filtered one, so deleting characters widens the matches again.
     */
    private List<GeoTargetResponse> geoTargetResponseList = new ArrayList<>();
    private ProgressBar progressBar;
    private View error_layout;
    private TextView error_message;
    /**
     * List the adapter displays. After a response it is the same object as the full list; after
     * each filter pass it is a new list holding only the matches.
     */
    private List<GeoTargetResponse> locations = new ArrayList<>();
    /**
     * Returned unchanged to the close listener; AssetGeoTargetDialog passes 0 for entry and 1 for
     * exit.
     */
    private int processType;
    private String attachtype;


    /**
     * The context must be an AssetDetailActivity because it is cast to one. The no-title feature
     * is requested here, before onCreate sets the content view, because requestFeature has to come
     * before any content is added.
     */
    public AssetGeoTargetAttachDialog(Context context, String attachtype, OnDialogCloseListener listner, int processType) {
        super(context);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.baseActivity = (AssetDetailActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.closeListner = listner;
        this.attachtype = attachtype;
        this.processType = processType;
    }

    private void setupView() {
        findViewById(R.id.header_layout).setVisibility(View.GONE);
        // Empties the full list before the new request, so nothing stale is searched until the
        // response arrives.
        geoTargetResponseList.clear();
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        progressBar = findViewById(R.id.geo_fence_progressbar);
        View ll_root = findViewById(R.id.ll_root);
        ll_root.setBackgroundColor(TrackApplication.background);
        final EditText searchEditText = findViewById(R.id.et_geo_search);
        final ImageView searchIcon = findViewById(R.id.search);
        final ImageView resetIcon = findViewById(R.id.reset);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each keystroke runs the filter on the whole current text. Android runs
                // performFiltering on a worker thread and publishResults on the UI thread.
                geoListDialogAdapter.getFilter().filter(charSequence.toString());
                // Whenever there is text, the reset icon replaces the search icon.
                if (charSequence.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clearing the text fires onTextChanged with empty text. That refilters to
                        // every title and swaps the icons back.
                        searchEditText.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        ListView geoListView = findViewById(R.id.lv_geo_name);
        geoListDialogAdapter = new GeoListDialogAdapter();
        geoListView.setAdapter(geoListDialogAdapter);
        geoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

            }
        });
        ApiURL apiURL = application.getConfig().getUrls().get("geo/list");
        // Requests the targets for this asset and attach type, passing the numeric arguments as
        // given. The reply arrives in this dialog's onResponse because the dialog is passed as the
        // callback.
        TrackAPIManager.getInstance().geoList(instance, apiURL, application.getCurrentUser(), 0, 100, 0, null, baseActivity.getAsset().getId(), attachtype, true);
    }

    /**
     * Reveals the error area that setupView hid and sets its message; nothing in this dialog hides
     * it again.
     */
    private void showError(String errorString) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorString);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_geo_list_device_settings);
        setupView();
    }

    @Override
    public Object getEntity(int flag) {
        return null;
    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void process(int requestCode) {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Hides the spinner before the check, so it goes away on both success and failure.
        progressBar.setVisibility(View.GONE);
        // The response is cast to GeoResponse only after Utils.handleResponse accepts it.
        if (Utils.handleResponse(this, error, response, baseActivity, requestCode)) {
            GeoResponse geoResponse = (GeoResponse) response;
            geoTargetResponseList = geoResponse.getData();
            // Shares the same list object, so the unfiltered view shows every returned target.
            locations = geoTargetResponseList;
            if (geoTargetResponseList.isEmpty()) {
                String em = response.getEd();
                // Uses the server message from getEd when Utils.isNotEmpty accepts it, otherwise
                // the localised no-geo-found text.
                if (!Utils.isNotEmpty(em)) {
                    em = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_geo_found));
                }
                showError(em);
            }
            // Refreshes even for an empty result, so the list is redrawn from the new data.
            geoListDialogAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Backs the list view with the outer locations list and filters rows by title.
     */
    public class GeoListDialogAdapter extends BaseAdapter implements ListAdapter, Filterable {

        /**
         * Holds the views of the row most recently bound; getView reassigns it on every call.
         */
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public int getCount() {
            return locations.size();
        }

        @Override
        public GeoTargetResponse getItem(int i) {
            return locations.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        class InfoHolder {
            public TextView tv_geo_name, tv_geo_action, tv_geo_type;
        }

        private ItemFilter mFilter = new ItemFilter();

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lower-cases both the query and each title, so matching ignores case. An empty
                // query is contained in every title and keeps all rows. Example: the query "Park"
                // keeps "City Park" and "parking" but drops "Depot".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Reads the full list, never the displayed one.
                List<GeoTargetResponse> list = geoTargetResponseList;
                int count = list.size();
                final List<GeoTargetResponse> nList = new ArrayList<>(count);
                String filterableString;
                GeoTargetResponse filterableObject;
                for (int i = 0; i < count; i++) {
                    filterableObject = list.get(i);
                    filterableString = filterableObject.getTitle().toLowerCase();
                    if (filterableString.contains(filterString)) {
                        nList.add(filterableObject);
                    }
                }
                results.values = nList;
                results.count = nList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the displayed list with the match list built in performFiltering, then
                // redraws.
                locations = (ArrayList<GeoTargetResponse>) results.values;
                notifyDataSetChanged();
            }

        }

        /**
         * Reuses convertView and its tagged holder when one is given. The header colours for the
         * action label are applied only when a row is first inflated, because a recycled row
         * already carries them.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            final GeoTargetResponse l = getItem(position);

            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_list_geo_fence, null);
                infoHolder = new InfoHolder();
                infoHolder.tv_geo_name = (TextView) convertView.findViewById(R.id.tv_geo_name);
                infoHolder.tv_geo_action = (TextView) convertView.findViewById(R.id.tv_geo_action);
                infoHolder.tv_geo_type = (TextView) convertView.findViewById(R.id.tv_geo_type);
                Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), infoHolder.tv_geo_action);
                Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), infoHolder.tv_geo_action);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }

            // Title and type are set on every call because a recycled row still shows an earlier
            // item.
            infoHolder.tv_geo_name.setText(l.getTitle());
            infoHolder.tv_geo_type.setText(l.getType());
            // Tapping a row asks for confirmation, with a message that joins the localised attach
            // text and the row's title.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                            // On yes, shows a progress indicator, passes the attach type, the
                            // chosen target id and the process type to the owner, then dismisses.
                            // AssetGeoTargetDialog hides the indicator in its onResponse.
                            closeListner.onClose(attachtype, l.getId(), processType);
                            dismiss();
                        }

                        @Override
                        public void onNo() {

                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)),
                            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.want_attach)) + " " + l.getTitle(), null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));

                }
            });
            return convertView;
        }
    }
}
