/*
 * Shows a dialog that names a geofence and sends it to the server as a create or an update. The
 * constructor stores the activity, application and geofence. onCreate picks update or create
 * labels and checks the typed name. saveGeoFenceCreated writes the name into the geofence, chooses
 * the request type and shows a progress indicator. process sends the request with this dialog as
 * callback, and onResponse hides the progress and, on success, closes the dialog and refreshes the
 * activity.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.GenericToast;

public class AddGeoFenceDialog extends Dialog implements APICallBack {

    /**
     * Names shorter than this are refused: "Hom" (3 characters) is rejected and "Home" (4) is
     * accepted. Spaces count toward the length.
     */
    public static final int MIN_GEO_TITLE_LENGTH = 4;
    private FontEditTextView et_add_geo_fence_name;
    /**
     * Lets the inner click listeners and the API call refer to this dialog. onResponse sets it to
     * null after dismissing, so the dialog is dismissed at most once there.
     */
    private AddGeoFenceDialog instance_dialog = this;
    private BaseActivity baseActivity;
    private TrackApplication application;
    private GeoTargetResponse geoTargetResponse = null;
    /**
     * Chooses what onResponse refreshes after success: the geofence-via-place view when true,
     * otherwise the menu item for the current channel.
     */
    private boolean selectTab;

    public AddGeoFenceDialog(Context context, GeoTargetResponse geoTargetResponse, boolean selectTab) {
        super(context);
        this.selectTab = selectTab;
        // requestWindowFeature has to run before any content is set, and onCreate sets the content
        // later.
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The context must be a BaseActivity whose application is a TrackApplication; any other
        // context throws ClassCastException here.
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) this.baseActivity.getApplication();
        this.geoTargetResponse = geoTargetResponse;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_create_geo_fence);
        findViewById(R.id.ll_geo_fence_dialog_main).setBackgroundColor(TrackApplication.background);
        this.et_add_geo_fence_name = (FontEditTextView) findViewById(R.id.et_add_geo_fence_name);
        FontButton button = (FontButton) findViewById(R.id.btn_create);
        FontBoldTextView view = (FontBoldTextView) findViewById(R.id.tv_title);
        // A geofence that already has a title is treated as being edited. The field is prefilled
        // and the cursor is placed after the text; otherwise the create labels are shown and the
        // field starts empty.
        if (geoTargetResponse != null && geoTargetResponse.getTitle() != null) {
            button.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.update)));
            view.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.geo_update)));
            this.et_add_geo_fence_name.setText(geoTargetResponse.getTitle());
            this.et_add_geo_fence_name.setSelection(this.et_add_geo_fence_name.getText().length());
        } else {
            button.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.create)));
            view.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_geo)));
        }
        findViewById(R.id.btn_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name gets its own message, a name of 1 to 3 characters gets the length
                // message, and only 4 or more characters reach saveGeoFenceCreated.
                if (et_add_geo_fence_name.getText().toString().isEmpty()) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.geo_name_empty)), Toast.LENGTH_SHORT);
                } else if (et_add_geo_fence_name.getText().toString().isEmpty() || et_add_geo_fence_name.getText().length() < MIN_GEO_TITLE_LENGTH) {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.geo_title_length)), Toast.LENGTH_SHORT);
                } else {
                    saveGeoFenceCreated();
                }
            }
        });
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance_dialog.dismiss();
            }
        });
    }

    /**
     * The request type follows the geofence id: an id means update (process(1)) and no id means
     * create (process(0)). The progress indicator shown last stays up until onResponse hides it.
     */
    private void saveGeoFenceCreated() {
        geoTargetResponse.setTitle(et_add_geo_fence_name.getText().toString());
        if (geoTargetResponse != null && geoTargetResponse.getId() != null) {
            process(1);
        } else {
            process(0);
        }
        Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
    }

    /**
     * Progress is hidden on every response. The dialog closes and the activity refreshes only when
     * Utils.handleResponse returns true.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int type) {
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(baseActivity, error, response, baseActivity, type)) {
            if ((instance_dialog != null) && (instance_dialog.isShowing())) {
                instance_dialog.dismiss();
                instance_dialog = null;
            }
            if (selectTab) {
                baseActivity.selectGeoFenceViaPlace();
            } else {
                baseActivity.onMenuItemSelected(baseActivity.getCurrentChannel());
            }
        }
    }

    /**
     * Network-error close, timeout and logout do nothing here, so the progress from
     * saveGeoFenceCreated is hidden only in onResponse.
     */
    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Type 0 posts the geofence to the URL configured under "geo/create"; type 1 updates it by its
     * id. Both pass this dialog as the callback and 0 as the last argument.
     */
    @Override
    public void process(int type) {
        switch (type) {
            case 0:
                TrackAPIManager.getInstance().geoCreate(instance_dialog, geoTargetResponse, (application.getConfig().getUrls().get("geo/create")),
                        application.getCurrentUser(), 0);
                break;
            case 1:
                TrackAPIManager.getInstance().geoUpdate(instance_dialog, geoTargetResponse, application.getCurrentUser(), geoTargetResponse.getId(), 0);
                break;
        }
    }

    @Override
    public void onLogOut(int type) {

    }

    @Override
    public Object getEntity(int type) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }
}
