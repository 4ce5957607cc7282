/*
 * Shows a full-screen dialog that loads the user's stoppages from the server, lists them as
 * removable chips, and sends the final list of stoppage keys back on Update. noSelectFormApply is
 * the working list shared by every path: the fetch response appends to it, the picker replaces it
 * through getStoppage, the remove confirmation deletes from it, and process(1) reads its keys.
 * Requests go through TrackAPIManager with this dialog as the callback, and onResponse tells
 * results apart by request code, 0 for the fetch and 1 for the update. The fetch starts as soon as
 * onCreate sets up the view.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnStoppage;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Stoppage;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.StoppageResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontButton;

import java.util.ArrayList;
import java.util.List;

import org.apmem.tools.layouts.FlowLayout;

public class StoppageDialog extends Dialog implements APICallBack, OnStoppage {
    private BaseActivity baseActivity;
    /**
     * Holds the stoppages from the last fetch response and is cleared and refilled on each code-0
     * response.
     */
    private List<Stoppage> stopsList = new ArrayList<>();
    private ProgressBar pb_loader;
    private FlowLayout ll_stops;
    private TrackApplication application;
    /**
     * This self reference is passed as the API callback and to the picker, and is set to null
     * after a successful update closes the dialog.
     */
    private StoppageDialog instance;
    private LinearLayout ll_container;
    /**
     * Working list whose keys Update sends. It is created empty in setupView, appended to by the
     * fetch, replaced by getStoppage and shrunk by confirmed removals.
     */
    private List<Stoppage> noSelectFormApply;
    /**
     * Only one picker is kept, because showTaskFormFilterDialog dismisses the previous one before
     * creating a new one.
     */
    private StoppageListDialog stoppageListDialog;

    public StoppageDialog(Context context) {
        super(context, R.style.full_screen_dialog);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
    }


    /**
     * Clears the flow layout and adds one chip per stoppage, or a single placeholder text when the
     * list is null or empty.
     */
    private void buildData(List<Stoppage> stops) {
        ll_stops.removeAllViews();
        if (stops != null && stops.size() > 0) {
            for (Stoppage stoppage : stops){
                View convertView = LayoutInflater.from(baseActivity).inflate(R.layout.item_geo_tag_listing, null);
                TextView tv_geo_title = (TextView) convertView.findViewById(R.id.tv_geo_title);
                ImageView iv_remove_geo = (ImageView) convertView.findViewById(R.id.iv_remove_geo);
                tv_geo_title.setText(stoppage.getValue());
                ll_stops.addView(convertView);

                iv_remove_geo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal waits for a ConfirmDialog and only edits the local working list.
                        // The server sees the change only when Update sends the remaining keys.
                        ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                            @Override
                            public void onYes() {
                                // Removes the entry equal to the tapped stoppage under
                                // Stoppage.equals. It then resets the selected flag on every item
                                // of the list this pass was built from, and sets it again only on
                                // items whose key matches an entry in the working list that is
                                // still flagged selected.
                                noSelectFormApply.remove(stoppage);
                                for (Stoppage s : stops){
                                    s.setSelected(false);
                                }

                                if (!noSelectFormApply.isEmpty()){
                                    for (Stoppage s : noSelectFormApply){
                                        if (s.isSelected()){
                                            if (! stops.isEmpty()){
                                                for (Stoppage su : stops){
                                                    if (s.getKey().equals(su.getKey())){
                                                        su.setSelected(true);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // Chips are rebuilt from the working list rather than from stops,
                                // so the removed stoppage disappears and the new chips' remove
                                // handlers use the working list as their stops.
                                buildData(noSelectFormApply);
                            }

                            @Override
                            public void onNo() {

                            }
                        }, Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm_remove)) + " \"" +stoppage.getValue() +"\"", null).show(baseActivity.getSupportFragmentManager(), Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.confirm)));
                    }
                });
            }
        } else {
            TextView tv = new TextView(baseActivity);
            tv.setText(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.blank_stoppage)));
            tv.setTextColor(baseActivity.getResources().getColor(R.color.caldroid_darker_gray));
            tv.setGravity(Gravity.CENTER);
            // The placeholder height is 40 density-independent pixels converted to pixels; for
            // example, it is 80 px at density 2.0, and the int cast drops any fraction.
            tv.setLayoutParams(new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) (baseActivity.getResources().getDisplayMetrics().density * 40.0f)));
            ll_stops.addView(tv);
        }
    }


    private void setupView() {
        // The working list starts empty here, before process(0) runs, so the fetch response
        // appends to an empty list.
        noSelectFormApply = new ArrayList<>();
        ImageView iv_add_stoppage = (ImageView) findViewById(R.id.iv_add_stoppage);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        ll_stops = (FlowLayout) findViewById(R.id.ll_stops);
        FontBoldTextView tv_header_title = (FontBoldTextView) findViewById(R.id.tv_header_title);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        FontButton btn_update = (FontButton) findViewById(R.id.btn_update);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        iv_add_stoppage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTaskFormFilterDialog();
            }
        });

        //UI Configuration...
        if (application.getConfig().getUi().isBg()) {
            // When the bg flag is on, the divider, title and back icon take the header bg color;
            // otherwise they take the slider color. Color.parseColor throws
            // IllegalArgumentException on a malformed color string.
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), findViewById(R.id.view_divider));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getBg(), tv_header_title);
            ((ImageView)findViewById(R.id.iv_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        }else {
            Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getSlider(), findViewById(R.id.view_divider));
            Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getSlider(), tv_header_title);
            ((ImageView)findViewById(R.id.iv_back)).setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The fetch fires immediately, and its code-0 response fills the lists and reveals
        // ll_container.
        process(0);

        btn_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                process(1);
            }
        });
    }

    /**
     * This callback comes from the picker. The working list becomes a new list holding the picked
     * stoppages, while the chips are built from the picked list itself.
     */
    @Override
    public void getStoppage(List<Stoppage> tasks) {
        noSelectFormApply = new ArrayList<>();
        noSelectFormApply.addAll(tasks);
        buildData(tasks);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_stoppage);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        setupView();


    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int requestCode) {
        // Both the inline loader of the fetch and the progress of the update are hidden on every
        // response, whichever request it answers.
        pb_loader.setVisibility(View.GONE);
        Utils.hideProgress(baseActivity);
        if (Utils.handleResponse(this, error, response, baseActivity, false, false, false, requestCode, true, null)) {
            switch (requestCode) {
                case 0:
                    StoppageResponse stoppageResponse = (StoppageResponse) response;
                    stopsList.clear();
                    stopsList.addAll(stoppageResponse.getData());
                    // The fetched data is appended rather than replacing the working list, so the
                    // list holds the fetched data plus anything already in it.
                    noSelectFormApply.addAll(stoppageResponse.getData());
                    ll_container.setVisibility(View.VISIBLE);
                    buildData(stopsList);
                    break;

                case 1:
                    // A non-null update response closes the dialog only if it is still showing,
                    // and clearing instance stops a second response from dismissing it again.
                    if (response != null){
                        if (instance != null && instance.isShowing()){
                            instance.dismiss();
                            instance = null;
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public boolean isAvailable() {
        return true;
    }


    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public Object getEntity(int index) {
        return null;
    }

    /**
     * Request code 0 fetches the stoppages with the inline loader. Code 1 shows a progress and
     * sends the working list's keys in list order; for example, working stoppages with keys k1 and
     * k3 send [k1, k3].
     */
    @Override
    public void process(int requestCode) {
        switch (requestCode) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().getStoppage(instance, application.getCurrentUser(), requestCode);
                break;
            case 1:
                Utils.showProgress(Utils.getLocaleValue(baseActivity,baseActivity.getResources().getString(R.string.loading)), false, baseActivity);
                List<String> keys = new ArrayList<>();
                for (Stoppage ts : noSelectFormApply){
                    keys.add(ts.getKey());
                }
                TrackAPIManager.getInstance().updateStoppage(instance, application.getCurrentUser(), keys, requestCode);
                break;
        }

    }

    /**
     * The picker receives the working list itself, not a copy, and this dialog as the OnStoppage
     * listener that receives the picked result.
     */
    public void showTaskFormFilterDialog() {
        if (stoppageListDialog != null){
            stoppageListDialog.dismiss();
            stoppageListDialog = null;
        }

        stoppageListDialog = new StoppageListDialog(baseActivity, instance, noSelectFormApply);
        stoppageListDialog.show();
    }


    @Override
    public void onLogOut(int requestCode) {
    }

}
