/*
 * Shows a title-less dialog that lists asset groups, marks the current one with a check icon, and
 * returns the updated list through OnGroupSelect when the user picks a different group. The
 * constructor stores the list, the listener and an optional selected group id. onCreate colours
 * the header divider from the app config, then either binds the inner adapter or shows a localized
 * "none found" message. Tapping an unselected row clears every selection flag in the shared list,
 * sets the tapped one, calls selectGroup and dismisses the dialog.
 */
package com.cyrobex.track.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnGroupSelect;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.AssetGroupResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class AssetGroupListDialog extends Dialog {
    private List<AssetGroupResponse> assetGroupResponses = new ArrayList<>();
    private Activity activity;
    private OnGroupSelect onGroupSelect;
    private String assetGroupId;
    private TrackApplication application;

    public AssetGroupListDialog(Context context, List<AssetGroupResponse> assetGroupResponses1, OnGroupSelect assetGroupFragment, String assetGroupId1) {
        super(context);
        // The animation and the no-title feature are set here, before onCreate calls
        // setContentView, because Android rejects requestFeature once content has been added.
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The activity is later used for the application config, the layout inflater and the
        // string resources.
        if (context instanceof BaseActivity) {
            this.activity = (BaseActivity) context;
        } else if (context instanceof AssetDetailActivity) {
            this.activity = (AssetDetailActivity) context;
        }
        application = (TrackApplication) activity.getApplication();
        this.assetGroupResponses = assetGroupResponses1;
        this.onGroupSelect = assetGroupFragment;
        this.assetGroupId = assetGroupId1;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setContentView(R.layout.dialog_session_list);
        LinearLayout ll_header = findViewById(R.id.ll_header);
        ll_header.setVisibility(View.VISIBLE);
        ImageView iv_dismiss_dialog = findViewById(R.id.iv_dismiss_dialog);
        iv_dismiss_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        View view_divider_first = findViewById(R.id.view_divider_first);
        // Both header values are passed to Color.parseColor, so each must be a colour string it
        // accepts, such as "#RRGGBB", or it throws IllegalArgumentException.
        if (application.getConfig().getUi().isBg()) {
            view_divider_first.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else
            view_divider_first.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        ListView lv_session = (ListView) findViewById(R.id.lv_session);
        TextView error_msg = (FontTextView) findViewById(R.id.error_msg);

        // A null or empty list shows only the localized message and hides the list.
        if (assetGroupResponses != null && assetGroupResponses.size() > 0) {

            error_msg.setVisibility(View.GONE);
            lv_session.setVisibility(View.VISIBLE);
            SessionListAdapter sessionListAdapter = new SessionListAdapter();
            lv_session.setAdapter(sessionListAdapter);
            sessionListAdapter.notifyDataSetChanged();
        } else {
            error_msg.setVisibility(View.VISIBLE);
            error_msg.setText(Utils.getLocaleValue(activity,activity.getResources().getString(R.string.no_as_gr_fd)));
            lv_session.setVisibility(View.GONE);
        }
    }

    private class SessionListAdapter extends BaseAdapter {
        /**
         * The holder field is overwritten on every getView call and only carries the holder of the
         * row being bound.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return assetGroupResponses.size();
        }

        @Override
        public AssetGroupResponse getItem(int i) {
            return assetGroupResponses.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final AssetGroupResponse group = getItem(position);

            // Recycled rows keep their InfoHolder in the view tag, so findViewById runs only when
            // a row is first inflated.
            if (view == null) {

                view = activity.getLayoutInflater().inflate(R.layout.asset_group_item, null);
                holder = new InfoHolder();
                holder.title = (FontTextView) view.findViewById(R.id.tv_title);
                holder.selectIcon = (ImageView) view.findViewById(R.id.iv_select);
                holder.groupIcon =(FontTextView) view.findViewById(R.id.tv_group_icon);
                holder.divider = view.findViewById(R.id.view_divider);
                view.setTag(holder);
            } else
                holder = (InfoHolder) view.getTag();

            holder.title.setText(group.getTitle());
            // The icon shows the title's first letter in upper case, so "trucks" gives "T".
            holder.groupIcon.setText(group.getTitle().substring(0,1).toUpperCase());
            // A row gets the check icon if its own flag is set or its id equals the id given to
            // the constructor. This lets the caller mark the current group without setting any
            // flags.
            if (group.isSelection() ||(assetGroupId!=null && assetGroupId.equals(group.getId())) ) {
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else
                holder.selectIcon.setVisibility(View.GONE);
            // Only the last row hides its divider; with three groups, that is position 2.
            if (position == assetGroupResponses.size() - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping a row whose flag is already set, or tapping any row when there is no
                    // listener, does nothing and leaves the dialog open.
                    if (!group.isSelection()&& onGroupSelect != null) {
                        // The list is the same object the constructor received, so clearing every
                        // flag and then setting the tapped one leaves exactly one selected group
                        // in the caller's list.
                        for (AssetGroupResponse assetGroupResponse : assetGroupResponses) {
                            assetGroupResponse.setSelection(false);
                        }
                        group.setSelection(true);
                        assetGroupResponses.get(position).setSelection(true);
                        onGroupSelect.selectGroup(assetGroupResponses);
                        dismiss();
                    }


                }
            });


            return view;
        }

        class InfoHolder {
            FontTextView title, groupIcon;
            ImageView selectIcon;
            View divider;

        }
    }
}
