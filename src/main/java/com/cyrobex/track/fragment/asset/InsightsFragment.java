/*
 * Shows an insights screen for tracked assets: a date range and an asset selection drive one
 * insight request, and its response fills summary cards, a line chart for one metric, a
 * utilization pie chart and a sortable table. process(1) loads the asset list into a bottom-sheet
 * chooser, and process(0) requests insights for deviceIds between fromDateMilisec and
 * toDateMilisec. onResponse dispatches on the same request type to fill either the chooser or the
 * insight views. deviceIds, myAssets and the adapter's asset_temp_list hold the committed and
 * pending selection, while entryLocal and refreshIcon keep the charted metric across a refresh.
 * buildViews must run before any process call, since it binds the views and sets the default
 * range.
 */
package com.cyrobex.track.fragment.asset;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.AssetChooserAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDateFilter;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.model.ChartDataTab;
import com.cyrobex.track.model.InsightResponse;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.UtilizationData;
import com.cyrobex.track.response.DeviceListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.MyFormatter;
import com.cyrobex.track.views.MyMarkerView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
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

public class InsightsFragment extends GenericFragment implements APICallBack, OnDateFilter {
    private List<String> tableHeaderList;
    /**
     * Direction used by the next header click; it is flipped after every sort and shared by all
     * columns, so the first click sorts ascending and the next click on any column sorts
     * descending.
     */
    boolean sortDescending = false;
    private List<List<String>> tableRowList;
    private FontTextView error_message;
    private LinearLayout tb_header,tb_body;
    private TextView tv_date;
    private PieChart pieChart;
    private RelativeLayout rl_reff_selector;
    private TextView tv_key_utilisation;
    private LineChart lc_custom;
    private LinearLayout ll_reff_insight_container;
    private boolean loading;
    public int filter_type;
    private Calendar fromDate;
    private Calendar toDate;
    private Long fromDateMilisec;
    private Long toDateMilisec;
    private final SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    private AssetChooserAdapter mAdapter;
    private View view_overlay;
    private FontTextView tv_device_selected_name;
    /**
     * Asset ids sent with the insight request; an empty list stands for all assets, which is also
     * what closeBottomSheet stores when every asset is ticked.
     */
    private List<String> deviceIds;
    private ProgressBar pb_loader;
    LinearLayout bottomSheet;
    private int pt_device=20;
    /**
     * While this is 0, an asset-list response replaces myAssets instead of appending to it.
     */
    private int pn_device=0;
    private List<Asset> myAssets=new ArrayList<>();
    private boolean isBottomSheetVisible=false;
    private AppBarLayout appbar;
    /**
     * When true, the next setupSummary charts the metric held in entryLocal instead of the first
     * one; setupSummary sets it back to false after each build.
     */
    private boolean refreshIcon;

    /**
     * Metric card the user last tapped, kept so a refresh without changes can chart the same
     * metric again.
     */
    private Map.Entry<String, ChartDataTab> entryLocal=null;
    /**
     * Parallel to pieLables and to the pie entries by index; the slice listener finds a tapped
     * slice's label by looking up its value here.
     */
    private List<Float>pieValues=new ArrayList<>();
    private List<String>pieLables=new ArrayList<>();
    TextView keyTitle;

