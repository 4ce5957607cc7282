/*
 * Lets the user pick asset groups and a search text as a filter, then hands the resulting
 * AssetFilter to the OnAssetFilterClose callback when Apply is pressed. Each selection change and
 * each removal calls process(0), which refetches the group list; onResponse then drops groups
 * whose ids are already selected and feeds the rest to the list adapter. Picked groups appear as
 * removable chips in flow_group, with a placeholder text when none are picked. The group search
 * box narrows the shown rows by title through the adapter's Filter, which reads responseList and
 * writes temp_responseList. onCreate must run setupView before setUpViewDialog, because the
 * adapter and flow_group must exist before a response or a row click arrives.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnAssetFilterClose;
import com.cyrobex.track.api.listeners.OnVehicleGroupCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class VehicleFilterDialog extends Dialog implements OnVehicleGroupCloseListener, APICallBack {
    /**
     * Groups from the last fetch with the selected ids removed; this is the source the search
     * filter matches against.
     */
    private List<AssetGroupResponse> responseList = new ArrayList<>();
    /**
     * Rows the adapter actually shows: the search-filtered subset of responseList, or all of it
     * right after a response.
     */
    private List<AssetGroupResponse> temp_responseList = new ArrayList<>();
    /**
     * Holds the data of the first response that arrived while this list was still empty; later
     * fetches leave it unchanged.
     */
    private List<AssetGroupResponse> originalResponseList = new ArrayList<>();
    public AssetFilter assetFilter;
    private TrackApplication application;
    private OnAssetFilterClose onAssetFilterClose;
    private BaseActivity baseActivity;
    private VehicleListOfGroupsDialog vehicleListOfGroupsDialog;
    private TextView error_message;
    private View error_layout;
    private String msg;
    private AssetGroupListAdaptor assetGroupListAdaptor;
    private ProgressBar progressBar;
    private FlowLayout flow_group;
    private ImageView iv_add_group;
    /**
     * Reference to this dialog for use inside anonymous listeners, where `this` means the
     * listener; process passes it to the API manager as the callback.
     */
    private VehicleFilterDialog instance;

    public VehicleFilterDialog(Context context, OnAssetFilterClose onAssetFilterClose, String query, List<String> ids, List<AssetGroupResponse> assetGroupResponses) {
        super(context);
        assetFilter = new AssetFilter();
        assetFilter.setQuery(query);
        assetFilter.setIds(ids);
        assetFilter.setAssetGroupResponses(assetGroupResponses);
        baseActivity = (BaseActivity) context;
        // Window settings go here, before onCreate calls setContentView, because requestFeature
        // must be called before any content is added.
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        application = ((TrackApplication) baseActivity.getApplication());
        instance = this;
        this.onAssetFilterClose = onAssetFilterClose;

    }

    /**
     * Same exclusion as in onResponse, but over the current responseList and with this.msg as the
     * preferred error text. With ids [2] and groups with ids 1, 2, 3, responseList becomes groups
     * 1 and 3.
     */
    private void handleResponse() {
        // Leave out groups that are already selected
        List<AssetGroupResponse> response_list = new ArrayList<>();
        if (assetFilter.getIds().size() > 0) {
            if (responseList.size() > 0) {
                for (AssetGroupResponse vehicleGroupResponse : responseList) {
                    if (!assetFilter.getIds().contains(vehicleGroupResponse.getId())) {
                        response_list.add(vehicleGroupResponse);
                    }
                }
                responseList = response_list;
            }
        }


        if (responseList.isEmpty()) {
            String msg = this.msg;
            if (!Utils.isNotEmpty(msg)) {
                // Falls back to the localized "no groups found" text when no message is set.
                msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_as_gr_fd));
            }
            showError(msg);
        }
        assetGroupListAdaptor.notifyDataSetChanged();
    }


    /**
     * Binds temp_responseList to the ListView and exposes a title search filter; row clicks are
     * handled on the row views, not through the ListView.
     */
    private class AssetGroupListAdaptor extends BaseAdapter implements Filterable {
        InfoHolder infoHolder = new InfoHolder();
        ItemFilter itemFilter = new ItemFilter();

        @Override
        public int getCount() {
            return temp_responseList.size();
        }

        @Override
        public Filter getFilter() {
            return itemFilter;
        }

        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Case-insensitive substring match; an empty constraint matches every title, so
                // clearing the search shows all of responseList. For example "tr" keeps "Trucks"
                // and "Fleet TR1".
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Matches against responseList, not temp_responseList, so each new search starts
                // from the whole fetched list rather than narrowing the previous result.
                List<AssetGroupResponse> list = responseList;
                int count = list.size();
                final ArrayList<AssetGroupResponse> nlist = new ArrayList<>(count);
                AssetGroupResponse filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getTitle().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown rows wholesale; responseList itself is never changed by
                // searching.
                temp_responseList = (ArrayList<AssetGroupResponse>) results.values;
                notifyDataSetChanged();
            }

        }

        public AssetGroupResponse getItem(int i) {
            return temp_responseList.get(i);
        }

        public long getItemId(int i) {
            // The row position serves as the id, so ids are not stable across filtering.
            return (long) i;
        }

        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            final AssetGroupResponse vehicleGroupResponse = getItem(position);


            // A recycled row already carries its InfoHolder in its tag, so the child lookups are
            // done only when a new row is inflated.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_asset_group_listing, null);
                infoHolder = new InfoHolder();
                infoHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                infoHolder.parentLayout = (LinearLayout) convertView.findViewById(R.id.ll_parent_item);
                convertView.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) convertView.getTag();
            }


            infoHolder.titleView.setText(vehicleGroupResponse.getTitle());


            // Both the title and the whole row select the group by calling onClose, which adds it
            // to the chips and triggers a refetch.
            infoHolder.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose(vehicleGroupResponse);
                }
            });
            infoHolder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClose(vehicleGroupResponse);
                }
            });
            return convertView;
        }

        class InfoHolder {
            TextView titleView;
            LinearLayout parentLayout;
        }
    }


    private void hideError() {
        error_layout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds every chip from assetFilter's group list. Each chip's remove button deletes its id,
     * rebuilds the group list without that id (ids compared ignoring case), redraws the chips by
     * calling this method again and refetches so the group can reappear in the list.
     */
    private void refreshFlowGroupData() {
        flow_group.removeAllViews();
        if (assetFilter.getAssetGroupResponses().size() > 0) {
            for (final AssetGroupResponse assetGroupResponse : assetFilter.getAssetGroupResponses()) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                ((TextView) view.findViewById(R.id.tv_geo_title)).setText(assetGroupResponse.getTitle());
                flow_group.addView(view);
                view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        assetFilter.getIds().remove(assetGroupResponse.getId());

                        List<AssetGroupResponse> assetGroupResponseList = new ArrayList<>();
                        for (AssetGroupResponse assetGroupResponse1 : assetFilter.getAssetGroupResponses()) {
                            if (!assetGroupResponse.getId().equalsIgnoreCase(assetGroupResponse1.getId())) {
                                assetGroupResponseList.add(assetGroupResponse1);
                            }
                        }

                        assetFilter.setAssetGroupResponses(assetGroupResponseList);


                        refreshFlowGroupData();
                        process(0);
                    }
                });

            }
        } else {
            // With nothing selected a placeholder text, 40 dp tall, is shown instead of chips;
            // onClose removes it when the first group is added.
            TextView textView = new TextView(baseActivity);
            textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_group)));
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            textView.setLayoutParams(layoutParams);
            flow_group.addView(textView);
        }
    }

    private void setUpViewDialog() {
        // Starts from an empty list so rows from an earlier showing are not kept before the first
        // response.
        responseList.clear();
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        progressBar = (ProgressBar) findViewById(R.id.veh_group_progressbar);
        ((View) findViewById(R.id.ll_root)).setBackgroundColor(TrackApplication.background);
        ListView mListview = (ListView) findViewById(R.id.lv_veh_group);

        // The adapter is created before process(0) below, since onResponse calls
        // notifyDataSetChanged on it.
        assetGroupListAdaptor = new AssetGroupListAdaptor();
        final EditText searchEditText = (EditText) findViewById(R.id.et_geo_search);
        mListview.setAdapter(assetGroupListAdaptor);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke in the group search box reruns the adapter's title filter.
                assetGroupListAdaptor.getFilter().filter(s.toString());

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(
                    AdapterView<?> parent, View itemView, int position,
                    long id) {
            }
        });


        // Initial fetch; the progress bar stays visible until onResponse hides it.
        process(0);
    }


    private void setupView() {

        findViewById(R.id.ll_root).setBackgroundColor(TrackApplication.background);
        findViewById(R.id.ll_root_reff).setBackgroundColor(TrackApplication.background);
        flow_group = (FlowLayout) findViewById(R.id.flow_group);

        // The group section is shown only when the current account has the asset-group feature.
        if (application.getCurrentUser().getAccount().getFeatures().isAssetGroup()) {
            findViewById(R.id.rl_reff_group_heading).setVisibility(View.VISIBLE);
            flow_group.setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.rl_reff_group_heading).setVisibility(View.GONE);
            flow_group.setVisibility(View.GONE);
        }

        final EditText searchEditText = (EditText) findViewById(R.id.et_search);
        if (assetFilter.getQuery() != null) {
            searchEditText.setText(assetFilter.getQuery());
            // Places the cursor after the prefilled query.
            searchEditText.setSelection(searchEditText.length());
        }

        flow_group.removeAllViews();
        refreshFlowGroupData();

        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The query is read from the text box only at apply time; typing alone never
                // updates assetFilter.
                assetFilter.setQuery(searchEditText.getText().toString());
                onAssetFilterClose.onClose(assetFilter);
                instance.dismiss();
            }
        });

        findViewById(R.id.rl_search).setVisibility(View.GONE);

        iv_add_group = (ImageView) findViewById(R.id.iv_add_group);
        iv_add_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button toggles the group picker panel and swaps its icon between add and
                // minus.
                if (findViewById(R.id.ll_root_reff).getVisibility() == View.VISIBLE) {
                    iv_add_group.setImageResource(R.drawable.geo_add);
                    findViewById(R.id.ll_root_reff).setVisibility(View.GONE);
                } else {
                    iv_add_group.setImageResource(R.drawable.geo_minus);
                    findViewById(R.id.ll_root_reff).setVisibility(View.VISIBLE);
                }
                hideSoftKeyboard();
            }
        });

        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the text, empties the filter and shows the same placeholder
                // refreshFlowGroupData draws for an empty selection, then refetches so previously
                // excluded groups return to the list.
                searchEditText.setText("");
                flow_group.removeAllViews();
                assetFilter.clear();
                TextView textView = new TextView(baseActivity);
                textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_group)));
                textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
                textView.setGravity(Gravity.CENTER);
                FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
                textView.setLayoutParams(layoutParams);
                flow_group.addView(textView);
                process(0);
            }
        });
    }


    private void showError(String msg) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(msg);
    }


    /**
     * getCurrentFocus is null when no view has focus; that and any other exception here is
     * ignored, leaving the keyboard as it was.
     */
    public void hideSoftKeyboard() {
        try {
            InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception ignored) {

        }
    }


    @Override
    public void onClose(final AssetGroupResponse assetGroupResponse) {
        // With no group selected the flow layout holds only the placeholder text, which is removed
        // before the first chip is added.
        if (assetFilter.getIds().size() == 0) {
            if (assetGroupResponse != null) {
                flow_group.removeAllViews();
            }
        }
        // A group whose id is already selected is not added twice; the refetch below still runs.
        if (assetGroupResponse != null && !assetFilter.getIds().contains(assetGroupResponse.getId())) {
            assetFilter.getAssetGroupResponses().add(assetGroupResponse);
            assetFilter.getIds().add(assetGroupResponse.getId());
            View view = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
            ((TextView) view.findViewById(R.id.tv_geo_title)).setText(assetGroupResponse.getTitle());
            flow_group.addView(view);
            // Same removal logic as the chips built in refreshFlowGroupData.
            view.findViewById(R.id.iv_remove_geo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    assetFilter.getIds().remove(assetGroupResponse.getId());

                    List<AssetGroupResponse> assetGroupResponseList = new ArrayList<>();
                    for (AssetGroupResponse assetGroupResponse1 : assetFilter.getAssetGroupResponses()) {
                        if (!assetGroupResponse.getId().equalsIgnoreCase(assetGroupResponse1.getId())) {
                            assetGroupResponseList.add(assetGroupResponse1);
                        }
                    }

                    assetFilter.setAssetGroupResponses(assetGroupResponseList);

                    refreshFlowGroupData();
                    process(0);
                }
            });
        }

        // Refetches so onResponse can drop the newly selected group from the list.
        process(0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_vehicle_filter);
        setupView();
        setUpViewDialog();
    }


    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestCode) {
        // Progress and any earlier error are cleared on every callback, failures included; the
        // list is updated only when Utils.handleResponse accepts the response.
        progressBar.setVisibility(View.GONE);
        hideError();
        if (Utils.handleResponse(this, apiError, response, baseActivity, requestCode)) {
            AssetGroupListResponse assetGroupListResponse = (AssetGroupListResponse) response;
            responseList = assetGroupListResponse.getData();
            // Only the first response is kept as the original list; later ones leave it unchanged.
            if (originalResponseList.size() <= 0) {
                originalResponseList = assetGroupListResponse.getData();
            }
            // An empty result shows the server's ed text, falling back to the localized "no groups
            // found" string.
            if (responseList.isEmpty()) {
                String msg = response.getEd();
                if (!Utils.isNotEmpty(msg)) {
                    msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_as_gr_fd));
                }
                showError(msg);
            } else {


                // Drops groups already picked as chips. With fetched ids 1, 2, 3 and selected ids
                // [2], the list becomes groups 1 and 3.
                List<AssetGroupResponse> response_list = new ArrayList<>();
                if (assetFilter.getIds().size() > 0) {
                    if (responseList.size() > 0) {
                        for (AssetGroupResponse vehicleGroupResponse : responseList) {
                            if (!assetFilter.getIds().contains(vehicleGroupResponse.getId())) {
                                response_list.add(vehicleGroupResponse);
                            }
                        }
                        responseList = response_list;
                    }
                }
            }
            // Checked again because excluding selected groups can empty a non-empty result.
            if (responseList.isEmpty()) {
                String msg = response.getEd();
                if (!Utils.isNotEmpty(msg)) {
                    msg = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_as_gr_fd));
                }
                showError(msg);
            }

            // The adapter is pointed at the full remaining list, so any search text typed earlier
            // is not applied until the search box changes again.
            temp_responseList = responseList;

            assetGroupListAdaptor.notifyDataSetChanged();

        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int requestCode) {
        // Every fetch ignores requestCode and asks the configured asset/group/list URL for the
        // current user, passing this dialog as the callback.
        TrackAPIManager.getInstance().assetGroupList(instance, (application.getConfig().getUrls().get("asset/group/list")), application.getCurrentUser(), 0, 20, false, 0);
    }

    private void refreshOriginalData() {
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }
}
