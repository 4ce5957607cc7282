/*
 * Shows a full-screen picker of assets or employees with a checkbox on each row, and hands the
 * chosen ids and titles to a listener when the user confirms. The constructor seeds a selection
 * map from assets already flagged as selected. onCreate colours the header from the app config,
 * then either attaches the adapter or shows an empty-state message, and wires the back, confirm,
 * clear and search controls. Each row tap flips the Asset's own selected flag and adds or removes
 * its id in the shared map, so the model flags and the map stay in step. Typing in the search box
 * runs the adapter's filter, which narrows the rows by title and shows the empty-state message
 * when nothing matches.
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
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnSelectAssetData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Asset;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssetShareListingDialog extends Dialog {

    private ListView lv_asset;
    private AssetListAdaptor assetListAdaptor;
    private BaseActivity baseActivity;
    /**
     * Holds this dialog so the anonymous click listeners can dismiss it.
     */
    private AssetShareListingDialog instance;
    private OnSelectAssetData onSelectAssetData;
    /**
     * Chosen rows keyed by asset id, with the title as the value. Because the key is the id,
     * choosing the same asset twice keeps a single entry. The confirm button passes this exact map
     * to the listener.
     */
    private HashMap<String, String> selectAsset = new HashMap<>();
    /**
     * The list given to the constructor. It supplies the first rows shown, and its flags are the
     * ones the clear button resets.
     */
    private List<Asset> assets;
    private int type; // 0 for employee & 1 for assets
    private FontEditTextView et_search;
    /**
     * The list the search filter scans. The constructor points it at the same list as assets, so
     * each search runs over every row rather than over the previous search's result.
     */
    private List<Asset> assetList = new ArrayList<>();
    private RelativeLayout error_layout;
    private FontTextView error_message;
    private TrackApplication application;

    public AssetShareListingDialog(Context context, List<Asset> assets, OnSelectAssetData onSelectAssetData, int type) {
        // The window attributes and the no-title feature are set here, before onCreate calls
        // setContentView. Android throws if requestFeature is called after content has been added.
        super(context, R.style.full_screen_dialog);
        this.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // The context must be a BaseActivity; any other context makes this cast throw
        // ClassCastException.
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        instance = this;
        this.assets = assets;
        this.assetList = assets;
        this.onSelectAssetData = onSelectAssetData;
        this.type = type;
        // Pre-selected assets are chosen even when their rows are never drawn.
        if (assets != null) {
            for (Asset asset : assets) {
                if (asset.isSelectedAsset()) selectAsset.put(asset.getId(), asset.getTitle());
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_share_asset_via_user);
        // Calling setLayout after setContentView stretches the window to fill the screen in both
        // directions.
        this.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        RelativeLayout rl_search = (RelativeLayout) findViewById(R.id.rl_search);
        error_layout = (RelativeLayout) findViewById(R.id.error_layout);
        error_message = (FontTextView) findViewById(R.id.error_message);
        ProgressBar progress = (ProgressBar) findViewById(R.id.asset_progressbar);
        ImageView back = (ImageView) findViewById(R.id.iv_back_btn);
        FontBoldTextView selection = (FontBoldTextView) findViewById(R.id.tv_selected);
        FontBoldTextView clear = (FontBoldTextView) findViewById(R.id.tv_clear);
        lv_asset = (ListView) findViewById(R.id.lv_asset);
        FontBoldTextView title = (FontBoldTextView) findViewById(R.id.tv_title);
        if (type == 0) {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_employee)));
        } else {
            title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_assets)));
        }
        et_search = (FontEditTextView) findViewById(R.id.et_search);
        final View view_sp = findViewById(R.id.view_sp);
        final View view_sp_next = findViewById(R.id.view_sp_next);

        // When the config's bg flag is set, the header uses its bg colour; otherwise it uses the
        // slider colour. The chosen colour goes to both separators, the title, the back icon, both
        // action labels and the search box background. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse.
        if (application.getConfig().getUi().isBg()){
            view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            selection.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            view_sp.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_sp_next.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            back.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            selection.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            clear.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            rl_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        // The adapter is created only for a non-empty list. With a null or empty list it stays
        // null, which is why the clear and search handlers check it before use.
        if (assets != null && assets.size() > 0) {
            lv_asset.setVisibility(View.VISIBLE);
            error_layout.setVisibility(View.GONE);
            assetListAdaptor = new AssetListAdaptor(assets);
            lv_asset.setAdapter(assetListAdaptor);
            assetListAdaptor.notifyDataSetChanged();
        } else {
            lv_asset.setVisibility(View.GONE);
            error_layout.setVisibility(View.VISIBLE);
            if (type == 0) {
                error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found)));
            } else {
                error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_asset_fd)));
            }
            error_message.setTextColor(TrackApplication.primary);
        }

        // The progress bar is hidden at once because the rows come from the constructor, not from
        // a load.
        progress.setVisibility(View.GONE);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });

        selection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows that are selected but hidden by the current search are still in the map,
                // because filtering never touches it.
                onSelectAssetData.selectAssetData(selectAsset, type);
                instance.dismiss();
            }
        });

        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the flag on every asset in the full list, including rows hidden by a
                // search. It then redraws the visible rows and empties the map, so a later confirm
                // reports nothing.
                for (Asset asset : assets) {
                    asset.setSelectedAsset(false);
                }
                // The adapter only exists when the dialog was opened with a non-empty list
                if (assetListAdaptor != null) {
                    assetListAdaptor.notifyDataSetChanged();
                }
                selectAsset.clear();
            }
        });

        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The filter runs on every keystroke, so each change replaces the visible rows
                // with the matches for the whole current text.
                if (assetListAdaptor != null) {
                    assetListAdaptor.getFilter().filter(s.toString());
                }
                // An empty box shows the search icon; any text shows the reset icon in its place.
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
                // Clicking reset empties the text, which fires this callback again with an empty
                // string. That runs filter(""), and since every title contains "", all rows come
                // back.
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
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Binds rows from assetsList. That list starts as the list passed in and is replaced by each
     * filter result, so positions always refer to the rows currently shown.
     */
    public class AssetListAdaptor extends BaseAdapter implements Filterable {
        /**
         * Reassigned on every getView call to the holder of the row being bound.
         */
        InfoHolder holder = new InfoHolder();
        private List<Asset> assetsList;

        private ItemFilter mFilter = new ItemFilter();

        public AssetListAdaptor(List<Asset> assets) {
            this.assetsList = assets;
        }

        @Override
        public int getCount() {
            return assetsList.size();
        }

        @Override
        public Asset getItem(int i) {
            return assetsList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is the position in the current, possibly filtered, list. The same asset can
            // therefore have a different id before and after a search.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final Asset asset = getItem(i);
            // A new row is inflated and its views cached in a holder through setTag only when the
            // ListView has no recycled view to offer; otherwise the cached holder is read back
            // from the tag.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.asset_share_item, null);
                holder = new InfoHolder();
                holder.assetName = (FontTextView) view.findViewById(R.id.tv_asset_name);
                holder.assetNumber = (FontTextView) view.findViewById(R.id.tv_asset_number);
                holder.selector = (ImageView) view.findViewById(R.id.iv_selector);
                holder.assetIcon = (ImageView) view.findViewById(R.id.iv_asset_icon);
                holder.itemParent = (LinearLayout) view.findViewById(R.id.ll_item_parent);
                holder.employeeTitle = (FontTextView) view.findViewById(R.id.tv_employee_title);
                holder.employeeIconLayout = (RelativeLayout) view.findViewById(R.id.rl_employee_icon);
                holder.circularIcon = (ImageView) view.findViewById(R.id.iv_circuler_icon);
                holder.assetType = (FontTextView) view.findViewById(R.id.tv_type);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }
            // When a field is null, setText is skipped, so a recycled row keeps the text of the
            // asset it showed before.
            if (asset.getAssetType() != null) {
                holder.assetType.setText(asset.getAssetType());
            }
            if (asset.getTitle() != null) {
                holder.assetName.setText(asset.getTitle());
            }
            if (asset.getNumber() != null) {
                holder.assetNumber.setText(asset.getNumber());
            }

            if (asset.isSelectedAsset()) {
                holder.selector.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                // Selected rows are already in the map (from the constructor or a tap). Putting the
                // same id again leaves one entry, so redraws do not duplicate it.
                selectAsset.put(asset.getId(), asset.getTitle());
            } else {
                // The icon is set in both branches so a recycled row never keeps the previous
                // asset's checkbox state.
                holder.selector.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }


            // The icon depends on the asset type. "VEHICLE" gets a type-specific vehicle image and
            // "ASSET" gets the default asset drawable, both tinted with the asset colour when one
            // is set. Any other type is drawn as a person: a thumbnail if there is one, otherwise
            // a coloured circle with a letter.
            if (asset.getAssetType().equals("VEHICLE")) {
                holder.employeeIconLayout.setVisibility(View.GONE);
                holder.assetIcon.setVisibility(View.VISIBLE);
                Utils.getVehicleImgTypeDevice(asset.getType(), holder.assetIcon);
                if (asset.getColor() != null) {
                    holder.assetIcon.setColorFilter(Color.parseColor(asset.getColor()));
                }
            } else if (asset.getAssetType().equals("ASSET")) {
                holder.employeeIconLayout.setVisibility(View.GONE);
                holder.assetIcon.setVisibility(View.VISIBLE);
                if (asset.getColor() != null) {
                    holder.assetIcon.setColorFilter(Color.parseColor(asset.getColor()));
                }
                holder.assetIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.default_asset));
            } else {
                if (asset.getThumb() != null) {
                    // Picasso loads the thumbnail asynchronously and writes it into the icon view
                    // once the image is ready.
                    Picasso.with(baseActivity).load(asset.getThumb())
                            .transform(new RoundedTransformation(300, 1))
                            .into(holder.assetIcon);
                    holder.assetIcon.setVisibility(View.VISIBLE);
                    holder.employeeIconLayout.setVisibility(View.GONE);
                } else {
                    holder.assetIcon.setVisibility(View.GONE);
                    holder.employeeIconLayout.setVisibility(View.VISIBLE);
                    // Shows the upper-cased first character of the title, for example "delta"
                    // gives "D".
                    holder.employeeTitle.setText(asset.getTitle().toUpperCase().charAt(0) + "");
                    if (asset.getColor() != null) {
                        // Picks white text on a dark circle and black text on a light one, so the
                        // letter stays readable against the asset colour.
                        if (Utils.isColorDark(Color.parseColor(asset.getColor()))) {
                            holder.employeeTitle.setTextColor(baseActivity.getResources().getColor(R.color.white));
                        } else {
                            holder.employeeTitle.setTextColor(baseActivity.getResources().getColor(R.color.black));
                        }
                        holder.circularIcon.setColorFilter(Color.parseColor(asset.getColor()));
                    }
                }
            }

            // The listener is set on every bind and captures this position's asset. Without that,
            // a recycled row would keep toggling the asset it showed earlier. A tap flips the
            // flag, swaps the checkbox icon and updates the map, then notifyDataSetChanged redraws
            // the rows so every icon matches its flag.
            holder.itemParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (asset.isSelectedAsset()) {
                        asset.setSelectedAsset(false);
                        holder.selector.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                        selectAsset.remove(asset.getId());
                    } else {
                        asset.setSelectedAsset(true);
                        holder.selector.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.chkbox_selector));
                        selectAsset.put(asset.getId(), asset.getTitle());
                    }
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        class InfoHolder {
            FontTextView assetName, employeeTitle, assetNumber, assetType;
            ImageView selector, assetIcon, circularIcon;
            LinearLayout itemParent;
            RelativeLayout employeeIconLayout;
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        /**
         * Android's Filter calls performFiltering off the main thread and publishResults on it, so
         * only publishResults touches views.
         */
        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test on the title. For example, "tr"
                // matches "Truck 7" and "Electric Tractor" but not "Van". An empty constraint
                // keeps every row.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final List<Asset> list = assetList;
                int count = list.size();
                // The list is sized for the worst case, where every row matches.
                final ArrayList<Asset> filterList = new ArrayList<Asset>(count);
                String filterableString;
                for (int i = 0; i < count; i++) {
                    filterableString = list.get(i).getTitle();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        filterList.add(list.get(i));
                    }
                }
                results.values = filterList;
                results.count = filterList.size();
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Only the adapter's list is swapped; selection flags live on the Asset objects,
                // so choices survive narrowing and widening the search.
                assetsList = (ArrayList<Asset>) results.values;
                notifyDataSetChanged();
                // Mirrors the empty-state handling in onCreate: hide the list and show the
                // type-specific message in the primary colour when nothing matches.
                if (assetsList.size() == 0) {
                    lv_asset.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    if (type == 0) {
                        error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_employee_found)));
                    } else {
                        error_message.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_asset_fd)));
                    }
                    error_message.setTextColor(TrackApplication.primary);
                } else {
                    // When rows match again, the list returns and the message hides, so clearing a
                    // search that matched nothing brings the rows back.
                    lv_asset.setVisibility(View.VISIBLE);
                    error_layout.setVisibility(View.GONE);
                }
            }
        }
    }
}
