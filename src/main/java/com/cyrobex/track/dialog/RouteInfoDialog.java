/*
 * Shows a full-screen summary of one asset route from the AssetRouteResponse given at
 * construction: title, start and end times, start and end addresses with icons, total distance,
 * and a vertical timeline of stops. onCreate fills every view in one pass. It picks two theme
 * colors from the header config, one for fills and one for text and icons. Each stop becomes a
 * timeline row shown on its left or right side, and setViewHeight keeps that row's center line as
 * tall as the visible side. When the response is null, only the header is styled and the loader
 * stays visible.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.RouteStop;
import com.cyrobex.track.response.AssetRouteResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

/**
 * The context passed in must be an AssetDetailActivity, which the constructor casts.
 */
public class RouteInfoDialog extends GenericDialog {

    private AssetDetailActivity baseActivity;
    private AssetRouteResponse assetRouteResponse;
    private TrackApplication application;
    private RouteInfoDialog instance = this;

    /**
     * Only keeps the response; views are filled from it in onCreate.
     */
    public RouteInfoDialog(Context context, AssetRouteResponse assetRouteResponse) {
        super(context);
        // Window features have to be requested before onCreate sets content, so the request is
        // made in the constructor.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Throws ClassCastException for any other context type.
        baseActivity = (AssetDetailActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.assetRouteResponse = assetRouteResponse;
    }


    /**
     * Makes view a 2-pixel-wide line centered in rl, with its height following rl's measured
     * height. The listener is never removed, so it lives as long as rl's view tree. Example: rl
     * measures 140, so the line becomes 2 by 140 and a new layout pass runs. On that pass the
     * height already equals 140 and the method returns early, which ends the cycle.
     */
    private void setViewHeight(final RelativeLayout rl, final View view) {
        // match the view's height to the layout once it has been measured
        ViewTreeObserver vto = rl.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs on every global layout pass rather than once, so the line tracks later size
            // changes of rl. The height is re-applied only when it changed: setting the params
            // asks for another layout pass.
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {

                int height = rl.getMeasuredHeight();
                // The null check covers the first pass, before the view has been given layout
                // params.
                if (view.getLayoutParams() != null && view.getLayoutParams().height == height) {
                    return;
                }
                RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(2,
                        height);
                view.setLayoutParams(viewParams);
                // The centering rule is added to the params read back from the view, which are
                // then set again so CENTER_IN_PARENT takes effect.
                viewParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                viewParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                view.setLayoutParams(viewParams);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_route_info);
        // Hidden further down, and only when a response is present.
        ProgressBar pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        final View headerLayout = (View) findViewById(R.id.header_layout);

        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);

        TextView tv_title = (TextView) findViewById(R.id.title);
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        FontTextView tv_start_time = (FontTextView) findViewById(R.id.tv_start_time);
        FontTextView tv_end_time = (FontTextView) findViewById(R.id.tv_end_time);
        FontTextView tv_source = (FontTextView) findViewById(R.id.tv_source);
        FontTextView tv_destination = (FontTextView) findViewById(R.id.tv_destination);
        LinearLayout ll_km = (LinearLayout) findViewById(R.id.ll_km);
        FontTextView tv_distance = (FontTextView) findViewById(R.id.tv_distance);
        LinearLayout ll_stops = (LinearLayout) findViewById(R.id.ll_stops);
        RelativeLayout rl_route = (RelativeLayout) findViewById(R.id.rl_route);


        ImageView iv_start = (ImageView) findViewById(R.id.iv_start);
        ImageView iv_end = (ImageView) findViewById(R.id.iv_end);

        // When isBg is true, the header background color fills boxes and lines and the slider
        // color tints text and icons; otherwise the two are swapped. Both strings go through
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
        String backgroundColor = null, fontColor = null;
        if (application.getConfig().getUi().isBg()) {
            backgroundColor = application.getConfig().getUi().getColors().getHeader().getBg();
            fontColor = application.getConfig().getUi().getColors().getHeader().getSlider();
        } else {
            backgroundColor = application.getConfig().getUi().getColors().getHeader().getSlider();
            fontColor = application.getConfig().getUi().getColors().getHeader().getBg();
        }

        // The top divider takes the fill color whether or not the time row ends up shown.
        findViewById(R.id.view_divider).setBackgroundColor(Color.parseColor(backgroundColor));

        if (assetRouteResponse != null) {
            pb_loader.setVisibility(View.GONE);


            // Falls back to the localized route-info label when the response has no title.
            if (assetRouteResponse.getTitle() != null) {
                tv_title.setText(assetRouteResponse.getTitle());
            } else {
                tv_title.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.route_info)));
            }

            // Times are shown only as a pair, and the divider under them shares their visibility.
            if (assetRouteResponse.getStartTime() != null && assetRouteResponse.getEndTime() != null) {
                findViewById(R.id.ll_time).setVisibility(View.VISIBLE);
                findViewById(R.id.view_divider).setVisibility(View.VISIBLE);
                tv_start_time.setText(assetRouteResponse.getStartTime());
                tv_end_time.setText(assetRouteResponse.getEndTime());
            } else {
                findViewById(R.id.ll_time).setVisibility(View.GONE);
                findViewById(R.id.view_divider).setVisibility(View.GONE);
            }
            if (assetRouteResponse.getStart() != null) {
                // The address view is shown only when both geo and address are present; otherwise
                // its visibility stays as the layout sets it.
                if (assetRouteResponse.getStart().getGeo() != null && assetRouteResponse.getStart().getGeo().getAddress() != null) {
                    tv_source.setVisibility(View.VISIBLE);
                    tv_source.setText(assetRouteResponse.getStart().getGeo().getAddress());
                }
                if (assetRouteResponse.getStart().getIcon() != null) {
                    // Icons are cropped to fill the image view, and the flag drawable shows while
                    // they load.
                    Picasso.with(baseActivity).load(assetRouteResponse.getStart().getIcon())
                            .fit().centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.starting_flag)).into(iv_start);
                }
            } else {
                tv_source.setVisibility(View.GONE);
            }

            if (assetRouteResponse.getEnd() != null) {

                // The arrow between the two addresses appears only together with the destination.
                if (assetRouteResponse.getEnd().getGeo() != null && assetRouteResponse.getEnd().getGeo().getAddress() != null) {
                    tv_destination.setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_address_arrow).setVisibility(View.VISIBLE);
                    tv_destination.setText(assetRouteResponse.getEnd().getGeo().getAddress());
                }

                if (assetRouteResponse.getEnd().getIcon() != null) {
                    Picasso.with(baseActivity).load(assetRouteResponse.getEnd().getIcon())
                            .fit().centerCrop().placeholder(baseActivity.getResources().getDrawable(R.drawable.destination_flag)).into(iv_end);
                }
            } else {
                tv_destination.setVisibility(View.GONE);
                findViewById(R.id.iv_address_arrow).setVisibility(View.GONE);
            }


            // The distance text is shown exactly as the response gives it.
            if (assetRouteResponse.getTotalDistance() != null) {
                ll_km.setVisibility(View.VISIBLE);
                tv_distance.setText(assetRouteResponse.getTotalDistance());
            } else {
                ll_km.setVisibility(View.GONE);
            }

            // Clears earlier rows so the stop list is never shown twice.
            ll_stops.removeAllViews();
            if (assetRouteResponse.getStops() != null && !assetRouteResponse.getStops().isEmpty()) {
                rl_route.setVisibility(View.VISIBLE);
                for (RouteStop stop : assetRouteResponse.getStops()) {
                    // Inflated with no parent, so the root's layout attributes in the XML are not
                    // applied; addView later gives the row the default layout params of ll_stops.
                    View timelineView = LayoutInflater.from(baseActivity).inflate(R.layout.route_timeline, null);
                    FontTextView tv_right_address = (FontTextView) timelineView.findViewById(R.id.tv_right_address);
                    FontTextView tv_left_address = (FontTextView) timelineView.findViewById(R.id.tv_left_address);

                    RelativeLayout ll_left = (RelativeLayout) timelineView.findViewById(R.id.ll_left);
                    RelativeLayout ll_right = (RelativeLayout) timelineView.findViewById(R.id.ll_right);

                    FontBoldTextView tv_left_stoppage = (FontBoldTextView) timelineView.findViewById(R.id.tv_left_stoppage);
                    FontBoldTextView tv_right_stoppage = (FontBoldTextView) timelineView.findViewById(R.id.tv_right_stoppage);

                    View view_divider = (View) timelineView.findViewById(R.id.view_divider);

                    LinearLayout ll_right_time = (LinearLayout) timelineView.findViewById(R.id.ll_right_time);
                    FontTextView tv_right_time = (FontTextView) timelineView.findViewById(R.id.tv_right_time);


                    LinearLayout ll_left_time = (LinearLayout) timelineView.findViewById(R.id.ll_left_time);
                    FontTextView tv_left_time = (FontTextView) timelineView.findViewById(R.id.tv_left_time);
                    // A stop uses only one side of the row and the other side is hidden. The
                    // divider's height is bound to the visible side so the line spans that box.
                    if (stop.isLeft()) {
                        ll_left.setVisibility(View.VISIBLE);
                        ll_right.setVisibility(View.GONE);
                        tv_left_stoppage.setText(stop.getName());
                        tv_left_address.setText(stop.getAddress());
                        setViewHeight(ll_left, view_divider);
                        // The time strip appears only when the stop has a date.
                        if (stop.getDate() != null) {
                            ll_left_time.setVisibility(View.VISIBLE);
                            tv_left_time.setText(stop.getDate());
                        } else {
                            ll_left_time.setVisibility(View.GONE);
                        }


                    } else {
                        tv_right_stoppage.setText(stop.getName());
                        tv_right_address.setText(stop.getAddress());
                        ll_right.setVisibility(View.VISIBLE);
                        ll_left.setVisibility(View.GONE);
                        setViewHeight(ll_right, view_divider);

                        if (stop.getDate() != null) {
                            ll_right_time.setVisibility(View.VISIBLE);
                            tv_right_time.setText(stop.getDate());
                        } else {
                            ll_right_time.setVisibility(View.GONE);
                        }
                    }


                    // Both boxes get the rounded fill-colored background, whichever side is
                    // visible.
                    timelineView.findViewById(R.id.ll_left_box).setBackground(Utils.roundedBox(Color.parseColor(backgroundColor), 8, 2, Color.parseColor(backgroundColor)));
                    timelineView.findViewById(R.id.ll_right_box).setBackground(Utils.roundedBox(Color.parseColor(backgroundColor), 8, 2, Color.parseColor(backgroundColor)));

                    // The center line, the dot and both arrows take the fill color.
                    view_divider.setBackgroundColor(Color.parseColor(backgroundColor));
                    ((ImageView) timelineView.findViewById(R.id.iv_dot))
                            .setColorFilter(Color.parseColor(backgroundColor));
                    ((ImageView) timelineView.findViewById(R.id.left_arrow))
                            .setColorFilter(Color.parseColor(backgroundColor));
                    ((ImageView) timelineView.findViewById(R.id.right_arrow))
                            .setColorFilter(Color.parseColor(backgroundColor));


                    // Text and the small address and time icons on both sides take the text color.
                    tv_right_address.setTextColor(Color.parseColor(fontColor));
                    tv_left_address.setTextColor(Color.parseColor(fontColor));
                    tv_left_stoppage.setTextColor(Color.parseColor(fontColor));
                    tv_right_stoppage.setTextColor(Color.parseColor(fontColor));
                    tv_left_time.setTextColor(Color.parseColor(fontColor));
                    tv_right_time.setTextColor(Color.parseColor(fontColor));
                    ((ImageView) timelineView.findViewById(R.id.iv_left_address))
                            .setColorFilter(Color.parseColor(fontColor));
                    ((ImageView) timelineView.findViewById(R.id.iv_right_address))
                            .setColorFilter(Color.parseColor(fontColor));
                    ((ImageView) timelineView.findViewById(R.id.iv_left_time))
                            .setColorFilter(Color.parseColor(fontColor));
                    ((ImageView) timelineView.findViewById(R.id.iv_right_time))
                            .setColorFilter(Color.parseColor(fontColor));
                    // Rows are added in list order, so the timeline reads top to bottom in stop
                    // order.
                    ll_stops.addView(timelineView);
                }
            } else {
                // An empty or missing stop list hides the whole route section.
                rl_route.setVisibility(View.GONE);
            }

        }
    }
}
