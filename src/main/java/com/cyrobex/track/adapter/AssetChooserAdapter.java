/*
 * Binds assets into checkbox rows for a multi-select chooser, with title, number, type label and
 * an icon chosen by asset type. Each bind detaches the checkbox listener, sets the checked state
 * from the recorded toggle or the asset's flag, and then attaches a new listener that writes
 * changes into the shared map. Tapping anywhere on the row flips the checkbox, so it goes through
 * the same listener. The map is public and holds only ids whose box changed after construction.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists assets with one checkbox each. Each asset's own selected flag sets the checked state until
 * the user toggles it. Toggles are recorded in asset_temp_list, keyed by asset id, and not on the
 * Asset.
 */
public class AssetChooserAdapter extends RecyclerView.Adapter<AssetChooserAdapter.MyViewHolder> {


    private Context context;

    /**
     * The value is the latest checked state for that id, true or false. An entry stays even if the
     * box is toggled back, so unchecking and then rechecking an asset leaves true here rather than
     * removing the id.
     */
    public Map<String, Boolean> asset_temp_list = new HashMap<String, Boolean>();
    private List<Asset> assets;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private FontBoldTextView tv_vehicle_name, tv_vehicle_number;
        private LinearLayout ll_item_parent;
        private CheckBox cb_selector;
        private ImageView iv_vehicle;
        private FontTextView tv_type;

        public MyViewHolder(View view) {
            super(view);
            tv_vehicle_name = (FontBoldTextView) view.findViewById(R.id.tv_vehicle_name);
            tv_vehicle_number = (FontBoldTextView) view.findViewById(R.id.tv_vehicle_number);
            cb_selector = (CheckBox) view.findViewById(R.id.cb_selector);
            iv_vehicle = (ImageView) view.findViewById(R.id.iv_vehicle);
            ll_item_parent = (LinearLayout) view.findViewById(R.id.ll_item_parent);
            tv_type = (FontTextView) view.findViewById(R.id.tv_type);
        }
    }


    public AssetChooserAdapter(List<Asset> assets, Context context) {
        this.asset_temp_list.clear();
        this.assets = assets;
        this.context = context;
    }

    /**
     * put overwrites any earlier value, so only the last toggle per id is kept.
     */
    private void updateTempList(Asset asset, boolean b) {
        asset_temp_list.put(asset.getId(), b);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_menu_dashboard, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        // The constructor stores the caller's list reference, so position indexes straight into
        // that list.
        final Asset asset = assets.get(position);
        holder.tv_vehicle_name.setText("" + asset.getTitle());
        holder.tv_vehicle_number.setText("" + asset.getNumber());
        if (asset.getAssetType() != null) {
            holder.tv_type.setText(asset.getAssetType());
        }
        // The type string picks the icon: VEHICLE uses the helper keyed by getType and then tints
        // it, ASSET tints the default drawable, and EMPLOYEE loads the thumbnail as a rounded
        // image or falls back to the user drawable.
        if (asset.getAssetType().equals("VEHICLE")) {
            Utils.getVehicleImgTypeDevice(asset.getType(), holder.iv_vehicle);
            // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB" and throws
            // IllegalArgumentException on anything else.
            holder.iv_vehicle.setColorFilter(Color.parseColor(asset.getColor()));
        } else if (asset.getAssetType().equals("ASSET")) {
            holder.iv_vehicle.setColorFilter(Color.parseColor(asset.getColor()));
            holder.iv_vehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.default_asset));
        } else if (asset.getAssetType().equals("EMPLOYEE")) {
            if (asset.getThumb() != null) {
                Picasso.with(context).load(asset.getThumb())
                        .placeholder(context.getResources().getDrawable(R.drawable.user))
                        .transform(new RoundedTransformation(300, 1))
                        .into(holder.iv_vehicle);
            } else {
                holder.iv_vehicle.setImageDrawable(context.getResources().getDrawable(R.drawable.user));
            }
        }
        // The listener is removed before the setChecked calls below. Otherwise, restoring the
        // state of a recycled row would fire the previous row's listener and record a change
        // against the asset that row showed before.
        holder.cb_selector.setOnCheckedChangeListener(null);
        // setChecked here fires the listener attached below, so a row tap is recorded exactly like
        // a tap on the box itself.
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
        // A pending toggle wins over the asset's own flag, so a rebound row shows what was picked.
        Boolean picked = asset_temp_list.get(asset.getId());
        // Example: an asset with isSelected true that the user unchecked has false in the map, so
        // the row stays unchecked after it scrolls back into view.
        if (picked != null ? picked : asset.isSelected()){
            holder.cb_selector.setChecked(true);
        }else {
            holder.cb_selector.setChecked(false);
        }

        // This is attached only after the state is set, so the map receives user changes and not
        // the bind's own setChecked calls.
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
}
