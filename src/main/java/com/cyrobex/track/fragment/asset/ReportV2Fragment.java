/*
 * Fetches a tabular report for a chosen set of assets, a date range and a report type through
 * TrackAPIManager, and draws it as rows of TextViews. buildViews wires the views and sets a
 * default seven-day range. refreshFragment clears the selection, fills the report-type spinner
 * from the customer config and requests the asset list. A spinner pick, the date filter and
 * closing the asset sheet with a commit each call process(0) to fetch the report. onResponse tells
 * the two requests apart by request code: code 1 refills myAssets for the chooser, and code 0
 * stores headers, rows and footers and redraws the table, which header clicks can then re-sort in
 * place.
 */
package com.cyrobex.track.fragment.asset;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.ReportV2Response;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.google.android.material.appbar.AppBarLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ReportV2Fragment extends GenericFragment implements OnDateFilter, APICallBack {

    private Calendar fromDate;
    private Calendar toDate;
    private TextView tv_date;
    /**
     * Suffix selector passed to Utils.getTypeText for the date label. It is overwritten by the
     * date filter's extras and reset to 2 on refresh.
     */
    public int filter_type = 2;
    private FontTextView tv_device_selected_name;
    private View view_overlay;
    private LinearLayout ll_bottom_sheet;
    private boolean isBottomSheetVisible = false;
    private AppBarLayout appbar;
    /**
     * The same list object is handed to AssetChooserAdapter in buildViews, so onResponse clears
     * and refills it in place and then notifies the adapter.
     */
    private List<Asset> myAssets = new ArrayList<>();
    /**
     * Ids sent with the report request. An empty list is shown as all assets, and closeBottomSheet
     * empties it when every asset is selected.
     */
    private List<String> deviceIds = new ArrayList<>();
    private AssetChooserAdapter mAdapter;
    private RelativeLayout rl_reff_selector;
    /**
     * Range bounds in epoch milliseconds passed to reportv2. They are null until resetDate runs in
     * buildViews.
     */
    private Long fromDateMilisec;
    private Long toDateMilisec;
    private ProgressBar pb_loader;
    /**
     * Key, not display label, of the chosen report type, taken from reportKey at the spinner's
     * position.
     */
    private String reportType;
    /**
     * Keys parallel to the spinner labels: spinner position i maps to reportKey.get(i).
     */
    private List<String> reportKey = new ArrayList<>();
    /**
     * Builds a fresh TextView on every call and ignores convertView. The closed view carries a
     * down-arrow drawable, and dropdown rows get a white background instead.
     */
    public class ReportTypeSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

        private List<String> reportTypeList;
        private Context baseActivity;

        public ReportTypeSpinnerAdapter(List<String> reportTypeList, Context baseActivity) {
            this.reportTypeList = reportTypeList;
            this.baseActivity = baseActivity;
        }

        @Override
        public int getCount() {
            return reportTypeList.size();
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(baseActivity);
            // The same dimension, truncated to int pixels, pads all four sides.
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(15);
            txt.setGravity(Gravity.LEFT);
            txt.setText(reportTypeList.get(position));
            txt.setTextColor(Color.BLACK);
            txt.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            return txt;
        }

        @Override
        public Object getItem(int position) {

            return reportTypeList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(baseActivity);
            txt.setGravity(Gravity.LEFT);
            txt.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
            txt.setTextSize(15);

            // Only the closed (selected) view gets the right-side arrow; getDropDownView rows do
            // not.
            txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
            txt.setText(reportTypeList.get(position));
            txt.setTextColor(Color.BLACK);
            return txt;
        }
    }

    @Override
    public Object getEntity(int listPosition) {
        return null;
    }


    @Override
    public void process(int requestType) {
        switch (requestType) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().reportv2(ReportV2Fragment.this, app.getCurrentUser(), deviceIds, requestType, fromDateMilisec, toDateMilisec, reportType);
                break;
            case 1:
                List<String> titles = new ArrayList<>();
                titles.add("VEHICLE");
                titles.add("ASSET");
                TrackAPIManager.getInstance().assetTitles(ReportV2Fragment.this, app.getCurrentUser(), titles, requestType);
        }
    }

    /**
     * Each report response replaces these three lists wholesale, and header clicks sort
     * tableRowList in place.
     */
    private List<String> tableHeaderList = new ArrayList<>();
    private List<String> tableFooterList = new ArrayList<>();
    private List<List<String>> tableRowList = new ArrayList<>();

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Hidden for every response, error or not, before the result is checked.
        pb_loader.setVisibility(View.GONE);
        // Results are applied only when Utils.handleResponse returns true; otherwise the table and
        // asset list stay as they were.
        if (Utils.handleResponse(ReportV2Fragment.this, error, response, baseActivity, requestCode)) {
            switch (requestCode) {
                case 0:
                    // Label rule: no ids shows all assets; one id shows the matching asset's title
                    // plus the is-selected text, and stays unchanged if no asset matches; e.g.
                    // three ids show "3 " plus the assets-selected text.
                    if (deviceIds.size() == 0) {
                        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
                    } else if (deviceIds.size() == 1) {
                        for (Asset device : myAssets) {
                            if (device.getId().equals(deviceIds.get(0))) {
                                tv_device_selected_name.setText(device.getTitle() + " "+Utils.getLocaleValue(baseActivity,getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }
                    } else {
                        tv_device_selected_name.setText(deviceIds.size() + " "+Utils.getLocaleValue(baseActivity,getResources().getString(R.string.assets_selected)));
                    }
                    // Request code 0 is taken to carry a ReportV2Response.
                    ReportV2Response reportResponse = (ReportV2Response) response;
                    tv_date.setVisibility(View.VISIBLE);
                    tableHeaderList = reportResponse.getHeaders();
                    tableRowList = reportResponse.getData();
                    tableFooterList = reportResponse.getFooters();
                    buildReportData();
                    break;
                case 1:
                    List<Asset> ds = ((DeviceListResponse) response).getData();
                    myAssets.clear();
                    // The selector is shown only for two or more assets; this code never hides it
                    // again.
                    if (ds != null && ds.size() > 1)
                        rl_reff_selector.setVisibility(View.VISIBLE);
                    if (ds != null)
                        myAssets.addAll(ds);
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    /**
     * Containers for the header row, the body rows and the footer row; each is emptied before it
     * is rebuilt.
     */
    private LinearLayout tb_header;
    private LinearLayout tb_body;
    private LinearLayout tb_footer;

    /**
     * The header is built first because it resolves the theme colour that the footer text uses.
     */
    private void buildReportData() {
        String colorCode = buildReportHeader();
        buildReportBody();
        buildReportFooter(colorCode);
    }

    private void buildReportBody() {
        // Removing old rows keeps a re-render after sorting from stacking duplicate rows.
        tb_body.removeAllViews();
        LayoutInflater vi = (LayoutInflater) baseActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One drawable is shared by every body cell: white fill with a 1 px black stroke draws the
        // grid lines.
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE); // Changes the Background color
        gd.setCornerRadius(0);
        gd.setStroke(1, Color.BLACK);
        // Each inner list becomes one horizontal row with one cell per string, so a row's length
        // follows its own list.
        for (List<String> itm : tableRowList) {
            LinearLayout llRow = new LinearLayout(getContext());
            llRow.setOrientation(LinearLayout.HORIZONTAL);
            for (String col : itm) {
                TextView myTV = (TextView) vi.inflate(R.layout.report_item, null);
                myTV.setTextColor(Color.BLACK);
                myTV.setText(col);
                myTV.setBackgroundDrawable(gd);
                myTV.setPadding(12, 20, 12, 20);
                myTV.setGravity(Gravity.CENTER);
                // Equal min and max fix every cell at 300 px, the same width used in header and
                // footer, so the columns line up.
                myTV.setMinWidth(300);
                myTV.setMaxWidth(300);
                llRow.addView(myTV, new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT));
            }
            tb_body.addView(llRow, new LinearLayout.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Draws the footer as a single horizontal row whose text uses the theme colour returned by
     * buildReportHeader.
     */
    private void buildReportFooter(String colorCode) {
        tb_footer.removeAllViews();
        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.WHITE); // Changes the Background color
        gd.setCornerRadius(0);
        gd.setStroke(1, Color.BLACK);
        // An empty footer list leaves the footer row cleared.
        if (tableFooterList.size() > 0) {
            LayoutInflater vi = (LayoutInflater) baseActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (String tv : tableFooterList) {
                TextView myTV = (TextView) vi.inflate(R.layout.report_item, null);
                if (app.getConfig().getUi().isBg())
                    myTV.setTextColor(Color.parseColor(colorCode));
                else
                    myTV.setTextColor(Color.parseColor(colorCode));
                myTV.setText(tv);
                myTV.setBackgroundDrawable(gd);
                myTV.setGravity(Gravity.CENTER);
                myTV.setPadding(12, 20, 12, 20);
                myTV.setMinWidth(300);
                myTV.setMaxWidth(300);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
                tb_footer.addView(myTV, lp);
            }
        }
    }

    /**
     * Picks the configured header bg colour when isBg is set, else the slider colour. A two-stop
     * gradient of that one colour gives a solid fill with a white stroke, and the colour string is
     * returned for the footer.
     */
    private String buildReportHeader() {
        tb_header.removeAllViews();
        String colorCode;
        if (app.getConfig().getUi().isBg()) {
            colorCode = app.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            colorCode = app.getConfig().getUi().getColors().getHeader().getSlider();
        }
        GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(colorCode), Color.parseColor(colorCode)});
        grad.setCornerRadius(0);
        grad.setStroke(1, Color.WHITE);
        if (tableHeaderList.size() > 0) {
            LayoutInflater vi = (LayoutInflater) baseActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int index = 0;
            for (String th : tableHeaderList) {
                TextView myTV = (TextView) vi.inflate(R.layout.report_item, null);
                myTV.setTextColor(Color.WHITE);
                myTV.setBackground(grad);
                myTV.setText(th);
                // The column index stored here is read back by the click handler to choose which
                // cell of each row to compare.
                myTV.setTag(index);
                myTV.setPadding(12, 20, 12, 20);
                myTV.setMinWidth(300);
                myTV.setMaxWidth(300);
                myTV.setGravity(Gravity.CENTER);
                // Sorts the rows by the clicked column, flipping the order on every click
                myTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Collections.sort(tableRowList, new Comparator<List<String>>() {
                            @Override
                            public int compare(final List<String> object1, final List<String> object2) {
                                int isize = Integer.parseInt(v.getTag().toString());
                                // Descending order is obtained by swapping the arguments.
                                if (sortDescending)
                                    return compareData(object2.get(isize), object1.get(isize));
                                return compareData(object1.get(isize), object2.get(isize));
                            }
                        });
                        // One flag serves every column, so after an ascending sort on one column,
                        // a click on another column sorts descending.
                        sortDescending = !sortDescending;
                        // All three sections are redrawn, and the header gets fresh listeners
                        // carrying the same indices.
                        buildReportData();
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT);
                tb_header.addView(myTV, lp);
                index++;
            }
        }
        return colorCode;
    }

    /**
     * Compares numerically when both strings parse as doubles, e.g. "9" before "10". If either
     * fails to parse, it falls back to String.compareTo, which by characters puts "10" before "9".
     */
    private int compareData(String dat1, String dat2) {
        try {
            Double d1 = Double.parseDouble(dat1);
            Double d2 = Double.parseDouble(dat2);
            return Double.compare(d1, d2);
        } catch (Exception e) {
            return dat1.compareTo(dat2);
        }
    }
    /**
     * Starts false, so the first header click sorts ascending.
     */
    boolean sortDescending = false;

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String startDate, String endDate, int extras, KeyValue keyValue) {
        this.fromDate = fromDate;
        this.toDate = toDate;

        this.filter_type = extras;

        if (fromDate != null&&toDate != null) {
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }

        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();
        tv_date.setText(startDate + " - " + endDate + Utils.getTypeText(baseActivity, extras));
        process(0);
    }


    @Override
    public void applyDateFilter(int from) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String startDate, String endDate, String startTime, String endTime, boolean isStartDateSet, boolean isEndDateSet, int extras, KeyValue keyValue) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String extras, LinkedHashMap<String, Object> list) {

    }

    @Override
    protected void refreshFragment() {
        deviceIds.clear();
        filter_type = 2;
        updateSpinnerDataAndFetchData();
        process(1);
    }

    @Override
    public void buildViews() {
        TextView tv_clear = (FontTextView) findViewById(R.id.tv_clear);
        tb_header = (LinearLayout) findViewById(R.id.tb_header);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tb_body = (LinearLayout) findViewById(R.id.tb_body);
        tb_footer = (LinearLayout) findViewById(R.id.tb_footer);
        rl_reff_selector = (RelativeLayout) findViewById(R.id.rl_reff_selector);
        view_overlay = rootView.findViewById(R.id.view_overlay);
        ll_bottom_sheet = (LinearLayout) rootView.findViewById(R.id.ll_bottom_sheet);
        appbar = (AppBarLayout) rootView.findViewById(R.id.appbar);
        FontTextView tv_select_device = (FontTextView) rootView.findViewById(R.id.tv_select_device);
        tv_device_selected_name = (FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        TextView tv_selected = (TextView) rootView.findViewById(R.id.tv_selected);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        // Both are set again at once by resetDate.
        fromDateMilisec = null;
        toDateMilisec = null;
        resetDate();
        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBottomSheet(true);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        rv.setLayoutManager(linearLayoutManager);
        mAdapter = new AssetChooserAdapter(myAssets, baseActivity);
        rv.setAdapter(mAdapter);
        // On each scroll, copies every pending entry in mAdapter.asset_temp_list onto the matching
        // Asset's selected flag; assets with no entry keep their flag.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for (Asset device : myAssets) {
                    if (mAdapter.asset_temp_list.get(device.getId()) != null) {
                        device.setSelected(mAdapter.asset_temp_list.get(device.getId()));
                    }
                }
            }
        });
        // Opening the sheet empties the adapter's pending map, so only choices made during this
        // opening are committed on close.
        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view_overlay.setVisibility(View.VISIBLE);
                ll_bottom_sheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible = true;
                appbar.setExpanded(true);
                Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_fast_up);
                anim.setInterpolator(new LinearInterpolator());
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                ll_bottom_sheet.startAnimation(anim);
            }
        });

        tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                baseActivity.onBackPressed();
            }
        });
        // Deselects every asset and empties deviceIds and the pending map, but neither closes the
        // sheet nor fetches; a fetch follows only when tv_selected closes it.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (Asset device : myAssets) {
                    if (device.isSelected())
                        device.setSelected(false);
                }
                deviceIds.clear();
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Default range is seven days inclusive: today minus 6 days at 00:00:00 through today at
     * 23:59:59. If today is the 10th, that is the 4th to the 10th. The label uses dateFormatter
     * plus the type text for filter_type.
     */
    private void resetDate() {
        fromDate = Calendar.getInstance();
        fromDate.add(Calendar.DAY_OF_MONTH, -6);
        setStartTime(fromDate);
        toDate = Calendar.getInstance();
        setEndTime(toDate);
        fromDateMilisec = fromDate.getTimeInMillis();
        toDateMilisec = toDate.getTimeInMillis();
        tv_date.setText(dateFormatter.format(fromDate.getTime()) + " - " + dateFormatter.format(toDate.getTime()) + Utils.getTypeText(baseActivity, filter_type));
    }

    /**
     * Moves the calendar to 23:59:59 of its own day.
     */
    private void setEndTime(Calendar toDate) {
        toDate.set(Calendar.HOUR_OF_DAY, 23);
        toDate.set(Calendar.MINUTE, 59);
        toDate.set(Calendar.SECOND, 59);
    }

    /**
     * Moves the calendar to 00:00:00 of its own day.
     */
    private void setStartTime(Calendar fromdate) {
        fromdate.set(Calendar.HOUR_OF_DAY, 0);
        fromdate.set(Calendar.MINUTE, 0);
        fromdate.set(Calendar.SECOND, 0);
    }

    @Override
    public Calendar getFromDate() {
        return this.fromDate;
    }

    /**
     * Initialised at construction, before buildViews calls resetDate, which uses it for the
     * default label.
     */
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat(
            "dd-MM-yyyy", Locale.US);

    @Override
    public Calendar getToDate() {
        return this.toDate;
    }

    /**
     * With shouldFetchData, commits pending choices onto the assets and rebuilds deviceIds from
     * every selected asset before the exit animation; the fetch waits until the animation ends.
     * Without it, nothing is committed.
     */
    public void closeBottomSheet(final boolean shouldFetchData) {
        if (shouldFetchData) {
            deviceIds.clear();
            for (Asset device : myAssets) {
                if (mAdapter.asset_temp_list.get(device.getId()) != null)
                    device.setSelected(mAdapter.asset_temp_list.get(device.getId()));
            }
            for (Asset device : myAssets) {
                if (device.isSelected())
                    deviceIds.add(device.getId());
            }
        }
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.exit_in_down);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Views are hidden only after the animation so the slide-down stays visible.
                view_overlay.setVisibility(View.GONE);
                ll_bottom_sheet.setVisibility(View.GONE);
                isBottomSheetVisible = false;
                if (shouldFetchData) {
                    // Every asset selected is requested as no asset filter
                    if (deviceIds.size() == myAssets.size())
                        deviceIds.clear();
                    process(0);
                } else {
                    // When dismissed with no ids chosen, only assets touched in the pending map
                    // are reset to unselected.
                    if (deviceIds.size() == 0) {
                        for (Asset device : myAssets) {
                            if (mAdapter.asset_temp_list.get(device.getId()) != null)
                                device.setSelected(false);
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ll_bottom_sheet.startAnimation(anim);
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; buildViews looks up its children through rootView.
        rootView = inflater.inflate(R.layout.fragment_report_v2, container, false);
    }

    /**
     * True from opening until the exit animation ends, so it still reads true while the sheet is
     * sliding away.
     */
    public boolean isBottomSheetOpened() {
        return isBottomSheetVisible;
    }

    /**
     * Fills the spinner from the customer's report-type map: values become labels and keys go into
     * reportKey at the same index, in the map's iteration order.
     */
    private void updateSpinnerDataAndFetchData() {
        reportKey.clear();
        Spinner spn_type = (Spinner) findViewById(R.id.spn_type);
        // Same colour choice as the table header: bg when isBg, else slider.
        if (app.getConfig().getUi().isBg()) {
            spn_type.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            spn_type.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        List<String> reportTypes = new ArrayList<>();
        for (Map.Entry<String, String> entry : app.getConfig().getCustomer().getReportTypes().entrySet()) {
            reportTypes.add("" + entry.getValue());
            reportKey.add("" + entry.getKey());
        }
        spn_type.setSelection(0);
        // Set directly because setSelection(0) runs before the adapter and listener are attached.
        reportType = reportKey.get(0);
        ReportTypeSpinnerAdapter reportTypeSpinnerAdapter = new ReportTypeSpinnerAdapter(reportTypes, baseActivity);
        spn_type.setAdapter(reportTypeSpinnerAdapter);
        spn_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the picked position to its key and refetches the report for that type.
                reportType = reportKey.get(i);
                process(0);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        reportTypeSpinnerAdapter.notifyDataSetChanged();
    }
}
