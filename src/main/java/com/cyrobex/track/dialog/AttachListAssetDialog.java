/*
 * Shows a searchable list of drivers fetched from the server. After the user confirms, it attaches
 * the picked driver to the asset shown by the host activity. When screenType is 1, onCreate starts
 * request code 2, and onResponse fills keyValues and a backup copy that the adapter renders.
 * Typing in the search field runs ItemFilter over the backup and swaps keyValues for the matches,
 * so clearing the search brings back the full list. Tapping a row stores its key in route_id and
 * opens a ConfirmDialog; on Yes it sends request code 3, whose handled response notifies the
 * OnRouteAttachData listener and closes this dialog.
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

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnRouteAttachData;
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

/**
 * The dialog is its own APICallBack, so TrackAPIManager reports both requests back to onResponse,
 * tagged with the request code that started them.
 */
public class AttachListAssetDialog extends GenericDialog implements APICallBack {

    /**
     * Rows the adapter shows. publishResults replaces this reference with a new filtered list
     * rather than editing it, so it may hold only the current matches.
     */
    private List<KeyValue> keyValues = new ArrayList<>();
    /**
     * Full, unfiltered result of the last driver-list request. Every filter pass reads from this
     * list, never from keyValues, so a query always searches all drivers.
     */
    private List<KeyValue> keyValuesBackUp = new ArrayList<>();
    private RouteListAdaptor routeListAdaptor;
    private TextView error_message;
    private View error_layout;
    private ListView lv_route_name;
    private AssetDetailActivity activity;
    private AttachListAssetDialog instance;
    private OnRouteAttachData onRouteAttachData;
    /**
     * Key of the row last tapped, read by process(3) as the driver to attach. It is set before the
     * confirmation appears, so a later tap overwrites it.
     */
    private String route_id;
    private TrackApplication application;
    private ProgressBar route_progressbar;
    /**
     * Only the value 1 triggers loading and sets the title; any other value leaves the list empty.
     */
    private int screenType;

    public AttachListAssetDialog(Context context, OnRouteAttachData onRouteAttachData, int screenType) {
        super(context);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // requestFeature has to run before any content is set, which happens later in onCreate.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The context must be an AssetDetailActivity or this cast throws. The activity supplies
        // the asset id, the layout inflater and the fragment manager used below.
        activity = (AssetDetailActivity) context;
        this.application = (TrackApplication) activity.getApplication();
        instance = this;
        this.onRouteAttachData = onRouteAttachData;
        this.screenType = screenType;
    }

