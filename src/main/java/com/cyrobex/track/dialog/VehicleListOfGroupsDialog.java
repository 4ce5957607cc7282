/*
 * Shows a dismissible list of asset groups, fetched once when the dialog is created. onCreate
 * attaches an inner adapter that reads the groups field directly, then calls process. The reply
 * arrives in onResponse, which refills groups without the already chosen ids, toggles the empty
 * message and notifies the adapter. Tapping a row hands its group to the close listener and then
 * dismisses the dialog. The dialog acts as its own API callback, and isAvailable reports whether
 * it is still showing.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnVehicleGroupCloseListener;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.response.AssetGroupListResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.TrackOlapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Picker of one asset group for the vehicle filter. It fetches every group ("asset/group/list",
 * load_all), leaves out the ids already chosen, and hands the tapped group to the listener
 * (VehicleFilterDialog's onClose) before closing. Rows as in AssetGroupListDialog.
 */
public class VehicleListOfGroupsDialog extends Dialog implements APICallBack {
    /**
     * Backs the adapter. It is cleared and refilled on each accepted reply, so it never mixes
     * results from two replies.
     */
    private final List<AssetGroupResponse> groups = new ArrayList<>();
    /**
     * Ids to leave out of the list. It is never null after construction.
     */
    private final List<String> selectedIds;
    private final OnVehicleGroupCloseListener onVehicleGroupCloseListener;
    private final Activity activity;
    private final TrackApplication application;
    private GroupListAdapter adapter;
    private TextView error_msg;

    /**
     * The context must be an activity that is a TrackOlapActivity (BaseActivity,
     * AssetDetailActivity). selectedIds may be null.
     */
    public VehicleListOfGroupsDialog(Context context, OnVehicleGroupCloseListener onVehicleGroupCloseListener, List<String> selectedIds) {
        super(context);
        // Window features must be requested before setContentView in onCreate.
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Throws ClassCastException unless the context is an Activity; the activity is kept for
        // inflating rows and for Utils.handleResponse.
        this.activity = (Activity) context;
        this.application = (TrackApplication) activity.getApplication();
        this.onVehicleGroupCloseListener = onVehicleGroupCloseListener;
        // An empty list stands in for null, so onResponse can call contains without a null check.
        this.selectedIds = selectedIds != null ? selectedIds : new ArrayList<String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Reuses the session-list layout with its header switched on; the close icon simply
        // dismisses.
        setContentView(R.layout.dialog_session_list);
        findViewById(R.id.ll_header).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_dismiss_dialog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Hidden until a reply shows there is nothing to list.
        error_msg = (TextView) findViewById(R.id.error_msg);
        error_msg.setVisibility(View.GONE);
        adapter = new GroupListAdapter();
        ((ListView) findViewById(R.id.lv_session)).setAdapter(adapter);
        // The request type 0 is the only one this dialog issues, so onResponse does not branch on
        // it.
        process(0);
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int requestType) {
        // The reply is only read when handleResponse accepts it, and the cast expects an
        // AssetGroupListResponse. Example: the server returns ids a, b, c and selectedIds holds b,
        // so groups becomes a, c.
        if (Utils.handleResponse(this, error, response, (TrackOlapActivity) activity, requestType)) {
            groups.clear();
            List<AssetGroupResponse> data = ((AssetGroupListResponse) response).getData();
            if (data != null) {
                for (AssetGroupResponse group : data) {
                    if (!selectedIds.contains(group.getId())) {
                        groups.add(group);
                    }
                }
            }
            // Covers both a reply with no data and one whose groups are all already chosen.
            if (groups.isEmpty()) {
                // The server's message first, else the localized no-groups text.
                String msg = response.getEd();
                if (!Utils.isNotEmpty(msg)) {
                    msg = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_as_gr_fd));
                }
                error_msg.setText(msg);
                error_msg.setVisibility(View.VISIBLE);
            } else {
                error_msg.setVisibility(View.GONE);
            }
            // Called in both branches, so an emptied list also clears the rows drawn earlier.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void process(int requestType) {
        // Each call fetches the same list; a repeated call would replace groups wholesale in
        // onResponse.
        TrackAPIManager.getInstance().assetGroupList(this, application.getConfig().getUrls().get("asset/group/list"),
                application.getCurrentUser(), 0, 20, true, requestType);
    }

    @Override
    public Object getEntity(int requestType) {
        // This dialog supplies no entity for its request.
        return null;
    }

    @Override
    public boolean isAvailable() {
        // Becomes false once the dialog is dismissed.
        return isShowing();
    }

    /**
     * Timeouts, network-error close and logout trigger no action inside this dialog.
     */
    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public void onNetworkErrorClose() {
    }

    @Override
    public void onLogOut(int requestType) {
    }

    /**
     * Reads the outer groups field directly, so refilling that list and notifying is enough to
     * redraw.
     */
    private class GroupListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public AssetGroupResponse getItem(int i) {
            return groups.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final AssetGroupResponse group = getItem(position);
            // Rows are recycled, and every view below is set on each bind, so no state from an
            // earlier row stays behind.
            if (view == null) {
                view = activity.getLayoutInflater().inflate(R.layout.asset_group_item, viewGroup, false);
            }
            // A null title counts as empty. The icon shows the uppercased first character, e.g.
            // "north yard" gives "N"; an empty title gives a blank icon.
            String title = group.getTitle() != null ? group.getTitle() : "";
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
            ((TextView) view.findViewById(R.id.tv_group_icon)).setText(title.isEmpty() ? "" : title.substring(0, 1).toUpperCase());
            ((ImageView) view.findViewById(R.id.iv_select)).setVisibility(View.GONE);
            // No divider under the last row.
            view.findViewById(R.id.view_divider).setVisibility(position == groups.size() - 1 ? View.GONE : View.VISIBLE);
            // The listener is replaced on each bind, so a recycled row hands over its current
            // group, not the one it first showed.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before dismiss and may be null; the dialog closes either
                    // way.
                    if (onVehicleGroupCloseListener != null) {
                        onVehicleGroupCloseListener.onClose(group);
                    }
                    dismiss();
                }
            });
            return view;
        }
    }
}
