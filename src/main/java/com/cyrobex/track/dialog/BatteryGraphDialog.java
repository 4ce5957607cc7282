/*
 * Plots the battery level of a list of location records as a filled red line chart in a dialog
 * opened from AssetDetailActivity. onCreate keeps only records that have both a time and a battery
 * value. It turns each one into a float level and a formatted date string at the same index.
 * setupLineChartView configures the axes and a marker view that receives the date list, then calls
 * setLineChartData to build the single data set. Point i is drawn at x = i, so the date list
 * handed to the marker lines up with the x positions.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Loc;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BatteryGraphDialog extends Dialog {

    private BatteryGraphDialog instance;
    private AssetDetailActivity baseActivity;
    private List<Loc> data = new ArrayList<>();
    private TrackApplication application;

    public BatteryGraphDialog(@NonNull Context context, List<Loc> dataList) {
        super(context);
        this.instance = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The context must be an AssetDetailActivity or this cast throws.
        baseActivity = (AssetDetailActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.data = dataList;
    }

    private void setLineChartData(List<Float> values, LineChart chart) {
        final ArrayList<Entry> yVals = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            // The x value is the index, not the time, so points are evenly spaced even when the
            // readings are not.
            yVals.add(new Entry((float) i, values.get(i)));
        }
        LineDataSet set;
        set = new LineDataSet(yVals, "");
        set.setDrawValues(false);
        set.setDrawFilled(true);
        // Dots are drawn only for small series: 15 points show circles, 16 do not.
        if (values.size() <= 15) {
            set.setDrawCircles(true);
            set.setCircleColor(Color.RED);
        } else {
            set.setDrawCircles(false);
        }
        set.setFillAlpha(150);
        set.setHighLightColor(Color.parseColor("#000000"));
        set.setHighlightLineWidth(1f);
        set.setDrawHorizontalHighlightIndicator(false);
        set.setFillColor(Color.parseColor("#CD5C5C"));
        set.setColor(Color.RED);
        // The set was just built, so this toggle starts from the library's default LINEAR mode and
        // ends in CUBIC_BEZIER.
        set.setMode(set.getMode() == LineDataSet.Mode.CUBIC_BEZIER
                ? LineDataSet.Mode.LINEAR
                : LineDataSet.Mode.CUBIC_BEZIER);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(set);
        LineData data = new LineData(dataSets);
        chart.setData(data);
    }

    private void setupLineChartView(List<Float> values, List<String> dates, LineChart chart) {

        YAxis yAxis = chart.getAxisLeft();
        yAxis.removeAllLimitLines();
        yAxis.setDrawZeroLine(false);
        yAxis.setXOffset(10f);
        yAxis.setAxisLineColor(Color.BLACK);

        MyMarkerView markerView = new MyMarkerView(baseActivity, R.layout.custom_marker_view, dates, null, null);
        markerView.setChartView(chart);
        chart.setMarker(markerView);

        chart.getAxisRight().setEnabled(false);
        chart.setTouchEnabled(true);
        chart.setDragEnabled(true);
        chart.setScaleEnabled(true);
        // The Y axis always starts at 0, so a level is drawn from zero and not from the lowest
        // reading.
        chart.getAxisLeft().setAxisMinimum(0f);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setDrawGridLines(true);
        xAxis.setAxisMinimum(0f);
        // The X axis is hidden, since its values are only indices.
        xAxis.setEnabled(false);

        setLineChartData(values, chart);
        chart.animateX(800);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_battery_graph);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        FontBoldTextView title = findViewById(R.id.tv_title);
        ImageView iv_back = findViewById(R.id.iv_back_btn);
        // The config is not null-checked here, unlike in the attach dialog.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.rl_header));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        iv_back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LineChart lineChart = findViewById(R.id.lc_battery);
        lineChart.removeAllViews();
        lineChart.clear();
        List<Float> batteryLevel = new ArrayList<>();
        List<String> updatedDate = new ArrayList<>();
        // Null or empty data leaves the chart blank and unconfigured. If every record lacks a time
        // or battery value, the setup still runs with empty lists.
        if (data != null && data.size() > 0) {
            for (Loc model : data) {
                if (model.getTime() != null && model.getBty() != null) {
                    // intValue drops any fractional part of the battery value.
                    batteryLevel.add((float) model.getBty().intValue());
                    // hh with aaa gives a 12-hour clock with an AM/PM marker. The time is taken as
                    // epoch milliseconds and formatted in the default locale and time zone.
                    String pattern = "dd-MM-yyyy hh:mm aaa";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    Date javaDate = new Date(model.getTime().longValue());
                    String date = simpleDateFormat.format(javaDate.getTime());
                    updatedDate.add(date);
                }
            }
            setupLineChartView(batteryLevel, updatedDate, lineChart);
        }
    }

}
