/*
 * Shows a full-screen dialog whose body is a form that FormFieldsHelper builds from a list of
 * AddFormField entries, titled from the details field. The constructor copies the entries into its
 * own list, and that list goes to the helper both to build the view and to validate it on submit.
 * Submit is visible only when update is true, and a successful validateTable call closes the host
 * activity's loader and dismisses the dialog. Header colours come from the app's UI config, with
 * background and accent swapping roles depending on the isBg flag.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.helper.FormFieldsHelper;
import com.cyrobex.track.model.AddFormField;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class FormTableDialog extends Dialog {

    private FragmentActivity baseActivity;
    private TrackApplication application;
    /**
     * Kept so the loader helpers can test which activity type hosts the dialog.
     */
    private Context context;
    private FormFieldsHelper formFieldsHelper;
    private List<AddFormField> formTables;
    private AddFormField details;
    private String uniqueId;
    private boolean update;
    private FormTableDialog instance = this;

    /**
     * context must be a FragmentActivity whose application is a TrackApplication, and data must be
     * non-null because addAll reads it.
     */
    public FormTableDialog(@NonNull Context context, List<AddFormField> data, AddFormField details, boolean update, FormFieldsHelper formFieldsHelper, String uniqueId) {
        super(context, R.style.full_screen_without_status_bar);
        this.context = context;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (FragmentActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.formFieldsHelper = formFieldsHelper;
        // The dialog works on its own list rather than the caller's, though the AddFormField
        // objects inside are shared.
        formTables = new ArrayList<>();
        formTables.addAll(data);
        this.uniqueId = uniqueId;
        this.details =  details;
        this.update = update;
    }

    /**
     * Closes the host's generic loader when the host is a BaseActivity or an AssetDetailActivity;
     * any other host is left untouched.
     */
    private void dismissLoader(){
        if(context instanceof BaseActivity) {
            ((BaseActivity)context).genericLoaderClose();
        } else if(context instanceof AssetDetailActivity) {
            ((AssetDetailActivity)context).genericLoaderClose();
        }

    }

    /**
     * Counterpart to dismissLoader that starts the same host loader under the same two type
     * checks.
     */
    private void showLoader(){
        if(context instanceof BaseActivity) {
            ((BaseActivity)context).genericLoaderStart();
        } else if(context instanceof AssetDetailActivity) {
            ((AssetDetailActivity)context).genericLoaderStart();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_form_table);
        // Forced to full screen here as well as through the theme passed to super.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);

        RelativeLayout headerLayout = ((RelativeLayout) findViewById(R.id.rl_header));
        ImageView dismissBtn = (ImageView) findViewById(R.id.iv_dismiss);
        ImageView submitIv = (ImageView) findViewById(R.id.iv_submit);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        TextView titleTxt = (FontBoldTextView) findViewById(R.id.tv_header_title);
        titleTxt.setText(details.getTitle());
        // When update is false the submit icon is hidden, so validation cannot run.
        if(!update) {
            submitIv.setVisibility(View.GONE);
        }
        submitIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is generated once and kept in the field, so later taps after a failed
                // validation reuse the same value.
                if(uniqueId == null) {
                    uniqueId = UUID.randomUUID().toString();
                }
                // The dialog stays open when the helper is null or validation fails; only success
                // closes the loader and the dialog.
                if(formFieldsHelper != null && formFieldsHelper.validateTable(formTables, uniqueId, details.getId(), update)) {
                    dismissLoader();
                    instance.dismiss();
                }
            }
        });
        LinearLayout container = (LinearLayout) findViewById(R.id.ll_details);
        container.removeAllViews();
        // formFieldsHelper must be non-null here, and its view replaces whatever the container
        // held.
        container.addView(formFieldsHelper.formFieldsView(formTables, update, details.getId()));

        // When isBg is true, the icons and title use the slider colour over the header background
        // colour; when it is false, the two colours swap roles. Color.parseColor throws on a
        // malformed colour string.
        if(application.getConfig().getUi().isBg()) {
            dismissBtn.setColorFilter(Color.parseColor(application
                    .getConfig().getUi().getColors().getHeader().getSlider()));

            submitIv.setColorFilter(Color.parseColor(application
                    .getConfig().getUi().getColors().getHeader().getSlider()));
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(),headerLayout);
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getSlider(), titleTxt);
        } else {
            dismissBtn.setColorFilter(Color.parseColor(application
                    .getConfig().getUi().getColors().getHeader().getBg()));

            submitIv.setColorFilter(Color.parseColor(application
                    .getConfig().getUi().getColors().getHeader().getBg()));
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(),headerLayout);
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), titleTxt);
        }

    }
}
