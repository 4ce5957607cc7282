/*
 * Loads and edits a customer's fuel prices, with one price field per fuel type and a shared
 * currency. buildViews builds one label-and-field row per entry of the customer fuel config, and
 * keeps each field under its config key in fuelDetails. refreshFragment calls process(0) to fetch
 * the saved settings, and onResponse then fills the rows whose keys match the response rates. The
 * update button builds a FuelRequest from the filled rows and sends it through process(1). Both
 * requests report back to onResponse, which needs buildViews to have created the rows first or it
 * has no fields to fill.
 */
package com.cyrobex.track.fragment.asset;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.request.FuelRequest;
import com.cyrobex.track.response.FuelResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontButton;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.HashMap;
import java.util.Map;

public class FuelSettingFragment extends GenericFragment implements APICallBack {
    /**
     * Holds this fragment so it can be passed to TrackAPIManager as the callback for both
     * requests.
     */
    private FuelSettingFragment instance;
    private ProgressBar pb_loader;
    /**
     * Maps each fuel config key to its price field; fuelSettingsView rebuilds it and both
     * sendFuelDetails and fuelDetails read it by key.
     */
    private Map<String, FontEditTextView> fuelDetails = new HashMap<>();
    /**
     * sendFuelDetails builds this right before process(1) sends it, so case 1 depends on that
     * order.
     */
    private FuelRequest fuelRequest;
    private FontEditTextView et_currency;
    private LinearLayout ll_fuel_details, ll_container;

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Starts with the keyboard hidden and lets the window resize, so fields stay visible above
        // the keyboard when it opens.
        baseActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        rootView = inflater.inflate(R.layout.fragment_fuel_setting, null);
        instance = this;
    }

    @Override
    public void buildViews() {
        fuelDetails.clear();
        et_currency = (FontEditTextView) findViewById(R.id.et_currency);
        FontButton btn_update = (FontButton) findViewById(R.id.btn_update);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);

        // The field background follows the header colour when the UI flag is set and the slider
        // colour otherwise, and the fuel rows use the same rule.
        if (app.getConfig().getUi().isBg()) {
            et_currency.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_currency.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        ll_fuel_details = (LinearLayout) findViewById(R.id.ll_fuel_details);
        // Runs after et_currency is found, because the permission check inside may disable it.
        fuelSettingsView();

        btn_update
                .setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.fuel_setting_update)));

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendFuelDetails();
            }
        });
    }

    //To updating fuelRequest object with UI textView values
    private void sendFuelDetails() {
        // A new request is built on each send, so values from an earlier send don't carry over.
        fuelRequest = new FuelRequest();
        // An empty field leaves the currency unset; text of only spaces still passes this check
        // and is sent as an empty string after trim.
        if (et_currency.getText().length() > 0) {
            fuelRequest.setCurrency(et_currency.getText().toString().trim());
        }

        Map<String, Double> rate = new HashMap<>();
        if (fuelDetails != null) {
            for (Map.Entry<String, FontEditTextView> entry : fuelDetails.entrySet()) {
                FontEditTextView text = entry.getValue();
                // Keys match the customer fuel config keys, so the server receives one rate per
                // row filled with a number.
                if (text != null && text.getText().length() > 0) {
                    try {
                        // Commas become dots, so "1,5" is sent as 1.5.
                        rate.put(entry.getKey(), Double.parseDouble(text.getText().toString().replace(',', '.')));
                    } catch (NumberFormatException ignored) {
                        // A value that is not a number is left out, like an empty field.
                    }
                }
            }
        }

        // With no parsable rows, the request carries no rate map at all rather than an empty one.
        if (rate.size() > 0) {
            fuelRequest.setRate(rate);
        }

        // onResponse hides this dialog when the request returns.
        Utils.showProgress(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
        process(1);
    }

    //To setting text view values of currency and fuel price from response object
    private void fuelDetails(FuelResponse fuelResponse) {
        // The form stays hidden until some response arrives.
        ll_container.setVisibility(View.VISIBLE);
        if (fuelResponse.getCurrency() != null && fuelResponse.getCurrency().length() > 0) {
            et_currency.setText(fuelResponse.getCurrency());
            // Puts the cursor after the loaded currency text.
            et_currency.setSelection(et_currency.getText().length());
        }
        // If the response has no rates, the rows keep their current text, such as the "0.0" set
        // when they were built.
        if (fuelResponse.getRate() != null && fuelResponse.getRate().size() > 0) {
            Map<String, Double> map = fuelResponse.getRate();
            if (fuelDetails.size() > 0) {
                for (Map.Entry<String, FontEditTextView> entry : fuelDetails.entrySet()) {
                    Double value = map.get(entry.getKey().toString());
                    FontEditTextView text = entry.getValue();
                    if (text != null) {
                        // A row whose key is missing from the response is cleared, and
                        // sendFuelDetails then skips it.
                        text.setText(value == null ? "" : String.valueOf(value));
                    }

                }
            }

        }


    }

    //To create view for fuel types with label and editText. To check update permission is there or not , if no permission, fields will be disabled.
    private void fuelSettingsView() {
        fuelDetails.clear();
        ll_fuel_details.removeAllViews();
        if (app.getConfig().getCustomer().getFuel() != null && app.getConfig().getCustomer().getFuel().size() > 0) {
            for (Map.Entry<String, String> entry : app.getConfig().getCustomer().getFuel().entrySet()) {
                View view = LayoutInflater.from(baseActivity).inflate(R.layout.fuel_items, null);
                FontTextView tv_heading = view.findViewById(R.id.tv_heading);
                FontEditTextView edit_text = view.findViewById(R.id.edit_text);
                tv_heading.setText(entry.getValue().toString());
                edit_text.setText("0.0");

                // Without update permission, every row and the currency field are disabled; if the
                // config has no fuel entries, the currency field stays enabled.
                if (Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.fuel_setting_update)) == View.GONE) {
                    edit_text.setEnabled(false);
                    et_currency.setEnabled(false);
                }

                fuelDetails.put(entry.getKey().toString(), edit_text);

                if (app.getConfig().getUi().isBg()) {
                    edit_text.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getBg()));
                } else {
                    edit_text.setBackground(Utils.getSelectorDrawable(app.getConfig().getUi().getColors().getHeader().getSlider()));
                }

                ll_fuel_details.addView(view);
            }

        }

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int reqType) {
        // Hides both the dialog and the inline loader, since either request may have shown one.
        Utils.hideProgress(baseActivity);
        pb_loader.setVisibility(View.GONE);
        // Rows are filled only when handleResponse accepts the response.
        if (Utils.handleResponse(this, error, response, baseActivity, false, reqType)) {
            fuelDetails((FuelResponse) response);
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int reqType) {
        return null;
    }

    @Override
    public void process(int reqType) {
        // 0 fetches the saved settings and 1 sends fuelRequest; any other value does nothing.
        switch (reqType) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getFuelSetting(instance, app.getCurrentUser(), reqType);
                break;

            case 1:
                TrackAPIManager.getInstance().sendFuelSetting(instance, fuelRequest, app.getCurrentUser(), reqType);
                break;
        }
    }

    @Override
    protected void refreshFragment() {
        // Each refresh reloads the settings from the server and shows the inline loader.
        process(0);

    }

}
