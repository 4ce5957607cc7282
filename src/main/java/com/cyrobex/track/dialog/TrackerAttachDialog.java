/*
 * Lists the trackers in a supplied TrackerResponse so that one can be attached to the asset
 * identified by assetId; nothing is fetched to build the list. Tapping a row opens a
 * ConfirmDialog. Choosing Yes stores the tracker id in temp under key 0 and calls process(0),
 * which sends trackerAttach with that id. A successful response for request code 0 calls
 * closeListner.onClose and dismisses the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnDialogCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Tracker;
import com.cyrobex.track.model.TrackerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class TrackerAttachDialog extends Dialog implements APICallBack {

    private AssetDetailActivity baseActivity;
    private TrackApplication application;
    private TrackerAttachDialog instance;
    private OnDialogCloseListener closeListner;
    private TrackerAdapter trackerAdapter;
    private TrackerResponse trackerResponse;

    private View error_layout;
    private TextView error_message;
    private ProgressBar progressBar;
    private String assetId;
    /**
     * Carries the confirmed tracker id from the Yes callback to process; only key 0 is used, and
     * process casts its value to String.
     */
    private Map<Integer, Object> temp = new HashMap<>();

    /**
     * The context must be an AssetDetailActivity, because it is cast and later used for its
     * fragment manager. requestFeature runs here, before onCreate sets the content.
     */
    public TrackerAttachDialog(Context mContext, OnDialogCloseListener closeListener, TrackerResponse trackerResponse, String assetId) {
        super(mContext);
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        baseActivity = (AssetDetailActivity) mContext;
        application = (TrackApplication) baseActivity.getApplication();
        closeListner = closeListener;

        this.trackerResponse = trackerResponse;
        this.assetId = assetId;

        instance = this;
    }

    /**
     * Styles the header from the application's UI config, hides the search area, and either binds
     * the adapter or shows the "no tracker" message.
     */
    private void setupView() {
        View headerTopView = findViewById(R.id.header_layout);
        ImageView homeLogo = (ImageView) findViewById(R.id.btnHome);
        View viewBorder = findViewById(R.id.view_boarder);

        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerTopView);

        TextView viewTitle = (TextView) findViewById(R.id.title);
        viewTitle.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.tracker)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), viewTitle);

        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });
        homeLogo.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The border takes the header background color when the config's isBg is true, and the
        // slider color otherwise.
        if (application.getConfig().getUi().isBg()) {
            viewBorder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            viewBorder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        findViewById(R.id.rl_search).setVisibility(View.GONE);
        findViewById(R.id.view_sp).setVisibility(View.GONE);
        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        progressBar = (ProgressBar) findViewById(R.id.geo_fence_progressbar);
        progressBar.setVisibility(View.GONE);

        findViewById(R.id.ll_root).setBackgroundColor(TrackApplication.background);

        ListView listView = (ListView) findViewById(R.id.lv_geo_name);

        // The adapter is set only when the response has at least one tracker; otherwise
        // trackerAdapter stays null and the localized empty message is shown.
        if(trackerResponse != null && trackerResponse.getData().size() > 0){
            listView.setAdapter(trackerAdapter = new TrackerAdapter());
        } else {
            error_layout.setVisibility(View.VISIBLE);
            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_tracker)));
        }

        error_message.setTextColor(TrackApplication.primary);
        error_message.setTextColor(TrackApplication.primary);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_geo_list_device_settings);
        setupView();
    }

    @Override
    public Object getEntity(int id) {
        return null;
    }

    /**
     * Only request code 0, the attach call, is acted on. The listener is notified with nulls and 0
     * before the dialog closes.
     */
    @Override
    public void onResponse(GenericResponse response, APIError error, int reqCode) {
        if (Utils.handleResponse(instance, error, response, baseActivity, reqCode)) {
            switch (reqCode) {
                case 0:
                    closeListner.onClose(null, null, 0);
                    instance.dismiss();
                    break;
            }
        }
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    /**
     * Sends whatever id is stored at temp key 0; if no tracker has been confirmed yet, that value
     * is null.
     */
    @Override
    public void process(int reqCode) {
        TrackAPIManager.getInstance().trackerAttach(instance, application.getCurrentUser(), reqCode, (String) temp.get(0), assetId);
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onLogOut(int reqCode) {

    }

    /**
     * Reads trackerResponse's data on every call rather than keeping a copy.
     */
    public class TrackerAdapter extends BaseAdapter implements ListAdapter {

        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return trackerResponse.getData().size();
        }

        @Override
        public Tracker getItem(int position) {
            return trackerResponse.getData().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Tracker tracker = getItem(position);
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_list_geo_fence, null);
                holder = new InfoHolder();
                holder.tv_geo_name = (TextView) convertView.findViewById(R.id.tv_geo_name);
                holder.tv_geo_action = (TextView) convertView.findViewById(R.id.tv_geo_action);
                holder.tv_geo_type = (TextView) convertView.findViewById(R.id.tv_geo_type);

                // Header colors are applied only when a row is first inflated, because recycled
                // rows keep that styling.
                Utils.setBackground(application.getConfig().getUi().getColors().getHeader()
                        .getBg(), holder.tv_geo_action);
                Utils.setTextColor(application.getConfig().getUi().getColors().getHeader()
                        .getTitle(), holder.tv_geo_action);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            // The row's name field shows the tracker's type, and its type field shows the purchase
            // date.
            holder.tv_geo_name.setText(tracker.getType());
            holder.tv_geo_type.setText(tracker.getPurchaseDate());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The attach request goes out only after the user confirms; choosing No does
                    // nothing. The tracker captured for this row decides which id is stored.
                    ConfirmDialog.newInstance(new ConfirmDialogCallBack() {
                        @Override
                        public void onYes() {
                            temp.put(0, tracker.getId());
                            process(0);
                        }

                        @Override
                        public void onNo() {

                        }
                    }, Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                            .getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity, baseActivity.getResources()
                            .getString(R.string.want_attach)), null).show(baseActivity.getSupportFragmentManager(),
                            Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.confirm)));
                }
            });
            return convertView;
        }

        class InfoHolder {
            public TextView tv_geo_name;
            public TextView tv_geo_action;
            public TextView tv_geo_type;
        }
    }
}
