/*
 * Lets the user enter a title for a place and sends it to the server as a create or update request
 * through TrackAPIManager, with this dialog as the APICallBack. The done button runs validate,
 * which checks the title and location and then calls saveNewPlaces. That method builds a
 * PlaceCreateRequest from the title and latLng and calls process with request type 1, or type 2
 * when the given place has an id. process shows a progress dialog and starts the call. onResponse
 * then hides the progress, dismisses the dialog and asks the host activity to refresh according to
 * refreshMode.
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
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.Constants;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.model.PlaceCreateRequest;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.cyrobex.track.views.GenericToast;
import com.google.android.gms.maps.model.LatLng;

/**
 * Full-screen dialog that creates a place at latLng or renames an existing one; a place with an id
 * means edit. refreshMode picks which screen is refreshed after a save.
 */
public class PlaceCreateDialog extends Dialog implements APICallBack {

    /**
     * Used by listeners, as the API callback and for dismissal. onResponse sets it to null after a
     * successful save so that the dismiss runs only once.
     */
    private PlaceCreateDialog instance = this;
    private static final String PLACE = "PLACE";
    private FragmentActivity baseActivity;

    private TrackApplication application;
    private ProgressBar pb_loader;
    private FontEditTextView et_add_place_name;
    private ScrollView sv_container;

    private LatLng latLng;
    private Place place;
    private int refreshMode;

    /**
     * A title needs at least this many characters, counted as typed with no trimming, so four
     * spaces pass.
     */
    private static final int MIN_PLACE_TITLE_NAME = 4;
    /**
     * Built in saveNewPlaces and read by process, so it must be set before process runs.
     */
    private PlaceCreateRequest placeCreateRequest;

    /**
     * The context is cast to FragmentActivity, so any other context throws ClassCastException. A
     * null latLng makes every save attempt end in a no-location toast. A null place, or one
     * without an id, means create.
     */
    public PlaceCreateDialog(@NonNull Context context, LatLng latLng, Place place, int refreshMode) {
        super(context, R.style.full_screen_without_status_bar);
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (FragmentActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.latLng = latLng;
        this.place = place;
        this.refreshMode = refreshMode;

    }

    /**
     * Checks run in order and only the first failure is reported. A 3-character title like "Hub"
     * gives the place_title_length toast. "Depot" with a null latLng gives no_location_found. An
     * empty field gives place_empty.
     */
    private void validate() {
        if (!et_add_place_name.getText().toString().isEmpty()) {
            if (et_add_place_name.getText().length() >= MIN_PLACE_TITLE_NAME) {
                if (latLng != null) {
                    saveNewPlaces(et_add_place_name.getText().toString());
                } else {
                    GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_location_found)), Toast.LENGTH_SHORT);
                }
            } else {
                GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_title_length)), Toast.LENGTH_SHORT);
            }
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_empty)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_address);
        // Stretches the window to fill the screen, matching the full-screen style passed to super.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        View headerLayout = findViewById(R.id.header_layout);
        ImageView by_home = (ImageView) findViewById(R.id.btnHome);

        ImageView iv_done = (ImageView) findViewById(R.id.iv_done);
        iv_done.setVisibility(View.VISIBLE);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        TextView tv_title = (TextView) findViewById(R.id.title);

        // An id on the passed place is what marks edit mode. The same test in saveNewPlaces picks
        // the update request.
        if (place != null && place.getId() != null) {
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.edit_place)));

        } else {
            tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.add_place)));

        }

        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), tv_title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        by_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        sv_container = (ScrollView) findViewById(R.id.sv_container);
        sv_container.setVisibility(View.VISIBLE);

        et_add_place_name = (FontEditTextView) findViewById(R.id.et_add_place_name);

        FontTextView tv_address = (FontTextView) findViewById(R.id.tv_address);

        FontTextView tv_place_heading = (FontTextView) findViewById(R.id.tv_place_heading);
        tv_place_heading.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.place_title)) + "*");
        if (application.getConfig().getUi().isBg()) {
            et_add_place_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));

        } else {
            et_add_place_name.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validate();

            }
        });

        // Prefills an existing place's title with the cursor at its end. When place is null, the
        // address view keeps the visibility set in the layout.
        if (place != null) {
            if (place.getTitle() != null) {
                et_add_place_name.setText(place.getTitle());
                et_add_place_name.setSelection(et_add_place_name.getText().length());
            }
            if (place.getAddress() != null) {
                tv_address.setText(place.getAddress());
                tv_address.setVisibility(View.VISIBLE);
            } else {
                tv_address.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // Both the inline loader and the progress dialog shown by process are hidden whatever the
        // outcome, before the response is checked.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        // The save is treated as finished only when Utils.handleResponse returns true.
        if (Utils.handleResponse(this, error, response, null, requestType)) {

            // 1 = create, 2 = update
            if (requestType == 1 || requestType == 2) {
                if (response != null) {
                    // Sets a shared static flag before the dialog closes.
                    Constants.REFRESH_DATA = true;
                    // Checking instance and isShowing keeps a repeated response from dismissing
                    // the dialog twice.
                    if (instance != null && instance.isShowing()) {
                        instance.dismiss();
                        instance = null;
                    }
                    // refreshMode 0 reloads the current channel and 1 refreshes the customer name list.
                    // 2 and any other value trigger no refresh here.
                    if (refreshMode == 0) {
                        // Each refresh call runs only when the host activity is a BaseActivity.
                        // Any other host gets no refresh.
                        if (baseActivity instanceof BaseActivity) {
                            ((BaseActivity) baseActivity).onMenuItemSelected(((BaseActivity) baseActivity).getCurrentChannel());
                        }
                    } else if (refreshMode == 1) {
                        if (baseActivity instanceof BaseActivity) {
                            ((BaseActivity) baseActivity).updateCustomerNameList();
                        }
                    } else if (refreshMode == 2) {
                        if (baseActivity instanceof BaseActivity) {

                        } else if (baseActivity instanceof AssetDetailActivity) {

                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLogOut(int requestType) {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void process(int requestType) {
        // The request type selects the endpoint URL from the config map, "place/create" or
        // "place/update". Any other type does nothing.
        switch (requestType) {
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);

                TrackAPIManager.getInstance().placeCreate(instance, placeCreateRequest, application.getConfig().getUrls().get("place/create"), application.getCurrentUser(), requestType);
                break;
            case 2:
                Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);

                // The id is passed separately as well as inside the request. Type 2 is only chosen
                // when place has an id.
                TrackAPIManager.getInstance().placeEdit(instance, placeCreateRequest, application.getConfig().getUrls().get("place/update"), application.getCurrentUser(), place.getId(), requestType);
                break;
            default:
                break;
        }
    }

    public void saveNewPlaces(String title) {


        // latLng is checked again because this public method can be called without validate. For
        // LatLng(12.97, 77.59), the request carries lat 12.97 and lng 77.59.
        if (latLng != null) {
            placeCreateRequest = new PlaceCreateRequest();
            placeCreateRequest.setTitle(title);
            placeCreateRequest.setLat(latLng.latitude);
            placeCreateRequest.setLng(latLng.longitude);
            if (place != null && place.getId() != null) {
                placeCreateRequest.setId(place.getId());
                process(2);
            } else
                process(1);
        } else {
            GenericToast.getInstance(baseActivity).show(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_location_found)), Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }
}
