/*
 * Shows a searchable list of vehicles in a dialog and reports the one the user taps. The
 * constructor stores the caller's list in two fields. setupView wires the search box so each
 * keystroke runs the adapter's ItemFilter. That filter always scans localeVehicleListingResponses
 * and assigns its result to vehicleListingResponses, which getCount, getItem and getView read.
 * Tapping a row passes that vehicle's id and name to the listener and closes the dialog. The row
 * whose id equals selectedId shows a check box as a marker.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnVehicleSelectedListener;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.VehicleResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

class DocumentVehicleAttachDialog extends Dialog {

    /**
     * Rows currently listed. It starts as the caller's list and is replaced by each filter result.
     */
    private List<VehicleResponse> vehicleListingResponses = new ArrayList<>();
    /**
     * Unfiltered source for every search. It is set only in the constructor, so an empty search
     * text brings back every vehicle.
     */
    private List<VehicleResponse> localeVehicleListingResponses = new ArrayList<>();
    private Activity baseActivity;
    private TrackApplication application;
    private ListView lv_list_geo;
    private VehicleListAdapter vehicleListAdapter;
    private View error_layout;
    private TextView error_message;
    /**
     * Id of the vehicle to mark in the list; null marks none.
     */
    private String selectedId;
    private OnVehicleSelectedListener onVehicleSelectedListener;


    public DocumentVehicleAttachDialog(Context context, List<VehicleResponse> vehicleListingResponses, String selectedId, OnVehicleSelectedListener onVehicleSelectedListener) {
        super(context);
        // Window settings go in the constructor because requestFeature has to run before content
        // is set, and content is only set later in onCreate.
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The casts require an Activity context whose application is a TrackApplication; any other
        // context throws ClassCastException here.
        baseActivity = (Activity) context;
        application = (TrackApplication) baseActivity.getApplication();
        // At first both fields refer to the same list object. Filtering only reassigns
        // vehicleListingResponses to a new list, so the caller's list is never modified by this
        // class.
        this.vehicleListingResponses = vehicleListingResponses;
        this.localeVehicleListingResponses = vehicleListingResponses;
        this.selectedId = selectedId;
        this.onVehicleSelectedListener = onVehicleSelectedListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_geo_list_device_settings);
        setupView();
    }

    private void setupView() {

        error_layout = findViewById(R.id.error_layout);
        // The empty-result message starts hidden. publishResults shows it only when a search
        // matches nothing.
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_result_founds)));
        // The vehicles are passed in up front, so the layout's progress bar is hidden at once.
        findViewById(R.id.geo_fence_progressbar).setVisibility(View.GONE);
        findViewById(R.id.ll_root).setBackgroundColor(TrackApplication.background);

        final EditText editText = (EditText) findViewById(R.id.et_geo_search);
        final ImageView searchIcon = (ImageView) findViewById(R.id.search);
        final ImageView resetIcon = (ImageView) findViewById(R.id.reset);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Filtering is asynchronous. performFiltering runs on a worker thread, and
                // publishResults later updates the list on the main thread.
                vehicleListAdapter.getFilter().filter(s.toString());

                if (s.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }

                // Reset clears the text, which calls onTextChanged again with an empty string. An
                // empty constraint matches every name, so the full list returns.
                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        lv_list_geo = (ListView) findViewById(R.id.lv_geo_name);
        vehicleListAdapter = new VehicleListAdapter();
        lv_list_geo.setAdapter(vehicleListAdapter);
    }

    /**
     * Serves rows from vehicleListingResponses and filters them by name through ItemFilter.
     */
    private class VehicleListAdapter extends BaseAdapter implements ListAdapter, Filterable {
        ItemFilter mFilter = new ItemFilter();
        /**
         * Holds the views of whichever row getView is binding. It is replaced from each recycled
         * row's tag.
         */
        InfoHolder infoHolder = new InfoHolder();

        @Override
        public int getCount() {
            return vehicleListingResponses.size();
        }

        @Override
        public VehicleResponse getItem(int position) {
            return vehicleListingResponses.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so they refer to different vehicles after the list is
            // filtered.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final VehicleResponse vehicle = getItem(i);
            // A new row is inflated only when there is no recycled view. The holder is stored in
            // the tag so later binds skip the findViewById lookups.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.item_menu_dashboard, null);
                infoHolder = new InfoHolder();
                infoHolder.nameLabel = (TextView) view.findViewById(R.id.tv_vehicle_name);
                infoHolder.numberLabel = (TextView) view.findViewById(R.id.tv_vehicle_number);
                infoHolder.selector = (CheckBox) view.findViewById(R.id.cb_selector);
                infoHolder.carImage = (ImageView) view.findViewById(R.id.car_image);
                view.setTag(infoHolder);
            } else {
                infoHolder = (InfoHolder) view.getTag();
            }
            infoHolder.nameLabel.setText(vehicle.getName());
            // The number label is always hidden in this dialog; only the name is shown.
            infoHolder.numberLabel.setVisibility(View.GONE);
            Utils.getVehicleImgTypeDevice(vehicle.getType(), infoHolder.carImage);
            if (vehicle.getColor() != null) {
                // Color.parseColor needs a colour string such as "#RRGGBB" or a colour name.
                infoHolder.carImage.setColorFilter(Color.parseColor(vehicle.getColor()));
            }
            // The listener is cleared before the row is rebound, so changes to a recycled check
            // box trigger nothing.
            infoHolder.selector.setOnCheckedChangeListener(null);
            if (selectedId != null && vehicle.getId().equals(selectedId)) {
                infoHolder.selector.setVisibility(View.VISIBLE);
            } else {
                infoHolder.selector.setVisibility(View.GONE);
            }
            // The check box is disabled so it acts only as a marker; choosing happens by clicking
            // the row.
            infoHolder.selector.setEnabled(false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is told first, then the dialog closes. Exactly one vehicle is
                    // reported per dialog.
                    onVehicleSelectedListener.onVehicleSelect(vehicle.getId(), vehicle.getName());
                    dismiss();
                }
            });
            return view;
        }

        class InfoHolder {
            TextView nameLabel;
            TextView numberLabel;
            CheckBox selector;
            ImageView carImage;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }


        private class ItemFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Both sides are lower-cased, so the match ignores case. For example, "ab" matches
                // "Cab 7", and an empty string matches every name.
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // The search reads the full list, not the rows currently shown, so narrowing and
                // widening both work from all vehicles.
                final List<VehicleResponse> list = localeVehicleListingResponses;

                int count = list.size();
                // The capacity equals the source size, because at most every vehicle can match.
                final ArrayList<VehicleResponse> nlist = new ArrayList<VehicleResponse>(count);

                VehicleResponse filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getName().toLowerCase().contains(filterString)) {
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

                // The unchecked cast holds because performFiltering always stores an ArrayList of
                // VehicleResponse in values.
                vehicleListingResponses = (ArrayList<VehicleResponse>) results.values;
                notifyDataSetChanged();

                // An empty result hides the list and shows the "no results" message. Any match
                // reverses that.
                if (vehicleListingResponses.size() > 0) {
                    lv_list_geo.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                } else {
                    lv_list_geo.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                }

            }
        }
    }
}
