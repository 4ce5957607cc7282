/*
 * Full-screen selection dialog that lists geofence targets, lets the user tick any number of them,
 * narrows the list with a case-insensitive title search, and hands the chosen ids and titles back
 * through OnSelectAssetData. The constructor stores the caller's list under two fields. The
 * adapter starts on that list, and each filter pass reads the untouched copy and swaps the
 * adapter's list for the matches. A tick lives both as a flag on each GeoTargetResponse and as an
 * entry in selectGeoTarget, which rows fill as they are drawn or tapped. The Selected button
 * delivers that map and closes the dialog; Clear resets the flags and empties the map.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnSelectAssetData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GeoTargetDialog extends Dialog {

    private TrackApplication application;
    private BaseActivity baseActivity;
    private GeoTargetDialog instance;
    private ListView lv_asset;
    private GeoTargetListAdaptor geoTargetListAdaptor;
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private ProgressBar asset_progressbar;
    private OnSelectAssetData onSelectAssetData;
    private FontEditTextView et_search;
    private List<GeoTargetResponse> geoTargetResponses = new ArrayList<>();
    /**
     * Maps target id to title for ticked targets. Putting an id that is already present overwrites
     * its entry, so each target appears at most once.
     */
    private HashMap<String, String> selectGeoTarget = new HashMap<>();
    /**
     * Same list object as geoTargetResponses. It is the source the filter searches, so it must
     * keep every target while the adapter shows only the matches.
     */
    private List<GeoTargetResponse> targetResponses = new ArrayList<>();

    public GeoTargetDialog(Context context, List<GeoTargetResponse> getAssetInfoResponses, OnSelectAssetData onSelectAssetData) {
        super(context, R.style.full_screen_dialog_with_status_bar);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The context must be a BaseActivity whose application is a TrackApplication, or these
        // casts throw ClassCastException.
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.geoTargetResponses = getAssetInfoResponses;
        this.onSelectAssetData = onSelectAssetData;
        this.targetResponses = getAssetInfoResponses;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_share_asset_via_user);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(this);
        RelativeLayout rl_search = findViewById(R.id.rl_search);
        ImageView iv_back_btn = findViewById(R.id.iv_back_btn);
        TextView tv_selected = (FontBoldTextView) findViewById(R.id.tv_selected);
        TextView tv_clear = (FontBoldTextView) findViewById(R.id.tv_clear);
        error_layout = findViewById(R.id.error_layout);
        error_message = findViewById(R.id.error_message);
        asset_progressbar = findViewById(R.id.asset_progressbar);
        View view_sp = findViewById(R.id.view_sp);
        View view_sp_next = findViewById(R.id.view_sp_next);
        lv_asset = findViewById(R.id.lv_asset);
        et_search = findViewById(R.id.et_search);
        TextView tv_title = (FontBoldTextView) findViewById(R.id.tv_title);
        tv_title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_geo)));

        // isBg picks which configured header colour tints the separators, title, back arrow, both
        // action texts and the search box. Color.parseColor throws IllegalArgumentException if the
        // configured string is not a colour, which would abort onCreate.
        if (application.getConfig().getUi().isBg()) {
            view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_selected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_selected.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }


        // With no targets no adapter is created, so later code checks geoTargetListAdaptor for
        // null; the error panel shows the localized no-geo message instead.
        if (geoTargetResponses != null && geoTargetResponses.size() > 0) {
            lv_asset.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            geoTargetListAdaptor = new GeoTargetListAdaptor(geoTargetResponses);
            lv_asset.setAdapter(geoTargetListAdaptor);
            geoTargetListAdaptor.notifyDataSetChanged();
        } else {
            lv_asset.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_geo_found)));
            error_message.setTextColor(TrackApplication.primary);
        }

        // The list arrives ready-made from the constructor, so the spinner is hidden right away.
        asset_progressbar.setVisibility(View.GONE);

        iv_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_selected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The second argument is always 0 here. The map itself is passed, so the receiver
                // holds the same object this dialog keeps.
                onSelectAssetData.selectAssetData(selectGeoTarget, 0);
                instance.dismiss();
            }
        });

        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the flag on every target, including ones hidden by the current search,
                // because this is the full list and not the adapter's filtered copy.
                for (GeoTargetResponse companyAssetResponse : geoTargetResponses) {
                    companyAssetResponse.setSelectedAsset(false);
                }
                if (geoTargetListAdaptor != null) {
                    geoTargetListAdaptor.notifyDataSetChanged();
                }
                // The map is emptied as well, so a following Selected tap returns nothing.
                selectGeoTarget.clear();
            }
        });

        ImageView search = findViewById(R.id.search);
        ImageView reset = findViewById(R.id.reset);

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // No adapter exists when there was nothing to list
                if (geoTargetListAdaptor != null) {
                    // Filtering runs asynchronously, so the list updates a moment after the
                    // keystroke. An empty string matches every title and restores the full list.
                    geoTargetListAdaptor.getFilter().filter(s.toString());
                }
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
                // The reset listener is reattached on every change. Clearing the text fires this
                // method again with an empty string, which refilters to every target and swaps the
                // icons back.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_search.setText("");
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Adapter over whichever list the filter last published. Each row shows the title, the type
     * and a tick, and tapping a row toggles its selection.
     */
    public class GeoTargetListAdaptor extends BaseAdapter implements Filterable {

        private List<GeoTargetResponse> geoTargetResponseList;
        private ItemFilter mFilter = new ItemFilter();
        /**
         * Shared across rows and reassigned on every getView call, so it points at whichever row
         * was bound last.
         */
        InfoHolder holder = new InfoHolder();

        public GeoTargetListAdaptor(List<GeoTargetResponse> geoTargetResponseList) {
            this.geoTargetResponseList = geoTargetResponseList;
        }

        @Override
        public int getCount() {
            return geoTargetResponseList.size();
        }

        @Override
        public GeoTargetResponse getItem(int i) {
            return geoTargetResponseList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so it changes when filtering drops rows.
            return i;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final GeoTargetResponse item = getItem(position);
            View view = convertView;

            // Rows are recycled. A fresh view has its child views looked up once and cached in its
            // tag, and a reused view reads them back.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.asset_share_item, null);
                holder = new InfoHolder();
                holder.nameView = view.findViewById(R.id.tv_asset_name);
                holder.numberView = view.findViewById(R.id.tv_asset_number);
                holder.selectorView = view.findViewById(R.id.iv_selector);
                holder.iconView = view.findViewById(R.id.iv_asset_icon);
                holder.parentLayout = view.findViewById(R.id.ll_item_parent);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }

            if (item.getTitle() != null)
                holder.nameView.setText(item.getTitle());
            if (item.getType() != null)
                holder.numberView.setText(item.getType());

            // Only the exact type CIRCLE gets the circle icon; any other type, or null, falls
            // through to the polygon icon.
            if ("CIRCLE".equals(item.getType()))
                holder.iconView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.circle));
            else
                holder.iconView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.polygon));

            // Drawing a selected row also records it in selectGeoTarget, so targets that arrive
            // already flagged enter the map once their row has been shown.
            if (item.isSelectedAsset()) {
                holder.selectorView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                selectGeoTarget.put(item.getId(), item.getTitle());
            } else {
                holder.selectorView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }

            // Toggles both the flag and the map entry, then notifies the adapter so every visible
            // row redraws from its flag.
            holder.parentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (item.isSelectedAsset()) {
                        item.setSelectedAsset(false);
                        holder.selectorView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                        selectGeoTarget.remove(item.getId());
                    } else {
                        item.setSelectedAsset(true);
                        holder.selectorView.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                        selectGeoTarget.put(item.getId(), item.getTitle());
                    }
                    GeoTargetListAdaptor.this.notifyDataSetChanged();
                }
            });
            return view;
        }

        class InfoHolder {
            FontTextView nameView;
            FontTextView numberView;
            ImageView selectorView;
            ImageView iconView;
            LinearLayout parentLayout;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching is a case-insensitive substring test. Typing "zone" keeps a title "Home
                // Zone", because "home zone" contains "zone".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();
                // Reads the full list rather than geoTargetResponseList, so widening the search
                // after narrowing it brings hidden targets back.
                List<GeoTargetResponse> list = targetResponses;

                int count = list.size();
                final ArrayList<GeoTargetResponse> nlist = new ArrayList<GeoTargetResponse>(count);

                GeoTargetResponse filterableString;

                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i);
                    if (filterableString.getTitle().toLowerCase().contains(filterString)) {
                        nlist.add(filterableString);
                    }
                }

                results.values = nlist;
                results.count = nlist.size();

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                //noinspection unchecked
                geoTargetResponseList = (ArrayList<GeoTargetResponse>) results.values;
                notifyDataSetChanged();
                // An empty result reuses the no-geo error panel; any match hides the panel and
                // shows the list again.
                if (geoTargetResponseList.size() == 0) {
                    lv_asset.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_geo_found)));
                    error_message.setTextColor(TrackApplication.primary);
                } else {
                    lv_asset.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