    private void showError(String message) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_asset_route_listing);
        route_progressbar = findViewById(R.id.route_progressbar);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        lv_route_name = (ListView) findViewById(R.id.lv_route_name);
        RelativeLayout layOut = findViewById(R.id.rl_header);
        ImageView back = findViewById(R.id.iv_route_listing_back);
        FontBoldTextView titleText = findViewById(R.id.tv_header_title);
        View view = findViewById(R.id.v_route_divider);

        // Header colours are applied only when a config is loaded; otherwise the layout's own
        // colours stay. Color.parseColor throws on a slider value it cannot parse.
        if (application.getConfig() != null) {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), layOut);
            back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), titleText);
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), view);
        }
        routeListAdaptor = new RouteListAdaptor();
        lv_route_name.setAdapter(routeListAdaptor);
        routeListAdaptor.notifyDataSetChanged();

        // The request runs asynchronously; the progress bar stays visible until onResponse hides
        // it.
        if (screenType == 1) {
            // load the list of drivers
            process(2);
            titleText.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.driver_attach_list))) ;
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        final EditText et_route_search = findViewById(R.id.et_route_search);
        final ImageView searchImage = findViewById(R.id.search);
        final ImageView reset = findViewById(R.id.reset);
        et_route_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering finishes later in publishResults, which swaps keyValues and toggles
                // the empty message.
                routeListAdaptor.getFilter().filter(s.toString());
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    searchImage.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    searchImage.setVisibility(View.GONE);
                }
                // The reset listener is re-set on every keystroke. Its setText("") fires
                // onTextChanged again with length 0, which filters with an empty string and so
                // restores every driver.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_route_search.setText("");
                        reset.setVisibility(View.GONE);
                        searchImage.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Request 2 loads the driver list and request 3 attaches route_id to the current asset; other
     * codes do nothing. Both calls report back to onResponse with the same code.
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 2:
                // driver search list
                TrackAPIManager.getInstance().driverSearchList(instance, application.getCurrentUser(), requestCode);
                break;
            case 3:
                // attach the selected driver to the asset
                TrackAPIManager.getInstance().driverAttach(instance, application.getCurrentUser(), route_id, activity.getAsset().
                        getId(), requestCode);
                break;
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onLogOut(int requestCode) {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Both the inline progress bar and the blocking progress are hidden before the result is
        // checked, so neither stays up after a failure.
        route_progressbar.setVisibility(View.GONE);
        Utils.hideProgress(activity);
        // When Utils.handleResponse returns false, neither branch runs, so the list and the dialog
        // stay as they were.
        if (Utils.handleResponse(this, error, response, activity, requestCode)) {
            switch (requestCode) {
                case 2:
                    KeyValueResponse keyValueResponse = (KeyValueResponse) response;
                    keyValues.clear();
                    keyValues.addAll(keyValueResponse.getData());
                    // A separate copy, so later filtering, which replaces keyValues, cannot change
                    // the backup. Text already in the search box is not reapplied to the new data.
                    keyValuesBackUp = new ArrayList<>(keyValues);
                    // For an empty list, the server's ed text is shown if present; otherwise a
                    // fixed fallback is shown.
                    if (keyValues.isEmpty()) {
                        String message = response.getEd();
                        if (Utils.isNotEmpty(message)) {
                            showError(message);
                        } else {
                            showError("No Driver Found");
                        }
                    }
                    routeListAdaptor.notifyDataSetChanged();
                    break;
                case 3:
                    // The toast and the listener need a non-null response, but the dialog is
                    // dismissed either way.
                    if (response != null) {
                        if (response.getMsg() != null) {
                            GenericToast.getInstance(activity).show(response.getMsg(), Toast.LENGTH_SHORT);
                        } else {
                            GenericToast.getInstance(activity).show("Driver attached successfully", Toast.LENGTH_SHORT);
                        }
                        onRouteAttachData.attachDriver();
                    }
                    dismiss();
                    break;
            }
        }
    }

    @Override
    public Object getEntity(int requestCode) {
        return null;
    }

    /**
     * Every adapter method reads the outer keyValues field, so replacing that field and calling
     * notifyDataSetChanged is enough to change the rows.
     */
    public class RouteListAdaptor extends BaseAdapter implements Filterable {

        @Override
        public int getCount() {
            return keyValues.size();
        }

        @Override
        public KeyValue getItem(int position) {
            return keyValues.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, so ids refer to different drivers after filtering.
            return position;
        }

        private ItemFilter mFilter = new ItemFilter();

        class InfoHolder {
            FontTextView title, status;
        }

        InfoHolder holder = new InfoHolder();

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final KeyValue item = getItem(position);
            // Rows are recycled through the tagged holder; only tv_title is filled, and tv_status
            // is left as inflated.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.route_item, null);
                holder = new InfoHolder();
                holder.title = (FontTextView) convertView.findViewById(R.id.tv_title);
                holder.status = (FontTextView) convertView.findViewById(R.id.tv_status);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }
            holder.title.setText(item.getValue());
            // The listener is set on every bind, so a recycled row captures the item it currently
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    route_id = item.getKey();
                    // The confirmation opens only when both the asset id and the row key are
                    // non-null; otherwise the tap does nothing. The message is the want_attach
                    // text followed by the driver name in quotes, e.g. ... "John".
                    if (activity.getAsset().getId() != null && route_id != null) {
                        ConfirmDialog confirmRouteChangeDialog = ConfirmDialog.newInstance(
                                new ConfirmDialogCallBack() {
                                    @Override
                                    public void onYes() {
                                        Utils.showProgress(Utils.getLocaleValue(activity,
                                                activity.getResources().getString(R.string.loading)), false, activity);
                                        // The blocking progress shown just above stays until
                                        // onResponse hides it.
                                        process(3);
                                    }

                                    @Override
                                    public void onNo() {

                                    }
                                },
                                Utils.getLocaleValue(activity, activity.getResources().getString(R.string.are_sure)),
                                Utils.getLocaleValue(activity, activity.getResources().getString(R.string.want_attach)) +
                                        " " + "\"" + item.getValue() + "\"", null);
                        confirmRouteChangeDialog.show(activity.getSupportFragmentManager(), Utils.getLocaleValue(activity,
                                activity.getResources().getString(R
                                        .string.confirm)));
                    }
                }
            });
            return convertView;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test. For example, "jo" matches "John"
                // and "Major", and an empty constraint matches every driver.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // The filter reads the backup, so each query starts from the full list and not
                // from the previous matches.
                final List<KeyValue> list = keyValuesBackUp;
                int count = list.size();
                final ArrayList<KeyValue> nlist = new ArrayList<>(count);
                KeyValue Search;
                for (int i = 0; i < count; i++) {
                    Search = list.get(i);
                    if (Search.getValue().toLowerCase().contains(filterString)) {
                        nlist.add(Search);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. When there are no matches, the list is hidden and the
                // no-result message is shown in its place; any match brings the list back.
                keyValues = (ArrayList<KeyValue>) results.values;
                notifyDataSetChanged();
                if (keyValues.size() == 0) {
                    lv_route_name.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(activity, activity.getResources().getString(R.string
                            .no_result_founds)));
                    error_message.setTextColor(TrackApplication.primary);
                } else {
                    lv_route_name.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