    public InsightsFragment(){
        super();
        deviceIds=new ArrayList<>();
        // Default filter type, used only to build the date range text through Utils.getTypeText.
        filter_type=2;
        tableHeaderList=new ArrayList<>();
        tableRowList=new ArrayList<>();
        refreshIcon=false;
    }
    public boolean isBottomSheetOpened(){
        return isBottomSheetVisible;
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_insight, container, false);
    }

    @Override
    public void buildViews() {
        // Clears any earlier selection so a rebuilt view starts with all assets; the range fields
        // set to null here are filled again by resetDate below.
        deviceIds.clear();
        fromDateMilisec=null;
        toDateMilisec=null;
        tv_date=findViewById(R.id.tv_date);
        tb_header=findViewById(R.id.tb_header);
        error_message=findViewById(R.id.error_message);
        tb_body=findViewById(R.id.tb_body);
        // resetDate writes into tv_date, so it has to come after tv_date is looked up above.
        resetDate();
        tv_key_utilisation=findViewById(R.id.tv_key_utilisation);
        FontTextView tv_clear=findViewById(R.id.tv_clear);
        lc_custom=findViewById(R.id.lc_custom);
        ll_reff_insight_container=findViewById(R.id.ll_reff_insight_container);
        keyTitle=findViewById(R.id.tv_key);
        pb_loader=findViewById(R.id.pb_loader);
        view_overlay = (View) rootView.findViewById(R.id.view_overlay);
        tv_device_selected_name=(FontTextView) rootView.findViewById(R.id.tv_device_selected_name);
        rl_reff_selector=findViewById(R.id.rl_reff_selector);
        bottomSheet = rootView.findViewById(R.id.ll_bottom_sheet);
        pieChart=rootView.findViewById(R.id.pie_chart);
        appbar = rootView.findViewById(R.id.appbar);
        FontTextView tv_select_device=(FontTextView) rootView.findViewById(R.id.tv_select_device);
        rootView.findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.onBackPressed();
            }
        });
        rootView.findViewById(R.id.tv_selected).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeBottomSheet(true);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        RecyclerView rv_layout = (RecyclerView) rootView.findViewById(R.id.rv_layout);
        rv_layout.setLayoutManager(layoutManager);
        // The adapter shares the myAssets list, so changes to that list reach the chooser after
        // notifyDataSetChanged; pending ticks live in the adapter's asset_temp_list, keyed by
        // asset id.
        mAdapter=new AssetChooserAdapter(myAssets,baseActivity);
        rv_layout.setAdapter(mAdapter);
        // On every scroll, copies each pending tick from asset_temp_list onto the matching Asset;
        // assets with no entry in the map keep their current flag.
        rv_layout.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                for(Asset asset:myAssets){
                    if(mAdapter.asset_temp_list.get(asset.getId())!=null)
                        asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
                }
            }
        });


        // Opening the chooser clears the pending map, so the sheet starts from the selected flags
        // already stored on the assets; the app bar is expanded first.
        tv_select_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                view_overlay.setVisibility(View.VISIBLE);
                bottomSheet.setVisibility(View.VISIBLE);
                isBottomSheetVisible=true;
                appbar.setExpanded(true);
                Animation am = AnimationUtils.loadAnimation(getActivity(), com.cyrobex.track.R.anim.enter_in_fast_up);
                am.setInterpolator(new LinearInterpolator());
                mAdapter.asset_temp_list.clear();
                mAdapter.notifyDataSetChanged();
                bottomSheet.startAnimation(am);

            }
        });

        // Unticks every asset and empties both the pending map and deviceIds without sending a
        // request; a later apply rebuilds deviceIds from the asset flags anyway.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(Asset asset:myAssets){
                    if(asset.isSelected())
                        asset.setSelected(false);
                }
                mAdapter.asset_temp_list.clear();
                deviceIds.clear();
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * With isChanged true, pending ticks are merged into the assets and deviceIds is rebuilt from
     * the selected flags in myAssets order; with false, the assets are put back to match deviceIds
     * once the sheet has closed. The request and the revert both wait for the exit animation to
     * end, so they run after the sheet is hidden.
     */
    public void closeBottomSheet(boolean isChanged){
        if(isChanged){
            deviceIds.clear();
            for(Asset asset:myAssets){
                if(mAdapter.asset_temp_list.get(asset.getId())!=null)
                    asset.setSelected(mAdapter.asset_temp_list.get(asset.getId()));
            }

            for(Asset asset: myAssets) {
                if(asset.isSelected())
                    deviceIds.add(asset.getId());
            }
        }
        Animation am = AnimationUtils.loadAnimation(getActivity(), com.cyrobex.track.R.anim.exit_in_down);

        am.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                view_overlay.setVisibility(View.GONE);
                bottomSheet.setVisibility(View.GONE);
                isBottomSheetVisible=false;
                if(isChanged){
                    // Ticking every asset is sent as an empty list, the same as all assets: with 5
                    // assets all ticked, 5 equals 5 and deviceIds is cleared.
                    if(deviceIds.size() == myAssets.size())
                        deviceIds.clear();
                   process(0);
                }
                else{

                    // No committed selection: only assets touched in the pending map are unticked,
                    // which undoes the ticks made while the sheet was open.
                    if(deviceIds.size()==0){
                        for(Asset asset:myAssets){
                            if(mAdapter.asset_temp_list.get(asset.getId())!=null)
                                asset.setSelected(false);
                        }
                    }
                    else{
                        // Otherwise each asset's flag is reset to whether its id is in the
                        // committed deviceIds.
                        for(Asset asset:myAssets)
                            asset.setSelected(deviceIds.contains(asset.getId()));
                    }
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        bottomSheet.startAnimation(am);
    }

    @Override
    public void process(int asyncId) {
        loading=true;
        switch (asyncId) {
            case 1:
                List<String> collectionNames=new ArrayList<>();
                collectionNames.add("VEHICLE");
                collectionNames.add("ASSET");
                // Asset titles are requested from both the VEHICLE and ASSET collections in one
                // call.
                TrackAPIManager.getInstance().assetTitles(this, app.getCurrentUser(), collectionNames, 1);
                break;
        case 0:
            pb_loader.setVisibility(View.VISIBLE);
            // The request carries only the selection and the millisecond range; filter_type is not
            // sent.
            TrackAPIManager.getInstance().insight(this, app.getCurrentUser(),deviceIds, 0,fromDateMilisec,toDateMilisec);
            break;
        }
    }

    @Override
    public void onResponse(GenericResponse response,final APIError errorData, int requestType) {
        loading=false;
        // The loader is hidden for every response type before Utils.handleResponse decides whether
        // to go on.
        pb_loader.setVisibility(View.GONE);
        boolean goSuccess= Utils.handleResponse(this,errorData, response, baseActivity, requestType);

        if (!goSuccess) return;

        switch (requestType) {
            case 0:
                // Selection label: none means all assets, one shows that asset's title, more show
                // a count. If the single id matches no loaded asset, the label is left unchanged.
                if (deviceIds.size() == 0)
                    tv_device_selected_name.setLocaleText(getResources().getString(R.string.all_asset));
                else{
                    if (deviceIds.size() == 1){
                        for (Asset asset : myAssets) {
                            if (asset.getId().equals(deviceIds.get(0))) {
                                tv_device_selected_name.setText(asset.getTitle()+" "+ Utils.getLocaleValue(baseActivity,getResources().getString(R.string.is_selected)));
                                break;
                            }
                        }

                    }
                    else {
                        tv_device_selected_name.setText(deviceIds.size()+" "+ Utils.getLocaleValue(baseActivity,getResources().getString(R.string.assets_selected)));
                    }
                }
                InsightResponse insightReponse=(InsightResponse)response;
                tv_date.setVisibility(View.VISIBLE);
                // The table lists are stored before the summary and pie are built; buildReportData
                // at the end reads them.
                tableHeaderList=insightReponse.getHeaders();
                tableRowList=insightReponse.getDataReport();
                setupSummary(insightReponse);
                lc_custom.setVisibility(View.VISIBLE);
                setUpPieChart(insightReponse);
                buildReportData();
                break;
            case 1:
                DeviceListResponse assetResponse = (DeviceListResponse) response;
                List<Asset>assets=assetResponse.getData();
                if(pn_device==0){
                    myAssets.clear();
                    // The asset selector row is shown only when the first page holds more than one
                    // asset.
                    if(assets!=null && assets.size()>1)
                        rl_reff_selector.setVisibility(View.VISIBLE);

                }
                myAssets.addAll(assets);
                mAdapter.notifyDataSetChanged();
                break;

        }
    }

    private void setUpPieChart(InsightResponse insightReponse){
        // The pie and its title are shown only when the response has at least one utilization
        // item; otherwise both are hidden.
        if(insightReponse.getUtilzation()!=null && insightReponse.getUtilzation().size()>0) {
            pieChart.setVisibility(View.VISIBLE);
            pieChart.setUsePercentValues(true);
            tv_key_utilisation.setVisibility(View.VISIBLE);
            tv_key_utilisation.setText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.utilization)));
            Description description = pieChart.getDescription();
            description.setEnabled(false);
            pieChart.setExtraOffsets(5, 10, 5, 5);
            pieChart.setDragDecelerationFrictionCoef(0.95f);

            pieChart.setDrawHoleEnabled(true);
            pieChart.setHoleColor(Color.WHITE);
            pieChart.setTransparentCircleColor(Color.WHITE);
            pieChart.setTransparentCircleAlpha(110);
            pieChart.setHoleRadius(58f);
            pieChart.setTransparentCircleRadius(61f);
            pieChart.setDrawCenterText(true);
            pieChart.setRotationAngle(0);
            pieChart.setCenterText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.utilization)));
            pieChart.setCenterTextSize(16);
            pieChart.setCenterTextColor(TrackApplication.primary);
            pieChart.setRotationEnabled(true);
            pieChart.setHighlightPerTapEnabled(true);
            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // Maps the tapped slice back to its label by value; indexOf returns the first
                    // match, so when two slices share a value the earlier slice's label is shown.
                    pieChart.setCenterText(pieLables.get(pieValues.indexOf(e.getY())));
                }
                @Override
                public void onNothingSelected() {
                    // Clearing the selection puts the default utilization title back in the
                    // centre.
                    pieChart.setCenterText(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.utilization)));
                }
            });
            pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
            Legend l = pieChart.getLegend();
            l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
            l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
            l.setOrientation(Legend.LegendOrientation.VERTICAL);
            l.setDrawInside(false);
            l.setXEntrySpace(7f);
            l.setYEntrySpace(0f);
            l.setYOffset(0f);
            // setPieData also refills pieValues and pieLables, which the selection listener above
            // reads.
            setPieData(insightReponse.getUtilzation());
            pieChart.setEntryLabelColor(Color.WHITE);
            pieChart.setEntryLabelTextSize(12f);
            pieChart.setDrawEntryLabels(false);

        }
        else {
            pieChart.setVisibility(View.GONE);
            tv_key_utilisation.setVisibility(View.GONE);
        }
    }

    /**
     * Sets up lc_custom for one metric: the marker gets the x-axis labels, unit and metric name
     * for its popup, the x axis is hidden, and the left axis starts at 0. setPieData(cc, values,
     * lc_custom) then loads the line data, and animateX draws it.
     */
    private void setupChartView(String cc, List<Float> values, List<String> xAxis, String type,String label){
        YAxis leftAxis = lc_custom.getAxisLeft();
        leftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        leftAxis.setDrawZeroLine(false);
        leftAxis.setXOffset(10);
        leftAxis.setAxisLineColor(Color.WHITE);

        // A new marker is made on each call, so it always carries the labels of the metric now on
        // show.
        MyMarkerView mv = new MyMarkerView(getActivity(), com.cyrobex.track.R.layout.custom_marker_view, xAxis, type,label);
        mv.setChartView(lc_custom);
        lc_custom.setMarker(mv);

        YAxis rightAxis = lc_custom.getAxisRight();
        rightAxis.setEnabled(false);
        lc_custom.setTouchEnabled(true);
        lc_custom.setDragEnabled(true);
        lc_custom.setScaleEnabled(true);
        lc_custom.setOnChartGestureListener(new OnChartGestureListener() {
            @Override
            public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {

            }

            @Override
            public void onChartLongPressed(MotionEvent me) {

            }

            @Override
            public void onChartDoubleTapped(MotionEvent me) {

            }

            @Override
            public void onChartSingleTapped(MotionEvent me) {

            }

            @Override
            public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {

            }

            @Override
            public void onChartScale(MotionEvent me, float scaleX, float scaleY) {

            }

            @Override
            public void onChartTranslate(MotionEvent me, float dX, float dY) {

            }
        });


        lc_custom.getAxisLeft().setAxisMinimum(0);
        XAxis xAxisDrawable = lc_custom.getXAxis();
        xAxisDrawable.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxisDrawable.setDrawGridLines(false);
        xAxisDrawable.setAxisMinimum(0);
        xAxisDrawable.setEnabled(false);
        setPieData(cc,values,lc_custom);
        lc_custom.animateX(800);
        lc_custom.getDescription().setEnabled(false);
        lc_custom.getLegend().setEnabled(false);
    }

    /**
     * Lays out the metric cards two per row and picks which metric the line chart shows. With 3
     * entries, cards 1 and 2 fill the first row, which is added once it holds 2 children; card 3
     * starts a new row, isFirst stays false, and that half-filled row is added after the loop.
     * With no entries nothing is added.
     */
    private void setupSummary(InsightResponse rep){
        ll_reff_insight_container.removeAllViews();
        View v_row = null;
        LinearLayout ll_reff_row = null;
        boolean isFirst=true;
        int count=0;
        // Each metric is looked up by its key in rep.getChart(), so the chart map is expected to
        // hold an entry for every key in getData() whenever it is non-empty.
        for (Map.Entry<String, ChartDataTab> entry : rep.getData().entrySet()) {

                // two insight cards per row
                if(isFirst||v_row==null) {
                    v_row = LayoutInflater.from(baseActivity).inflate(R.layout.item_row_insight, null);
                    ll_reff_row = v_row.findViewById(R.id.ll_reff_row);
                    isFirst=false;
                }
                View v = LayoutInflater.from(baseActivity).inflate(R.layout.item_insight, null);
                TextView tv_title=v.findViewById(R.id.tv_title);
                TextView tv_value=v.findViewById(R.id.tv_value);
                TextView tv_value_diff=v.findViewById(R.id.tv_value_diff);
                TextView tv_key=v.findViewById(R.id.tv_key);
                tv_title.setText("("+entry.getValue().getLabel()+")");
                tv_value.setText(entry.getValue().getValue());
                tv_key.setText(entry.getKey());

                if(!refreshIcon) {
                    // In a normal build only the first entry is charted; count stops the later
                    // entries from replacing it.
                    if (count == 0) {
                        count++;
                        keyTitle.setText(entry.getKey());
                        if (rep.getChart() != null && rep.getChart().size() > 0) {
                            setupChartView(entry.getValue().getCc(), rep.getChart().get(entry.getKey()).getValues(), rep.getChart().get(entry.getKey()).getxAxis(), rep.getChart().get(entry.getKey()).getUnit(), entry.getKey());
                        }
                    }
                }
                else{
                    // During a no-change refresh, the last tapped metric is charted, or the first
                    // entry if none was tapped yet. Its key comes from the earlier response and is
                    // looked up in the new chart map.
                    if(entryLocal==null)
                        entryLocal=entry;

                    if(entryLocal!=null) {
                        keyTitle.setText(entryLocal.getKey());
                        if (rep.getChart() != null && rep.getChart().size() > 0) {
                            setupChartView(entryLocal.getValue().getCc(), rep.getChart().get(entryLocal.getKey()).getValues(), rep.getChart().get(entryLocal.getKey()).getxAxis(), rep.getChart().get(entryLocal.getKey()).getUnit(), entryLocal.getKey());
                        }
                    }
                }


                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a card remembers its entry, so refreshFragmentWithNoChange keeps
                        // charting this metric.
                        entryLocal=entry;
                        keyTitle.setText(entry.getKey());
                        if (rep.getChart() != null && rep.getChart().size() > 0) {
                            setupChartView(entry.getValue().getCc(), rep.getChart().get(entry.getKey()).getValues(), rep.getChart().get(entry.getKey()).getxAxis(), rep.getChart().get(entry.getKey()).getUnit(), entry.getKey());
                        }
                    }
                });

                // cc and diffColor must be color strings that Color.parseColor accepts, such as
                // "#RRGGBB"; otherwise it throws IllegalArgumentException.
                tv_value.setTextColor(Color.parseColor(entry.getValue().getCc()));
                tv_value_diff.setTextColor(Color.parseColor(entry.getValue().getDiffColor()));
                tv_value_diff.setText(entry.getValue().getDiff());
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                // Weight 1 on both cards splits the row width equally between them.
                params.weight=1;
                ll_reff_row.addView(v,params);

                if(ll_reff_row.getChildCount()==2) {
                    ll_reff_insight_container.addView(v_row);
                    isFirst=true;
                }
        }
        // The override lasts for one build only, so the next normal refresh goes back to the first
        // metric.
        refreshIcon=false;
        if(!isFirst)
            ll_reff_insight_container.addView(v_row);
    }



    @Override
    public void onRequestTimeOut() {
    }
    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void applyDateFilter(int selected) {

    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateStr, String toDateStr, int type, KeyValue keyValue) {
        this.fromDate = fromDate;
        this.toDate = toDate;
        filter_type=type;
        if(fromDate!=null&&toDate!=null){
            // These set calls change the Calendar objects the caller passed in, which are also the
            // ones returned by getFromDate and getToDate.
            fromDate.set(Calendar.HOUR_OF_DAY, 0);
            fromDate.set(Calendar.MINUTE, 0);
            fromDate.set(Calendar.SECOND, 0);
            toDate.set(Calendar.HOUR_OF_DAY, 23);
            toDate.set(Calendar.MINUTE, 59);
            toDate.set(Calendar.SECOND, 59);
        }
        // Both dates must be non-null here, since getTimeInMillis is called on them outside the
        // null check.
        fromDateMilisec=fromDate.getTimeInMillis();
        toDateMilisec=toDate.getTimeInMillis();
        tv_date.setText(fromDateStr + " - " + toDateStr+ Utils.getTypeText(baseActivity,filter_type));
        process(0);
    }

    @Override
    public void applyDateFilter(Calendar fromDate, Calendar toDate, String fromDateStr, String toDateStr, String fromDatetimeStr, String toDatetimeStr, boolean isFromTime, boolean isToTime, int type, KeyValue keyValue) {

    }

    @Override
    public void applyDateFilter(Calendar selectedDate, Calendar currentDate, String selectedDateStr, LinkedHashMap<String, Object> options) {

    }

    /**
     * Default range of seven calendar days ending today: on day 10 of a month it runs from day 4
     * at 00:00:00 to day 10 at 23:59:59.
     */
    private void resetDate(){
        fromDate = Calendar.getInstance();
       fromDate.add(Calendar.DATE,-6);
        setStartTime(fromDate);
        toDate = Calendar.getInstance();
        setEndTime(toDate);
        fromDateMilisec=fromDate.getTimeInMillis();
        toDateMilisec=toDate.getTimeInMillis();
        tv_date.setText(dateFormatter.format(fromDate.getTime()) + " - " + dateFormatter.format(toDate.getTime()) + Utils.getTypeText(baseActivity,filter_type));
    }
    private void setEndTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
    }

    private void setStartTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
    }


    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public Calendar getFromDate() {
        return fromDate;
    }

    @Override
    public Calendar getToDate() {
        return toDate;
    }

    private void buildReportData(){
        buildReportHeader();buildReportBody();
    }

    private  String  buildReportHeader(){
        // Rebuilds the header from tableHeaderList. The fill is the header bg color from the
        // config when isBg is set, otherwise the slider color; two equal gradient stops give a
        // solid fill. The color string is returned to the caller.
        tb_header.removeAllViews();

        String primary=app.getConfig().getUi().isBg()?app.getConfig().getUi().getColors().getHeader().getBg():app.getConfig().getUi().getColors().getHeader().getSlider();

        GradientDrawable gd = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(primary), Color.parseColor(primary)});
        gd.setCornerRadius(0f);
        gd.setStroke(1, Color.WHITE);
        LinearLayout.LayoutParams lp;
        final LayoutInflater vi;
        int index=0;
        if(tableHeaderList.size()>0){
            vi = (LayoutInflater) baseActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for(final String s:tableHeaderList){
                TextView tc = (TextView) vi.inflate(R.layout.report_item, null);
                tc.setTextColor(Color.WHITE);
                tc.setBackground(gd);
                tc.setText(s);
                tc.setSingleLine(true);
                // Each cell's tag holds its column index, which the click handler reads back to
                // choose the sort column.
                tc.setTag(index);
                tc.setPadding(12, 20, 12, 20);
                // Header and body cells share a fixed width of 300 px, so columns line up without
                // a shared table layout.
                tc.setMinWidth(300);
                tc.setMaxWidth(300);
                tc.setGravity(Gravity.CENTER);
                // clicking a header sorts the rows by that column, toggling the direction
                tc.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sorts the shared row list in place by the tapped column, then rebuilds
                        // header and body. Every row must have a value at that column index.
                        Collections.sort(tableRowList, new Comparator<List<String>>(){
                            public int compare(List<String> o1, List<String> o2) {
                                int column = Integer.parseInt(v.getTag().toString());
                                // Descending order is made by swapping the arguments rather than
                                // negating the result.
                                return  sortDescending?compareData(o2.get(column),o1.get(column)):compareData(o1.get(column),o2.get(column));
                            }
                        });
                        sortDescending=!sortDescending;
                        buildReportData();


                    }
                });
                lp= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                tb_header.addView(tc,lp);
                index++;
            }
        }
        return primary;
    }

    private void buildReportBody(){
        // One horizontal LinearLayout per row, with one fixed-width cell per value. A null or
        // empty row list shows error_message instead of rows.
        tb_body.removeAllViews();
        if(tableRowList!=null && tableRowList.size()>0){
            tb_body.setVisibility(View.VISIBLE);
            error_message.setVisibility(View.GONE);
            final LayoutInflater vi = (LayoutInflater) baseActivity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // One drawable is shared by all body cells, giving each a white fill with a 1 px black
            // border.
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.WHITE); // Changes this drawbale to use a single color instead of a gradient
            gd.setCornerRadius(0);
            gd.setStroke(1, Color.BLACK);
            for(List<String> row:tableRowList){
                LinearLayout ll = new LinearLayout(getContext());
                ll.setOrientation(LinearLayout.HORIZONTAL);
                for(String item:row){
                    TextView tc = (TextView) vi.inflate(R.layout.report_item, null);
                    tc.setTextColor(Color.BLACK);
                    tc.setText(item);
                    tc.setBackgroundDrawable(gd);
                    tc.setSingleLine(true);
                    tc.setPadding(12, 20, 12, 20);
                    tc.setMinWidth(300);
                    tc.setMaxWidth(300);
                    tc.setGravity(Gravity.CENTER);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    ll.addView(tc,lp);
                }
                tb_body.addView(ll,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
        }
        else{
            error_message.setVisibility(View.VISIBLE);
        }
    }
    // numeric comparison when both values parse as numbers, text comparison otherwise
    private int compareData(String value1, String value2){
        try{
            Double v1=Double.parseDouble(value1);
            Double v2=Double.parseDouble(value2);
            return Double.compare(v1,v2);

        }catch (Exception e){
         return value1.compareTo(value2);
        }

    }

    @Override
    public void refreshFragment(){
        deviceIds.clear();
        process(0);
        filter_type=2;
        process(1);
    }

    public void refreshFragmentWithNoChange(){
        // Refetches with the same selection and range; refreshIcon makes setupSummary chart the
        // last tapped metric again.
        refreshIcon=true;
        process(0);
    }

    /**
     * Builds one slice, one color and one entry in each parallel list per utilization item, so
     * slice i, pieValues[i] and pieLables[i] all describe item i.
     */
    private void setPieData(List<UtilizationData> utilization) {

        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        final ArrayList<Integer> colors=new ArrayList<>();
        pieValues.clear();
        pieLables.clear();
        for(UtilizationData data:utilization){
            entries.add(new PieEntry(data.getValue(),data.getLabel()));
            colors.add(Color.parseColor(data.getCc()));
            pieValues.add(data.getValue());
            pieLables.add(data.getLabel());
        }

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        // Holo blue is appended after the per-slice colors, so slice i still takes the color
        // parsed from item i.
        colors.add(ColorTemplate.getHoloBlue());
        dataSet.setColors(colors);
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new MyFormatter());
        data.setValueTextSize(11f);
        data.setDrawValues(true);
        data.setValueTextColor(Color.BLACK);
        pieChart.setData(data);
        // Clears any highlight left from the previous data before redrawing.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }

    /**
     * Fills the line chart: x is the point's index and y its value, so 4 values give points at x 0
     * to 3. The line, fill and circles all use the metric color cc.
     */
    private void setPieData(String cc, List<Float> values, LineChart mChart) {
        ArrayList<Entry> entries = new ArrayList<Entry>();

        for(int i=0;i<values.size();i++){
            entries.add(new Entry(i,values.get(i)));
        }

        LineDataSet set1;
        // create a dataset and give it a type
        set1 = new LineDataSet(entries,"");
        set1.setDrawValues(false);
        set1.setDrawFilled(true);
        // Circles are drawn only for 15 points or fewer: 15 points get circles, 16 do not.
        if(values.size()<=15) {
            set1.setDrawCircles(true);
            set1.setCircleColor(Color.parseColor(cc));
        }
        else
            set1.setDrawCircles(false);
        set1.setFillAlpha(150);

        set1.setHighLightColor(Color.parseColor("#000000"));
        set1.setHighlightLineWidth(1f);

        set1.setDrawHorizontalHighlightIndicator(false);
        set1.setFillColor(Color.parseColor(cc));

        set1.setColor(Color.parseColor(cc));
        set1.setFillColor(Color.parseColor(cc));


        // set1 was created just above, so this always picks the mode opposite to a new data set's
        // default.
        set1.setMode(set1.getMode() == LineDataSet.Mode.CUBIC_BEZIER
                ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);

        // create a data object with the datasets
        LineData data = new LineData(set1);

        // set data
        mChart.setData(data);
    }


}
