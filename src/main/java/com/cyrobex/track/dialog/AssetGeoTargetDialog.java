/*
 * Shows the asset's entry and exit geo targets as two rows of tags and lets the user attach or
 * detach them. buildData redraws both rows from the maps held in the activity asset's alerts.
 * Removing a tag sends a detach request, and each add button opens AssetGeoTargetAttachDialog,
 * whose confirmed choice comes back through onClose as an attach request. Each request uses
 * request code 0 for entry and 1 for exit. onResponse uses that code to choose which map to
 * replace with the returned data before redrawing. The attach permission controls whether the add
 * and remove icons are shown.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoTargetActionResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

import java.util.Map;

import org.apmem.tools.layouts.FlowLayout;

/**
 * Serves both as the listener that receives the attach dialog's choice and as the API callback for
 * attach and detach requests.
 */
public class AssetGeoTargetDialog extends Dialog implements OnDialogCloseListener, APICallBack {

    private AssetDetailActivity baseActivity;
    private TrackApplication application;
    private FlowLayout ll_entry_list, ll_exit_list;
    private TextView textView_cat, tv_geotarget_title;
    /**
     * Keeps at most one attach dialog: showSelectionDialog dismisses the previous one before
     * opening another.
     */
    private AssetGeoTargetAttachDialog geoDeviceSettingsListDialog;
    private AssetGeoTargetDialog instance;

