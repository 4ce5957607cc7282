/*
 * Shows a full-screen filter dialog where the user picks a sign-up status from a spinner and types
 * a search text, then hands the resulting Filters object to an OnFilter listener. The constructor
 * keeps the caller's Filters object by reference, or a new one when null is passed, so the spinner
 * listener and Apply write straight into it until Clear swaps in a fresh object. onCreate builds
 * the status list, wires the buttons and spinner, then restores the saved search text and status
 * into the widgets.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.ObjectSpinnerAdapter;
import com.cyrobex.track.api.listeners.OnFilter;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Filters;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

public class SignUpFilterDialog extends Dialog{
    private BaseActivity baseActivity;
    private TrackApplication application;
    private OnFilter onFilter;
    private SignUpFilterDialog instance = this;
    private Filters filter;
    private FontEditTextView et_search;

    /**
     * The context is cast to BaseActivity and its application to TrackApplication, so the dialog
     * must be opened from such an activity or the casts throw ClassCastException.
     */
    public SignUpFilterDialog(@NonNull Context context, OnFilter onFilter, Filters filter) {
        super(context, R.style.full_screen_dialog);
        // The no-title feature is requested here, before onCreate calls setContentView, because
        // window features cannot be requested once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();

        if (filter == null){
            this.filter = new Filters();
        }else {
            this.filter = filter;
        }

        this.onFilter = onFilter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_sign_up_filter);
        // Resizing the window after the content is set stretches the dialog to fill the screen in
        // both directions.
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        findViewById(R.id.ll_root).setBackgroundColor(TrackApplication.background);

        Spinner spn_status = (Spinner) findViewById(R.id.spn_status);
        et_search = (FontEditTextView) findViewById(R.id.et_search);

        findViewById(R.id.tv_apply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // Apply does nothing, not even dismiss, when no listener was given. Otherwise the
              // typed text is copied into the filter only at this point, while the status reaches
              // the filter as soon as it is picked.
              if (onFilter != null){
                  if (filter != null){
                      filter.setSearch(et_search.getText().toString());
                  }
                  onFilter.getFilter(filter);
                  dismiss();
              }
            }
        });


        findViewById(R.id.tv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                spn_status.setSelection(0);
                // After Clear the filter is a fresh empty Filters, so the spinner listener and Apply
                // record any new status and search into it.
                filter = new Filters();
                et_search.setText(null);
                et_search.setHint(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.text_here)));
            }
        });


        List<KeyValue> signUpStatusList = new ArrayList<>();

        // Position 0 is a placeholder whose key and value are both the localized select-status
        // text, and the spinner listener treats it as no status.
        signUpStatusList.add(new KeyValue(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_status)),Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.select_status))));

        if (application.getConfig().getCustomer() != null &&
                application.getConfig().getCustomer().getSignUpStatus() != null && !application.getConfig().getCustomer().getSignUpStatus().isEmpty()){
            signUpStatusList.addAll(application.getConfig().getCustomer().getSignUpStatus());
        }

        // The adapter gets its own copy of the list, but in the same order as signUpStatusList,
        // which the restore loop below relies on to map a key to a spinner position.
        ObjectSpinnerAdapter orderAdapter = new ObjectSpinnerAdapter(new ArrayList(signUpStatusList), baseActivity, 5);
        spn_status.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();


        spn_status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Priority is cleared first so that picking position 0 leaves no status. Any other
                // position stores the chosen KeyValue; for example, position 2 stores the second
                // configured status.
                if (filter != null) {
                    filter.setPriority(null);
                    if (i != 0) {
                        filter.setPriority((KeyValue) adapterView.getItemAtPosition(i));

                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        if (filter != null){
            if (Utils.isNotEmpty(filter.getSearch())) {
                et_search.setText(filter.getSearch());
                et_search.setSelection(et_search.getText().toString().length());
            }

            // The saved status is restored by matching keys. With configured statuses [A, B] the
            // list is [placeholder, A, B], so a saved key of B selects position 2. If no key
            // matches, the spinner stays on the placeholder.
            if (filter.getPriority() != null){
                if (!signUpStatusList.isEmpty()){
                    int index = 0;
                    for (KeyValue keyValue : signUpStatusList){
                        if (filter.getPriority().getKey().equals(keyValue.getKey())){
                            spn_status.setSelection(index);
                            break;
                        }
                        index++;
                    }
                }
            }
        }
    }
}
