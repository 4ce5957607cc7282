/*
 * Multi-select chooser for assets shown as avatar rows, with a filter on the title. A row shows a
 * rounded thumbnail when one exists; otherwise it shows a circle tinted with the asset's color and
 * the title's first two characters, in white or black depending on how dark that color is.
 * Checkbox state follows a recorded toggle in the map, or the asset's own flag if there is none.
 * assetsLoc holds the full list and assets the displayed one: the filter searches assetsLoc and
 * replaces assets with the matches.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.R;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmployeeChooseAdapter extends RecyclerView.Adapter<EmployeeChooseAdapter.MyViewHolder> implements Filterable {
    private Context context;

    /**
     * Keyed by asset id rather than by position, so toggles made before a search still show
     * correctly after the displayed list is filtered.
     */
    public Map<String, Boolean> asset_temp_list = new HashMap<>();
    private List<Asset> assets;
    /**
     * The full list that every search runs against, so narrowing and then widening a query can
     * bring items back.
     */
    private List<Asset> assetsLoc;
    private ItemFilter mFilter = new ItemFilter();


    public EmployeeChooseAdapter(List<Asset> assets) {
        this.asset_temp_list.clear();
        this.assets = assets;
        // Both fields point to the same list until the first filter result replaces assets with a
        // new ArrayList.
        this.assetsLoc = assets;
    }

    private void updateTempList(Asset asset, boolean b) {
        asset_temp_list.put(asset.getId(), b);
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    class MyViewHolder extends RecyclerView.ViewHolder {
        private FontBoldTextView tv_vehicle_name, tv_vehicle_number;
        private ImageView iv_circle, iv_circle_img;
        private FontTextView tv_employee_title, tv_type;
        private LinearLayout ll_item_parent;
        private CheckBox cb_selector;

        MyViewHolder(View view) {
            super(view);
            tv_vehicle_name = (FontBoldTextView) view.findViewById(R.id.tv_vehicle_name);
            tv_vehicle_number = (FontBoldTextView) view.findViewById(R.id.tv_vehicle_number);
            cb_selector = (CheckBox) view.findViewById(R.id.cb_selector);
            tv_employee_title = (FontTextView) view.findViewById(R.id.tv_employee_title);
            ll_item_parent = (LinearLayout) view.findViewById(R.id.ll_item_parent);
            iv_circle = (ImageView) view.findViewById(R.id.iv_circle);
            iv_circle_img = (ImageView) view.findViewById(R.id.iv_circle_img);
            tv_type = (FontTextView) view.findViewById(R.id.tv_type);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.employee_menu_list, parent, false);
        // The context is taken from the parent here. Binding uses it for Picasso and resources,
        // and binding always follows holder creation.
        context = parent.getContext();
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Asset asset = assets.get(position);
        holder.tv_vehicle_name.setText(asset.getTitle() == null ? "" : asset.getTitle());
        holder.tv_vehicle_number.setText(asset.getNumber() != null ? asset.getNumber() : "");
        if (asset.getAssetType() != null) {
            holder.tv_type.setText(asset.getAssetType());
        }

        // Visibility is set both ways in each branch because a recycled holder may last have shown
        // the other mode.
        if (asset.getThumb() != null) {
            holder.iv_circle_img.setVisibility(View.VISIBLE);
            holder.tv_employee_title.setVisibility(View.GONE);
            holder.iv_circle.setVisibility(View.GONE);
            Picasso.with(context)
                    .load(asset.getThumb())
                    .fit()
                    .centerCrop()
                    .transform(new RoundedTransformation(300, 1))
                    .into(holder.iv_circle_img);
        } else {
            holder.iv_circle_img.setVisibility(View.GONE);
            holder.tv_employee_title.setVisibility(View.VISIBLE);
            holder.iv_circle.setVisibility(View.VISIBLE);
            if (asset.getTitle() != null) {
                // Only the first two characters are shown, upper-cased. A null result from the
                // helper leaves the text untouched.
                String firstTwo = Utils.firstTWoCharString(asset.getTitle());
                if (firstTwo != null) {
                    holder.tv_employee_title.setText(firstTwo.toUpperCase());
                }
            }
            if (asset.getColor() != null) {
                int color = Color.parseColor(asset.getColor());
                // Text is white on a dark circle and black on a light one, so the initials stay
                // readable against the tint.
                boolean isDark = Utils.isColorDark(color);
                if (isDark) {
                    holder.tv_employee_title.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    holder.tv_employee_title.setTextColor(context.getResources().getColor(R.color.black));
                }
                holder.iv_circle.setColorFilter(Color.parseColor(asset.getColor()));
            }
        }
        // The listener is detached so that restoring the state below does not record a change for
        // the asset this holder showed before.
        holder.cb_selector.setOnCheckedChangeListener(null);
        holder.ll_item_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.cb_selector.isChecked()) {
                    holder.cb_selector.setChecked(false);
                } else {
                    holder.cb_selector.setChecked(true);
                }
            }
        });
        Boolean recorded = asset_temp_list.get(asset.getId());
        // Example: no map entry and isSelected false means the box is unchecked. A recorded true
        // overrides that and checks it.
        if (recorded != null ? recorded : asset.isSelected()) {
            holder.cb_selector.setChecked(true);
        } else {
            holder.cb_selector.setChecked(false);
        }

        // Attached after the state is set, so only user changes, including row taps, reach the
        // map.
        holder.cb_selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateTempList(asset, isChecked);
            }
        });

    }


    @Override
    public int getItemCount() {
        return assets.size();
    }


    private class ItemFilter extends Filter {
        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test on the title, so "ck" matches "Truck
            // 12". An empty query matches every title, because contains("") is always true, which
            // restores the full list.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            final List<Asset> list = assetsLoc;
            int count = list.size();
            // The capacity is set to the full count, which is the largest possible number of
            // matches.
            final ArrayList<Asset> nlist = new ArrayList<Asset>(count);
            for (int i = 0; i < count; i++) {
                final Asset filterableString = list.get(i);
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
            // Only the displayed list changes here. assetsLoc is left intact, so later searches
            // still cover every asset.
            assets = (ArrayList<Asset>) results.values;
            notifyDataSetChanged();
        }

    }
}