    /**
     * Uses the login_dialog style. As with the attach dialog, the context must be an
     * AssetDetailActivity, and the no-title feature is requested before onCreate sets the content.
     */
    public AssetGeoTargetDialog(Context context) {
        super(context, R.style.login_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.baseActivity = (AssetDetailActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;

    }

    /**
     * Rebuilds both rows from the current gtEnter and gtExit maps, so it can be called again after
     * any change to them. In each map entry, the key is the target id sent in requests and the
     * value is the title shown.
     */
    private void buildData() {
        // Removes the old views first; without this, each rebuild would append duplicates.
        ll_entry_list.removeAllViews();
        ll_exit_list.removeAllViews();
        // An empty map shows one centred placeholder. Users with attach permission see the
        // blank_geo hint; others see the default text.
        if (baseActivity.getAsset().getAlerts().getGtEnter().isEmpty()) {
            TextView textView = new TextView(baseActivity);
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_geo_attach)) == View.VISIBLE) {
                textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_geo)));
            } else {
                textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_geo_default)));
            }
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            // The height is 40 dp converted to pixels; at a density of 2.0 that gives 80 px.
            android.view.ViewGroup.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            textView.setLayoutParams(lp);
            ll_entry_list.addView(textView);
        } else {
            // Adds one tag per entry, in the map's iteration order.
            for (final Map.Entry<String, String> entry : baseActivity.getAsset().getAlerts().getGtEnter().entrySet()) {
                View rowView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView title = rowView.findViewById(R.id.tv_geo_title);
                ImageView close_iv = rowView.findViewById(R.id.iv_remove_geo);
                // The remove icon follows the same attach permission as the add buttons.
                close_iv.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_geo_attach)));
                title.setText(entry.getValue());
                ll_entry_list.addView(rowView);
                close_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                                // Detaches an entry target; request code 0 makes onResponse
                                // replace the entry map with the reply.
                                TrackAPIManager.getInstance().geoDeattach(instance, application.getConfig().getUrls().get("geo/deattach"), application.getCurrentUser(), entry.getKey(), baseActivity.getAsset().getId(), "entry", 0);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " \"" + entry.getValue() + "\"", null);
                        // Shown through the activity's fragment manager, with the localised
                        // confirm text as the fragment tag.
                        confirmDialog.show((baseActivity).getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));

                    }
                });

            }
        }
        // The exit row is built the same way as the entry row, with its own placeholder.
        if (baseActivity.getAsset().getAlerts().getGtExit().isEmpty()) {
            TextView textView = new TextView(baseActivity);
            if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_geo_attach)) == View.VISIBLE) {
                textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_geo)));
            } else {
                textView.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.blank_geo_default)));
            }
            textView.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            textView.setGravity(Gravity.CENTER);
            android.view.ViewGroup.LayoutParams lp = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (40 * baseActivity.getResources().getDisplayMetrics().density));
            textView.setLayoutParams(lp);
            ll_exit_list.addView(textView);
        } else {
            for (final Map.Entry<String, String> entry : baseActivity.getAsset().getAlerts().getGtExit().entrySet()) {
                View rowView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView title = rowView.findViewById(R.id.tv_geo_title);
                title.setText(entry.getValue());
                ImageView close_iv = rowView.findViewById(R.id.iv_remove_geo);
                close_iv.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_geo_attach)));
                ll_exit_list.addView(rowView);
                close_iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfirmDialog confirmDialog = ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                                // Exit detach uses code 1, so the reply replaces the exit map.
                                TrackAPIManager.getInstance().geoDeattach(instance, application.getConfig().getUrls().get("geo/deattach"), application.getCurrentUser(), entry.getKey(), baseActivity.getAsset().getId(), "exit", 1);

                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm_detach)) + " " + entry.getValue(), null);
                        confirmDialog.show((baseActivity).getSupportFragmentManager(), Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        }
    }

    /**
     * Finds the views, wires the back and add buttons, applies the header colours, then draws the
     * rows. The two row containers must be found before buildData runs.
     */
    private void setupView() {
        ImageView iv_add_entry_list = (ImageView) findViewById(R.id.iv_add_entry_list);
        ImageView iv_add_exit_list = (ImageView) findViewById(R.id.iv_add_exit_list);
        View ll_geo_settings_main = findViewById(R.id.ll_geo_settings_main);
        ll_geo_settings_main.setBackgroundColor(TrackApplication.background);
        ll_entry_list = (FlowLayout) findViewById(R.id.ll_entry_list);
        tv_geotarget_title = findViewById(R.id.tv_geotarget_title);
        ll_exit_list = (FlowLayout) findViewById(R.id.ll_exit_list);
        findViewById(R.id.iv_geotarget_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The add buttons take whatever visibility the permission check returns for the attach
        // permission.
        iv_add_entry_list.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_geo_attach)));
        iv_add_exit_list.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.asset_geo_attach)));

        iv_add_exit_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView_cat = (TextView) findViewById(R.id.tv_geo_exit);
                // Exit uses process type 1 and entry uses 0, matching the request codes that
                // onResponse switches on.
                showSelectionDialog("exit", 1);
            }
        });
        iv_add_entry_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                textView_cat = (TextView) findViewById(R.id.tv_geo_entry);
                showSelectionDialog("entry", 0);
            }
        });
        // When the UI config's isBg flag is set, the divider, title and back icon take the header
        // background colour; otherwise they take the header slider colour. Color.parseColor throws
        // if it cannot parse the colour string.
        if (application.getConfig().getUi().isBg()) {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.v_geotarget_divider));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_geotarget_title);
            ((ImageView) findViewById(R.id.iv_geotarget_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), findViewById(R.id.v_geotarget_divider));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getSlider(), tv_geotarget_title);
            ((ImageView) findViewById(R.id.iv_geotarget_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        buildData();
    }

    /**
     * Opens a fresh attach dialog for the given type, with this dialog as its close listener.
     */
    private void showSelectionDialog(String attachType, int processType) {
        if (geoDeviceSettingsListDialog != null) {
            geoDeviceSettingsListDialog.dismiss();
            geoDeviceSettingsListDialog = null;
        }
        geoDeviceSettingsListDialog = new AssetGeoTargetAttachDialog(baseActivity, attachType, instance, processType);
        geoDeviceSettingsListDialog.show();
    }

    /**
     * Called by the attach dialog after confirmation. The type and processType come back exactly
     * as showSelectionDialog passed them, so the reply lands in the matching case of onResponse.
     */
    @Override
    public void onClose(String type, String id, int processType) {
        // The attach request goes through geoDeattach with the "geo/attach" URL.
        TrackAPIManager.getInstance().geoDeattach(instance, application.getConfig().getUrls().get("geo/attach"), application.getCurrentUser(), id, baseActivity.getAsset().getId(), type, processType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content must be set before setupView looks up its views.
        setContentView(R.layout.dialog_geo_device_settings);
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
    public void process(int flag) {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Hides the progress indicator shown before an attach or detach, whatever the outcome.
        Utils.hideProgress(baseActivity);
        // Only a response accepted by Utils.handleResponse changes state; the extra flags are
        // passed as given.
        if (Utils.handleResponse(this, error, response, baseActivity, false, false, false, requestCode, true, null)) {
            switch (requestCode) {
                // Code 0: the reply's data replaces the whole entry map, then both rows are
                // redrawn.
                case 0:
                    GeoTargetActionResponse getGeoTargetActionResponse = (GeoTargetActionResponse) response;
                    baseActivity.getAsset().getAlerts().setGtEnter(getGeoTargetActionResponse.getData());
                    buildData();
                    break;
                // Code 1 does the same for the exit map; any other code changes nothing.
                case 1:
                    GeoTargetActionResponse getGeoTargetActionResponse1 = (GeoTargetActionResponse) response;
                    baseActivity.getAsset().getAlerts().setGtExit(getGeoTargetActionResponse1.getData());
                    buildData();
                    break;
            }
        }
    }
}
