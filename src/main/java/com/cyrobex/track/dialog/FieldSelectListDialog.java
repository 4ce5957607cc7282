/*
 * Lets the user pick one key/value option for a form field from a list fetched from the server,
 * then passes the pick to a callback. The constructor reads the field's current value from
 * formFieldData by field id. onCreate builds and colours the screen and calls getList, which
 * empties the list and calls process(0) to send the request with this dialog as the callback.
 * onResponse refills keyValues, and listData marks the current value, creates or updates the
 * adapter and reapplies any search text. The adapter is given this dialog, whose
 * getKeyValue(KeyValue) records a pick and whose searchCount switches between list and message.
 * The done icon sends the chosen value to findEmployeeAndCustomer and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectWithSearchAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.FindEmployeeAndCustomer;
import com.cyrobex.track.api.listeners.OnKeyValue;
import com.cyrobex.track.api.listeners.OnSearchList;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.vendor.KeyValueResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FieldSelectListDialog extends GenericDialog implements APICallBack, OnKeyValue, OnSearchList {

    /**
     * The chosen option. It starts as the value already stored for this field, or null if there is
     * none, and getKeyValue(KeyValue) replaces it.
     */
    private KeyValue keyValueA;
    private FindEmployeeAndCustomer findEmployeeAndCustomer;
    private AddFormField addFormField;
    /**
     * A single list object that onResponse fills and the adapter is built from. getList empties it
     * before each request.
     */
    private List<KeyValue> keyValues = new ArrayList<>();
    private ListView listView;
    private SwipeRefreshLayout swipe_refresh_layout;
    private ObjectWithSearchAdapter objectWithSearchAdapter;

    /**
     * Refers to the dialog inside anonymous listeners, where this would mean the listener object.
     */
    private FieldSelectListDialog instance = this;
    private BaseActivity baseActivity;
    private View view_divider;
    private View error_layout;
    private TextView error_message;
    private ProgressBar pb_loader;
    private FontEditTextView et_search;
    private TrackApplication application;
    private ImageView iv_done;
    /**
     * Values of the whole form, keyed by field id. This field's entry is read at construction, and
     * the whole map is passed on when done is tapped.
     */
    private LinkedHashMap<String, Object> formFieldData;

    public FieldSelectListDialog(Context context, FindEmployeeAndCustomer findEmployeeAndCustomer, AddFormField addFormField, LinkedHashMap<String, Object> formFieldData) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The keyboard stays hidden when the dialog opens, until the user taps the search box.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // The dialog must be opened from a BaseActivity, or this cast throws.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.findEmployeeAndCustomer = findEmployeeAndCustomer;
        this.addFormField = addFormField;
        this.formFieldData = formFieldData;
        // The cast expects the form to hold a KeyValue, or nothing, under this field's id. Any
        // other stored type throws ClassCastException here.
        this.keyValueA = (KeyValue) formFieldData.get(addFormField.getId());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_place_list);
        view_divider = findViewById(R.id.view_divider);
        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary , TrackApplication.background);
        View header_layout = findViewById(R.id.header_layout);
        ImageView btnHome = (ImageView) findViewById(R.id.btnHome);
        iv_done = (ImageView) findViewById(R.id.iv_done);
        View view_boarder = findViewById(R.id.view_boarder);
        // Header background and title colours come from the app's UI config rather than the
        // layout.
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header_layout);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(addFormField.getTitle());
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing from the header logo reports nothing, so the form keeps its earlier
                // value.
                instance.dismiss();
            }
        });
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);

        et_search = (FontEditTextView) findViewById(R.id.et_search);
        final ImageView searchIcon = (ImageView) findViewById(R.id.search);
        final ImageView resetIcon = (ImageView) findViewById(R.id.reset);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // the adapter exists only after the first response; listData applies the pending text then
                if (objectWithSearchAdapter != null) {
                    objectWithSearchAdapter.getFilter().filter(s.toString());
                }

                if (s.length() == 0) {
                    resetIcon.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                } else {
                    resetIcon.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.GONE);
                }

                resetIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_search.setText("");
                        resetIcon.setVisibility(View.GONE);
                        searchIcon.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView = (ListView) findViewById(R.id.lv_place);


        // Color.parseColor throws IllegalArgumentException if the configured slider colour is not
        // a valid colour string.
        btnHome.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The config's bg flag chooses which header colour tints the search box, border and icons:
        // the header background when set, the slider colour otherwise.
        if (application.getConfig().getUi().isBg()) {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            searchIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            resetIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            searchIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            resetIcon.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no option chosen, a tap does nothing and the dialog stays open. Otherwise
                // the keyboard is hidden, the value is sent with the field id and form data, and
                // the dialog closes.
                if (findEmployeeAndCustomer != null && keyValueA != null) {
                    hideKeyboard();
                    findEmployeeAndCustomer.getEmployeeAndCustomer(keyValueA, addFormField.getId(), formFieldData);
                    dismiss();
                }
            }
        });

        // Pull-to-refresh repeats the same request. onResponse stops the spinner.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                getList();
            }
        });
        // The first load starts as soon as the views exist.
        getList();
    }

    private void getList() {
        // isAvailable always returns true in this class, so the request always runs.
        if (isAvailable()) {
            // The list is emptied before every request, so the old entries are gone while a
            // reload is in flight. onResponse replaces the contents with the latest response.
            keyValues.clear();
            if (objectWithSearchAdapter != null) {
                objectWithSearchAdapter.notifyDataSetChanged();
            }
            error_layout.setVisibility(View.GONE);
            // TAG 0 is the only value for which process sends a request.
            process(0);
        }
    }

    /**
     * ed is the message carried by the response. When the list is empty it is shown as the error,
     * or a localized "no data found" text is shown if ed is empty.
     */
    private void listData(String ed) {
        view_divider.setVisibility(View.VISIBLE);
        if (keyValues.isEmpty()) {
            view_divider.setVisibility(View.GONE);
            if (!Utils.isNotEmpty(ed)) {
                ed = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found));
            }
            showError(ed);
        }
        if (keyValues != null && keyValues.size() > 0) {
            for (KeyValue k : keyValues) {
                // Marks the entry whose key equals the current value, so the adapter can show it
                // as already chosen.
                if (keyValueA != null && keyValueA.getKey().equals(k.getKey())) {
                    k.setSelected(true);
                }
            }
        }


        // The adapter is created on the first response. Later responses reach it through
        // updateList.
        if (objectWithSearchAdapter == null) {
            objectWithSearchAdapter = new ObjectWithSearchAdapter(baseActivity, keyValues, instance, 0, instance);
            listView.setAdapter(objectWithSearchAdapter);
        } else {
            objectWithSearchAdapter.updateList(keyValues);
        }
        objectWithSearchAdapter.notifyDataSetChanged();
        // The typed text is reapplied, so a reload still respects an active search.
        if (et_search.getText().length() > 0) {
            objectWithSearchAdapter.getFilter().filter(et_search.getText().toString());
        }

    }

    private void showError(String ed) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(ed);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int TAG) {
        // The loader and the refresh spinner stop whether the call succeeded or failed.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        // The response is cast to KeyValueResponse and the list replaced only when handleResponse
        // returns true. Otherwise the list stays empty, as getList left it.
        if (Utils.handleResponse(FieldSelectListDialog.this, error, response, baseActivity, TAG)) {
            KeyValueResponse keyValueResponse = (KeyValueResponse) response;
            keyValues.clear();
            keyValues.addAll(keyValueResponse.getData());
            listData(response.getEd());
        }
    }

    @Override
    public void getKeyValue(KeyValue keyValue) {
        // The done icon appears once something is picked, since done does nothing without a value.
        keyValueA = keyValue;
        iv_done.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int TAG) {

    }

    @Override
    public void process(int TAG) {
        // The loader shows for any TAG, but only TAG 0 sends a request. That request uses the
        // field's API url and params, with this dialog as the callback.
        pb_loader.setVisibility(View.VISIBLE);
        if (TAG == 0) {
            TrackAPIManager.getInstance().fieldSelectList(instance, application.getCurrentUser(), addFormField.getApiUrl(), addFormField.getParam(), TAG);
        }
    }

    @Override
    public Object getEntity(int TAG) {
        // This dialog sends no request body entity.
        return null;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void getKeyValue(KeyValue keyValue, int id) {

    }

    @Override
    public void searchCount(int count) {
        // Receives the number of matches after the search filter runs. Zero hides the list and
        // shows the no-data message; any other count brings the list back.
        if (count == 0) {
            listView.setVisibility(View.GONE);
            showError(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_data_found)));
        } else {
            listView.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Uses the search field's window token, so it works only after onCreate has assigned
     * et_search.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
    }
}
