/*
 * Shows one tracker's details in a full-screen, read-only dialog, loading them from the server
 * when the dialog is created. The constructor keeps the calling BaseActivity and its
 * TrackApplication. onCreate binds and styles the views, then calls process(0), which shows the
 * loader and asks TrackAPIManager for the tracker with this id. The answer arrives in onResponse,
 * which hides the loaders and, if Utils.handleResponse accepts it and it carries an entity, fills
 * the fields through fetechingData.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.TrackerDetails;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.TrackerDetailsResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.Date;

public class TrackerDetailsDialog extends Dialog implements APICallBack {
    private BaseActivity baseActivity;
    private TrackApplication application;
    private TrackerDetailsDialog instance = this;
    private String trackerTitle, trackerId;
    private FontEditTextView et_title;
    private FontTextView tv_status, tv_type, tv_start_date, tv_end_date;
    private ProgressBar pb_loader;
    private LinearLayout ll_container;

    /**
     * The context must be a BaseActivity, because the constructor casts it and reads the
     * application from it.
     */
    public TrackerDetailsDialog(Context context, String trackerId) {
        super(context, R.style.full_screen_dialog);
        // Window features have to be requested before any content is set, so this is done here
        // rather than in onCreate.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.trackerId = trackerId;
    }

    /**
     * Formats epoch milliseconds with the pattern "dd - MMM - yyyy". A null date returns null, so
     * a tracker without a start or end date passes null straight to setText.
     */
    private String convertLongToDate(Long date) {
        if (date != null) {
            Date date_old = new Date(date);
            CharSequence dateFormatted = android.text.format.DateFormat.format("dd - MMM - yyyy", date_old);
            return dateFormatted.toString();
        } else {
            return null;
        }
    }

    /**
     * Only called once a response holds a non-null entity, so the container stays hidden until
     * real data is there to show.
     */
    private void fetechingData(TrackerDetails trackerDetails) {
        ll_container.setVisibility(View.VISIBLE);
        et_title.setText(trackerDetails.getTitle());
        tv_type.setText(trackerDetails.getType());
        tv_status.setText(trackerDetails.getSubscriptionState());
        tv_start_date.setText(convertLongToDate(trackerDetails.getStartDate()));
        tv_end_date.setText(convertLongToDate(trackerDetails.getEndDate()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is shared with tracker updating, so the title field is disabled below to keep
        // this dialog read-only.
        setContentView(R.layout.dialog_update_tracker);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        et_title = (FontEditTextView) findViewById(R.id.et_title);
        et_title.setEnabled(false);
        tv_type = (FontTextView) findViewById(R.id.tv_type);
        tv_status = (FontTextView) findViewById(R.id.tv_status);
        tv_end_date = (FontTextView) findViewById(R.id.tv_end_date);
        tv_start_date = (FontTextView) findViewById(R.id.tv_start_date);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        tv_status.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        tv_type.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        tv_start_date.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        tv_end_date.setBackground(Utils.getSelectorDrawable("#aaaaaa"));
        et_title.setBackground(Utils.getSelectorDrawable("#aaaaaa"));


        // Header colours come from the application's UI config, so getConfig and its nested colour
        // objects must already be loaded when the dialog opens.
        View view = findViewById(R.id.header_layout);
        ImageView btnHome = findViewById(R.id.btnHome);
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), view);
        TextView title = findViewById(R.id.title);
        title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.tracker_details)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);

        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });
        // This must stay after the view lookups, because process shows pb_loader and would fail if
        // it were still unbound.
        process(0);
    }


    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError apiError, int requestType) {
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        if (Utils.handleResponse(instance, apiError, response, baseActivity, requestType)) {
            if (requestType == 0) {
                // Request type 0 is the only one this dialog sends, so any other type is ignored.
                if (((TrackerDetailsResponse) response).getEntity() != null)
                    fetechingData(((TrackerDetailsResponse) response).getEntity());
            }
        }
    }

    @Override
    public void process(int requestType) {
        if (requestType == 0) {
            pb_loader.setVisibility(View.VISIBLE);
            TrackAPIManager.getInstance().trackerDetails(instance, application.getCurrentUser(), trackerId, requestType);
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }
}
