/*
 * Turns a list of Layout records into list rows, each drawn with one of seven row layouts chosen
 * by layoutType. getView inflates a row or reuses a recycled one, keeps its looked-up child views
 * in a MyViewHolder stored as the view tag, and rebuilds the header and footer strips. It then
 * picks a background and text color pair from the application's UI config and calls a layoutN
 * method, which combines the thumb, title, status, action and details helpers. Taps on the row, on
 * edit/delete controls and through onItemClick all reach clickView or clickAction, which switch on
 * the type string to open a dialog on the hosting activity. updateList swaps the list, layoutType
 * and type read at bind time, but does not notify observers, so rows change only after
 * notifyDataSetChanged.
 */
package com.cyrobex.track.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnItemClickListener;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ImageViewer;
import com.cyrobex.track.model.HeaderFooter;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.LayoutDetails;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontBoldTextView;
import com.cyrobex.track.views.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Implementing OnItemClickListener lets other code send an (id, edit) pair through the same
 * clickView dispatch that row taps use.
 */
public class LayoutAdapter extends BaseAdapter implements OnItemClickListener {

    /**
     * Read on every bind for the current UI colors; the constructors cast the application context,
     * so the app must run as TrackApplication or a ClassCastException is thrown.
     */
    private TrackApplication application;
    /**
     * Values 1 to 7 select a row layout, helper set and click target; any other value falls back
     * to layout_1 in getView and to the default lookups in MyViewHolder.
     */
    private int layoutType;
    /**
     * type chooses the click dispatch ("LAYOUT_DRIVER", "LAYOUT_DOCUMENTS", "LAYOUT_ROUTE"); when
     * it is null or another string, taps do nothing. actionType and actionId are only forwarded to
     * showDocumentDialog and stay null with the first constructor.
     */
    private String type, actionId, actionType ;
    /**
     * The list is kept by reference, so later changes the caller makes to it show up at the next
     * bind.
     */
    public LayoutAdapter(List<Layout> myLedgers, Activity context, int layoutType, String type) {
        objectList = myLedgers;
        application = (TrackApplication) context.getApplicationContext();
        this.context = context;
        this.layoutType = layoutType;
        this.type = type;
    }

    /**
     * Same as the first constructor, but also keeps the action pair that document dialogs receive.
     */
    public LayoutAdapter(List<Layout> myLedgers, Activity context, int layoutType, String type, String actionType, String actionId) {
        objectList = myLedgers;
        application = (TrackApplication) context.getApplicationContext();
        this.context = context;
        this.layoutType = layoutType;
        this.type = type;
        this.actionId = actionId;
        this.actionType = actionType;
    }

    /**
     * Must not be null: getCount reads its size directly.
     */
    private List<Layout> objectList;
    /**
     * Must be an Activity, because it inflates child rows, runs Picasso loads, starts ImageViewer
     * and is cast to BaseActivity or AssetDetailActivity to open dialogs.
     */
    private Activity context;

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public Layout getItem(int i) {
        return objectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is the id, so ids are not stable when the list is replaced or reordered.
        return i;
    }

    /**
     * Full row: round thumbnail, title, status text tinted by its own color, edit/delete icons and
     * details as a two-column grid.
     */
    private void layout1(String bgColor, String textColor, Layout object, MyViewHolder holder) {

        // When getDetails() is null none of the helpers run, so the title, status, icons and
        // details views keep whatever they showed before.
        if (object.getDetails() != null) {

            thumb(object, holder);
            title(object, holder);
            status(object, holder, false, bgColor, textColor);
            action(object, holder, bgColor, textColor, true);
            details(object, holder, true, false);
        }
    }

    /**
     * Same pieces as layout1, but details are inflated as horizontal key/value rows into
     * ll_details instead of a grid.
     */
    private void layout2(String bgColor, String textColor, Layout object, MyViewHolder holder) {

        if (object.getDetails() != null) {

            thumb(object, holder);
            title(object, holder);
            status(object, holder, false, bgColor, textColor);
            action(object, holder, bgColor, textColor, true);
            details(object, holder, false, false);
        }
    }

    /**
     * No thumbnail or status: MyViewHolder finds no icon or tv_status for type 3, so calling thumb
     * or status here would dereference null views.
     */
    private void layout3(String bgColor, String textColor, Layout object, MyViewHolder holder) {

        if (object.getDetails() != null) {

            title(object, holder);
            action(object, holder, bgColor, textColor, true);
            details(object, holder, false, false);
        }
    }

    /**
     * Uses the bordered text-and-icon edit/delete buttons (isImage false), which need the ll_edit,
     * ll_delete, tv_edit and tv_delete views that MyViewHolder finds for type 4 alone.
     */
    private void layout4(String bgColor, String textColor, Layout object, MyViewHolder holder) {

        if (object.getDetails() != null) {

            title(object, holder);
            action(object, holder, bgColor, textColor, false);
            details(object, holder, true, false);
        }
    }

    /**
     * The only layout that calls status with ticket true, so the status pill and the card_view
     * behind it are filled with the status color.
     */
    private void layout5(String bgColor, String textColor, Layout object, MyViewHolder holder) {

        if (object.getDetails() != null) {

            thumb(object, holder);
            title(object, holder);
            status(object, holder, true, bgColor, textColor);
            action(object, holder, bgColor, textColor, true);
            details(object, holder, true, false);
        }
    }

    /**
     * Makes the same helper calls with the same arguments as layout1; it differs only in its row
     * XML and in getView attaching the tap to rl_container.
     */
    private void layout6(String bgColor, String textColor, Layout object, MyViewHolder holder) {

        if (object.getDetails() != null) {

            thumb(object, holder);
            title(object, holder);
            status(object, holder, false, bgColor, textColor);
            action(object, holder, bgColor, textColor, true);
            details(object, holder, true, false);
        }
    }

    /**
     * The only layout that passes vertical=true, so each detail entry is inflated from
     * layout_vertical_item into ll_details.
     */
    private void layout7(String bgColor, String textColor, Layout object, MyViewHolder holder) {

        if (object.getDetails() != null) {

            thumb(object, holder);
            title(object, holder);
            status(object, holder, false, bgColor, textColor);
            action(object, holder, bgColor, textColor, true);
            details(object, holder, false, true);
        }
    }

    /**
     * With no thumb URL any pending load is cancelled and the default picture is shown.
     */
    private void thumb(Layout object, MyViewHolder holder) {

        // The default picture is the placeholder while the URL loads; the image is fit and
        // center-cropped to the view before RoundedTransformation is applied.
        if (object.getDetails().getThumb() != null) {

            Picasso.with(context).load(object.getDetails().getThumb()).fit().centerCrop().placeholder(context.getResources().getDrawable(R.drawable.default_user)).transform(new RoundedTransformation(300, 1)).into(holder.thumbView);
        } else {

            // A recycled ImageView may still have a Picasso load pending from an earlier row;
            // cancelling it stops that load from replacing the default picture when it finishes.
            Picasso.with(context).cancelRequest(holder.thumbView);
            holder.thumbView.setImageDrawable(context.getResources().getDrawable(R.drawable.default_user));
        }
    }

    private void title(Layout object, MyViewHolder holder) {

        // The text color is reset to black on every bind, so nothing left over from an earlier row
        // carries into this one.
        if (Utils.isNotEmpty(object.getDetails().getTitle())) {

            holder.titleView.setVisibility(View.VISIBLE);
            holder.titleView.setText(object.getDetails().getTitle());
            holder.titleView.setTextColor(Color.BLACK);
        } else {

            holder.titleView.setVisibility(View.GONE);
        }
    }

    /**
     * ticket=true paints the status as a filled pill and colors the card behind it; false only
     * tints the status text.
     */
    private void status(Layout object, MyViewHolder holder, boolean ticket, String bgColor, String textColor) {

        // Only null hides the status, so an empty string still leaves an empty but visible status
        // view.
        if (object.getDetails().getStatus() != null) {

            holder.statusView.setText(object.getDetails().getStatus());
            holder.statusView.setVisibility(View.VISIBLE);
        } else {

            holder.statusView.setVisibility(View.GONE);
        }

        if (ticket) {

            // The background resource must inflate to a GradientDrawable, or the cast on the next
            // line throws ClassCastException.
            holder.statusView.setBackgroundResource(R.drawable.rounded_corner_tciket);
            GradientDrawable gradientDrawable = (GradientDrawable) holder.statusView.getBackground();

            // Color.parseColor accepts forms such as "#RRGGBB" and "#AARRGGBB" and throws
            // IllegalArgumentException otherwise. The status text is white on a color
            // Utils.isColorDark reports as dark and black on any other, so it stays readable on
            // the pill.
            if (Utils.isNotEmpty(object.getDetails().getStatusColor())) {

                gradientDrawable.setColor(Color.parseColor(object.getDetails().getStatusColor()));
                holder.cardView.setBackgroundColor(Color.parseColor(object.getDetails().getStatusColor()));

                if (Utils.isColorDark(Color.parseColor(object.getDetails().getStatusColor()))) {

                    holder.statusView.setTextColor(Color.WHITE);
                } else {

                    holder.statusView.setTextColor(Color.BLACK);
                }
            } else {

                // With no status color, the pill and card take the config background color and the
                // text takes the config text color picked in getView.
                gradientDrawable.setColor(Color.parseColor(bgColor));
                holder.cardView.setBackgroundColor(Color.parseColor(bgColor));
                holder.statusView.setTextColor(Color.parseColor(textColor));
            }
        } else {

            // Without a status color the text color is not touched here, so it keeps the value
            // from the XML or from the last bind.
            if (Utils.isNotEmpty(object.getDetails().getStatusColor())) {

                holder.statusView.setTextColor(Color.parseColor(object.getDetails().getStatusColor()));
            }
        }

    }

    /**
     * Rebuilds a header or footer strip with one inflated layout_footer_item per entry, each
     * showing an optional left and right key/value cell. number=true keeps values to one line;
     * false allows two lines; both end in an ellipsis. A null or empty list hides the container.
     */
    private void headerFooterView(LinearLayout linearLayout, List<HeaderFooter> headerFooterList, boolean number) {

        // Clearing first keeps repeated binds of a recycled row from stacking strips on top of
        // each other.
        linearLayout.removeAllViews();
        if (headerFooterList != null && !headerFooterList.isEmpty()) {

            linearLayout.setVisibility(View.VISIBLE);
            for (HeaderFooter headerFooter : headerFooterList) {

                // Inflated with no parent, so the layout_ attributes on the item's root are not
                // applied and linearLayout's default child layout params are used when it is
                // added.
                View view = LayoutInflater.from(context).inflate(R.layout.layout_footer_item, null);

                RelativeLayout leftDetailsLayout = (RelativeLayout) view.findViewById(R.id.rl_left);
                ImageView leftThumb = (ImageView) view.findViewById(R.id.iv_left_icon);
                LinearLayout leftLayout = (LinearLayout) view.findViewById(R.id.ll_left_text);
                // The lookups are cast to FontTextView, so the item XML must use that class for
                // these ids or the cast fails.
                TextView leftKey = (FontTextView) view.findViewById(R.id.tv_left_key);
                TextView leftValue = (FontTextView) view.findViewById(R.id.tv_left_value);
                TextView leftNumber = (FontTextView) view.findViewById(R.id.tv_left_dot);

                RelativeLayout rightDetailsLayout = (RelativeLayout) view.findViewById(R.id.rl_right);
                ImageView rightThumb = (ImageView) view.findViewById(R.id.iv_right_icon);
                LinearLayout rightLayout = (LinearLayout) view.findViewById(R.id.ll_right_text);
                TextView rightKey = (FontTextView) view.findViewById(R.id.tv_right_key);
                TextView rightValue = (FontTextView) view.findViewById(R.id.tv_right_value);
                TextView rightNumber = (FontTextView) view.findViewById(R.id.tv_right_dot);

                if (number) {

                    leftValue.setSingleLine(true);
                    leftValue.setEllipsize(TextUtils.TruncateAt.END);
                    leftValue.setMaxLines(1);
                } else {

                    leftValue.setSingleLine(false);
                    leftValue.setEllipsize(TextUtils.TruncateAt.END);
                    leftValue.setMaxLines(2);
                }

                if (number) {

                    rightValue.setSingleLine(true);
                    rightValue.setEllipsize(TextUtils.TruncateAt.END);
                    rightValue.setMaxLines(1);
                } else {

                    rightValue.setSingleLine(false);
                    rightValue.setEllipsize(TextUtils.TruncateAt.END);
                    rightValue.setMaxLines(2);
                }

                // A missing left cell hides the whole left side. When present, the icon and key
                // group start hidden and are shown one by one, so an entry with only a value shows
                // just the value.
                if (headerFooter.getLeft() != null) {

                    leftDetailsLayout.setVisibility(View.VISIBLE);
                    leftLayout.setVisibility(View.GONE);
                    leftThumb.setVisibility(View.GONE);

                    if (Utils.isNotEmpty(headerFooter.getLeft().getIcon())) {

                        leftThumb.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(headerFooter.getLeft().getIcon()).fit().centerCrop().into(leftThumb);
                    }

                    if (Utils.isNotEmpty(headerFooter.getLeft().getKey())) {

                        leftLayout.setVisibility(View.VISIBLE);
                        leftKey.setText(headerFooter.getLeft().getKey());
                    }

                    // The value is set whether or not it is empty; TextView shows a null value as
                    // empty text.
                    leftValue.setText(headerFooter.getLeft().getValue());

                    // One color tints the dot, value, key and icon together, and it must be a
                    // string that Color.parseColor accepts.
                    if (Utils.isNotEmpty(headerFooter.getLeft().getColor())) {

                        leftNumber.setTextColor(Color.parseColor(headerFooter.getLeft().getColor()));
                        leftValue.setTextColor(Color.parseColor(headerFooter.getLeft().getColor()));
                        leftKey.setTextColor(Color.parseColor(headerFooter.getLeft().getColor()));
                        leftThumb.setColorFilter(Color.parseColor(headerFooter.getLeft().getColor()));
                    }
                } else {

                    leftDetailsLayout.setVisibility(View.GONE);
                }
                // The right cell follows the same rules as the left cell, using its own views.
                if (headerFooter.getRight() != null) {

                    rightDetailsLayout.setVisibility(View.VISIBLE);
                    rightLayout.setVisibility(View.GONE);
                    rightThumb.setVisibility(View.GONE);

                    if (Utils.isNotEmpty(headerFooter.getRight().getIcon())) {

                        rightThumb.setVisibility(View.VISIBLE);
                        Picasso.with(context).load(headerFooter.getRight().getIcon()).fit().centerCrop().into(rightThumb);
                    }

                    if (Utils.isNotEmpty(headerFooter.getRight().getKey())) {

                        rightLayout.setVisibility(View.VISIBLE);
                        rightKey.setText(headerFooter.getRight().getKey());
                    }
                    rightValue.setText(headerFooter.getRight().getValue());
                    if (Utils.isNotEmpty(headerFooter.getRight().getColor())) {

                        rightNumber.setTextColor(Color.parseColor(headerFooter.getRight().getColor()));
                        rightValue.setTextColor(Color.parseColor(headerFooter.getRight().getColor()));
                        rightKey.setTextColor(Color.parseColor(headerFooter.getRight().getColor()));
                        rightThumb.setColorFilter(Color.parseColor(headerFooter.getRight().getColor()));
                    }
                } else {

                    rightDetailsLayout.setVisibility(View.GONE);
                }
                linearLayout.addView(view);
            }
        } else {

            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The header and footer are rebuilt before the layout-specific binding, and the row colors are
     * read from the config on each call, so a config change shows up at the next bind.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        Layout object = getItem(i);

        MyViewHolder holder;
        if (view == null) {

            // layout_1 is the starting value, so 1 and every value outside 2..7 inflate the same
            // row.
            int id = R.layout.layout_1;
            switch (layoutType) {
                case 2:
                    id = R.layout.layout_2;
                    break;
                case 3:
                    id = R.layout.layout_3;
                    break;
                case 4:
                    id = R.layout.layout_4;
                    break;
                case 5:
                    id = R.layout.layout_5;
                    break;
                case 6:
                    id = R.layout.layout_6;
                    break;
                case 7:
                    id = R.layout.layout_7;
                    break;
            }

            // Inflating against the parent without attaching lets the row's XML layout params
            // resolve while the ListView adds the row itself.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(id, viewGroup, false);
            holder = new MyViewHolder(view);
            // The tag lets a recycled view skip the findViewById lookups. The holder's fields
            // match the layoutType at inflation time, not at reuse.
            view.setTag(holder);
        } else {

            holder = (MyViewHolder) view.getTag();
        }

        if (holder != null) {

            // Header rows use single-line values and footer rows allow two lines. Both are
            // rebuilt on every bind, so a recycled row drops the header or footer it showed before.
            headerFooterView(holder.headerContainer, object.getHeader(), true);
            headerFooterView(holder.footerContainer, object.getFooter(), false);

            String bgColor, textColor;
            // isBg swaps the two header colors. With bg "#FFFFFF" and slider "#3366CC", true gives
            // background #FFFFFF and text #3366CC, and false gives the reverse.
            if (application.getConfig().getUi().isBg()) {

                bgColor = application.getConfig().getUi().getColors().getHeader().getBg();
                textColor = application.getConfig().getUi().getColors().getHeader().getSlider();
            } else {

                bgColor = application.getConfig().getUi().getColors().getHeader().getSlider();
                textColor = application.getConfig().getUi().getColors().getHeader().getBg();
            }

            // Each tap target is the container MyViewHolder looked up for the same type:
            // ll_container for 1, 3, 4 and the default, rl_container for 2, 6 and 7, and card_view
            // for 5.
            switch (layoutType) {
                case 1:
                    layout1(bgColor, textColor, object, holder);
                    holder.containerLayout.setOnClickListener(
                            view1 -> clickView(object.getDetails().getId(), object.getDetails().getEdit()));
                    break;
                case 2:
                    layout2(bgColor, textColor, object, holder);
                    holder.containerRelative.setOnClickListener(
                            view1 -> clickView(object.getDetails().getId(), object.getDetails().getEdit()));
                    break;
                case 3:
                    layout3(bgColor, textColor, object, holder);
                    holder.containerLayout.setOnClickListener(
                            view1 -> clickView(object.getDetails().getId(), object.getDetails().getEdit()));
                    break;
                case 4:
                    layout4(bgColor, textColor, object, holder);
                    holder.containerLayout.setOnClickListener(
                            view1 -> clickView(object.getDetails().getId(), object.getDetails().getEdit()));
                    break;
                case 5:
                    layout5(bgColor, textColor, object, holder);
                    holder.cardView.setOnClickListener(
                            view1 -> clickView(object.getDetails().getId(), object.getDetails().getEdit()));
                    break;
                case 6:
                    layout6(bgColor, textColor, object, holder);
                    holder.containerRelative.setOnClickListener(
                            view1 -> clickView(object.getDetails().getId(), object.getDetails().getEdit()));
                    break;
                case 7:
                    layout7(bgColor, textColor, object, holder);
                    holder.containerRelative.setOnClickListener(
                            view1 -> clickView(object.getDetails().getId(), object.getDetails().getEdit()));
                    break;
                default:
                    layout1(bgColor, textColor, object, holder);
                    holder.containerLayout.setOnClickListener(
                            view1 -> clickView(object.getDetails().getId(), object.getDetails().getEdit()));
                    break;
            }
        }

        return view;
    }

    /**
     * With asGrid=true the data goes into a two-column vertical staggered grid in recycler_view.
     * Otherwise one child view per entry is inflated into ll_details, and vertical picks the
     * vertical rather than the horizontal item layout.
     */
    private void details(Layout object, MyViewHolder holder, boolean asGrid, boolean vertical) {

        // A null or empty data list leaves the grid and ll_details as they were from the previous
        // bind.
        if (object.getDetails().getData() != null && !object.getDetails().getData().isEmpty()) {

            if (asGrid) {

                // A new layout manager and DetailsAdapter are set on every bind, because the
                // holder's RecyclerView is reused for different rows.
                holder.recyclerView.setHasFixedSize(true);
                StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                holder.recyclerView.setLayoutManager(staggeredGridLayoutManager);
                holder.recyclerView.setAdapter(new DetailsAdapter(object.getDetails().getData()));
            } else {

                // Old child rows are removed before inflating, so a recycled row shows only this
                // record's entries.
                holder.detailsLayout.removeAllViews();

                if (object.getDetails().getData() != null && !object.getDetails().getData().isEmpty()) {

                    holder.detailsLayout.setVisibility(View.VISIBLE);
                    for (LayoutDetails layoutDetails : object.getDetails().getData()) {

                        View view;
                        if (vertical) {

                            view = LayoutInflater.from(context).inflate(R.layout.layout_vertical_item, null);
                        } else {

                            view = LayoutInflater.from(context).inflate(R.layout.layout_horizontal_item, null);
                        }
                        TextView key = (FontTextView) view.findViewById(R.id.tv_key);
                        TextView value = (FontTextView) view.findViewById(R.id.tv_value);

                        ImageView imageView = (ImageView) view.findViewById(R.id.iv_image);
                        RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.rl_image);

                        key.setText(layoutDetails.getKey());
                        // Entries of type "picture" or "sound" hide the text and treat the value
                        // as an image URL, shown with a placeholder; a tap opens ImageViewer with
                        // that value under the "data" extra. Any other type, including null, shows
                        // the value as text.
                        if (layoutDetails.getType() != null && (layoutDetails.getType().equals("picture") || layoutDetails.getType().equals("sound"))) {

                            value.setVisibility(View.GONE);
                            layout.setVisibility(View.VISIBLE);

                            Picasso.with(context).load(layoutDetails.getValue()).fit().centerCrop()
                                    .placeholder(context.getResources().getDrawable(R.drawable.chat_image_box))
                                    .into(imageView);

                            layout.setOnClickListener(v -> {

                                Intent intent = new Intent(context, ImageViewer.class);
                                intent.putExtra("data", layoutDetails.getValue());
                                context.startActivity(intent);
                            });
                        } else {

                            value.setVisibility(View.VISIBLE);
                            layout.setVisibility(View.GONE);
                            value.setText(layoutDetails.getValue());
                        }
                        // Added to ll_details in list order, so the entries show in the same order
                        // as the data.
                        holder.detailsLayout.addView(view);
                    }
                } else {

                    holder.detailsLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The grid of a card's details: one key and value per cell, as layout_vertical_item shows them.
     */
    private class DetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Must not be null: getItemCount reads its size.
         */
        private final List<LayoutDetails> data;

        DetailsAdapter(List<LayoutDetails> data) {
            this.data = data;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // inflated cell; onBindViewHolder looks up tv_key and tv_value again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.layout_vertical_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView.findViewById(R.id.tv_key)).setText(data.get(position).getKey());
            ((TextView) holder.itemView.findViewById(R.id.tv_value)).setText(data.get(position).getValue());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Holds the child views of one inflated row. Which fields are non-null depends on the
     * layoutType when the row was inflated, and the layoutN helpers and getView click targets must
     * use only the fields found for that type.
     */
    private class MyViewHolder {

        RecyclerView recyclerView;
        FontTextView statusView;
        ImageView thumbView;
        FontBoldTextView titleView;

        LinearLayout editLayout;
        LinearLayout deleteLayout;
        FontTextView editText;
        FontTextView deleteText;

        ImageView editIcon;
        ImageView deleteIcon;
        LinearLayout iconsLayout;

        LinearLayout detailsLayout;

        LinearLayout headerContainer, footerContainer;

        RelativeLayout containerRelative;
        LinearLayout containerLayout;
        CardView cardView;

        MyViewHolder(View view) {

            // Looked up for every type. findViewById returns null when a layout lacks the id, so a
            // helper that uses one of these needs the matching view in that layout's XML.
            headerContainer = view.findViewById(R.id.ll_header);
            footerContainer = view.findViewById(R.id.rl_footer);
            titleView = view.findViewById(R.id.tv_title);
            editIcon = view.findViewById(R.id.iv_edit);
            deleteIcon = view.findViewById(R.id.iv_delete);
            iconsLayout = view.findViewById(R.id.ll_icons);

            // The cases mirror getView's switch: type 3 finds no thumbView or statusView, type 4
            // alone finds the edit/delete button views, and types 5 and 7 find neither a grid nor
            // ll_details respectively, matching the details mode each layoutN uses.
            switch (layoutType) {
                case 1:
                    thumbView = view.findViewById(R.id.icon);
                    statusView = view.findViewById(R.id.tv_status);
                    recyclerView = view.findViewById(R.id.recycler_view);
                    containerLayout = view.findViewById(R.id.ll_container);
                    break;
                case 2:
                    thumbView = view.findViewById(R.id.icon);
                    statusView = view.findViewById(R.id.tv_status);
                    detailsLayout = view.findViewById(R.id.ll_details);
                    containerRelative = view.findViewById(R.id.rl_container);
                    break;
                case 3:
                    detailsLayout = view.findViewById(R.id.ll_details);
                    containerLayout = view.findViewById(R.id.ll_container);
                    break;
                case 4:
                    recyclerView = view.findViewById(R.id.recycler_view);
                    editLayout = view.findViewById(R.id.ll_edit);
                    deleteLayout = view.findViewById(R.id.ll_delete);
                    deleteText = view.findViewById(R.id.tv_delete);
                    editText = view.findViewById(R.id.tv_edit);
                    containerLayout = view.findViewById(R.id.ll_container);
                    break;
                case 5:
                    cardView = view.findViewById(R.id.card_view);
                    statusView = view.findViewById(R.id.tv_status);
                    recyclerView = view.findViewById(R.id.recycler_view);
                    thumbView = view.findViewById(R.id.icon);
                    break;
                case 6:
                    thumbView = view.findViewById(R.id.icon);
                    statusView = view.findViewById(R.id.tv_status);
                    recyclerView = view.findViewById(R.id.recycler_view);
                    containerRelative = view.findViewById(R.id.rl_container);
                    break;
                case 7:
                    thumbView = view.findViewById(R.id.icon);
                    statusView = view.findViewById(R.id.tv_status);
                    detailsLayout = view.findViewById(R.id.ll_details);
                    containerRelative = view.findViewById(R.id.rl_container);
                    break;
                default:
                    thumbView = view.findViewById(R.id.icon);
                    statusView = view.findViewById(R.id.tv_status);
                    recyclerView = view.findViewById(R.id.recycler_view);
                    containerLayout = view.findViewById(R.id.ll_container);
                    break;
            }
        }
    }

    /**
     * Routes through the same checks as a row tap, so a null id, edit flag or type does nothing.
     */
    @Override
    public void onItemClick(String id, Boolean edit) {

        clickView(id, edit);
    }

    /**
     * isImage=true shows edit and delete as tinted icons inside ll_icons; false shows bordered
     * buttons with icon and label. Each control is shown and wired only when its flag is
     * Boolean.TRUE.
     */
    private void action(Layout object, MyViewHolder holder, String bgColor, String fontColor, boolean isImage) {

        if (isImage) {

            // Both flags null or both false hides the icon bar. Example: edit=true and delete=null
            // skips both hide branches, shows the bar, and shows the edit icon while hiding the
            // delete icon.
            if (object.getDetails().getEdit() == null && object.getDetails().getDelete() == null) {

                holder.iconsLayout.setVisibility(View.GONE);
            } else if (object.getDetails().getEdit() != null && !object.getDetails().getEdit()
                    && object.getDetails().getDelete() != null && !object.getDetails().getDelete()) {

                holder.iconsLayout.setVisibility(View.GONE);
            } else {

                holder.iconsLayout.setVisibility(View.VISIBLE);

                if (object.getDetails().getEdit() != null && object.getDetails().getEdit()) {

                    holder.editIcon.setVisibility(View.VISIBLE);
                    // The icons are tinted with bgColor, and a tap passes the row object to
                    // clickAction, with true for edit and false for delete.
                    holder.editIcon.setColorFilter(Color.parseColor(bgColor));

                    holder.editIcon.setOnClickListener(v -> clickAction(object, true));
                } else {

                    holder.editIcon.setVisibility(View.GONE);
                }

                if (object.getDetails().getDelete() != null && object.getDetails().getDelete()) {

                    holder.deleteIcon.setColorFilter(Color.parseColor(bgColor));
                    holder.deleteIcon.setVisibility(View.VISIBLE);
                    holder.deleteIcon.setOnClickListener(v -> clickAction(object, false));
                } else {

                    holder.deleteIcon.setVisibility(View.GONE);
                }
            }
        } else {

            // This branch needs the views found for layout type 4; the button background comes
            // from Utils.roundedBox built from both colors, and the icon and label are tinted with
            // bgColor.
            if (object.getDetails().getEdit() != null && object.getDetails().getEdit()) {

                holder.editLayout.setVisibility(View.VISIBLE);
                holder.editLayout.setBackground(Utils.roundedBox(Color.parseColor(bgColor), 8, 2, Color.parseColor(fontColor)));
                holder.editIcon.setColorFilter(Color.parseColor(bgColor));
                holder.editText.setTextColor(Color.parseColor(bgColor));
                holder.editLayout.setOnClickListener(v -> clickAction(object, true));
            } else {

                holder.editLayout.setVisibility(View.GONE);
            }

            if (object.getDetails().getDelete() != null && object.getDetails().getDelete()) {

                holder.deleteLayout.setBackground(Utils.roundedBox(Color.parseColor(bgColor), 8, 2, Color.parseColor(fontColor)));
                holder.deleteIcon.setColorFilter(Color.parseColor(bgColor));
                holder.deleteText.setTextColor(Color.parseColor(bgColor));
                holder.deleteLayout.setVisibility(View.VISIBLE);
                holder.deleteLayout.setOnClickListener(v -> clickAction(object, false));
            } else {

                holder.deleteLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs id, edit and type all non-null. An unknown type, or a host that is not the expected
     * activity, leaves the tap doing nothing.
     */
    private void clickView(String id, Boolean edit) {

        if (id != null && edit != null && type != null) {

            switch (type) {
                // The host is cast to BaseActivity with no instanceof check in this case.
                case "LAYOUT_DRIVER":
                    ((BaseActivity) context).showDriverDialog(id, edit);
                    break;
                // BaseActivity is checked first, so an activity that is both types gets the
                // BaseActivity dialog.
                case "LAYOUT_DOCUMENTS":
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showDocumentDialog(id, actionType, actionId, edit);
                    } else if (context instanceof AssetDetailActivity) {
                        ((AssetDetailActivity) context).showDocumentDialog(id, actionType, actionId, edit);
                    }
                    break;
                case "LAYOUT_ROUTE":
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).showRouteTabDetails(id, edit);
                    }
                    break;
            }
        }
    }

    /**
     * The edit path makes the same calls as clickView but reads the id and edit flag from the
     * row's details when tapped. The delete path opens deleteDialog with the row id and the
     * adapter's type, and only when the host is a BaseActivity.
     */
    private void clickAction(Layout object, boolean edit) {

        if (edit) {

            if (object.getDetails() != null && object.getDetails().getEdit() != null && type != null) {

                switch (type) {
                    case "LAYOUT_DRIVER":
                        ((BaseActivity) context).showDriverDialog(object.getDetails().getId(), object.getDetails().getEdit());
                        break;
                    case "LAYOUT_DOCUMENTS":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showDocumentDialog(object.getDetails().getId(), actionType, actionId, object.getDetails().getEdit());
                        } else if (context instanceof AssetDetailActivity) {
                            ((AssetDetailActivity) context).showDocumentDialog(object.getDetails().getId(), actionType, actionId, object.getDetails().getEdit());
                        }
                        break;
                    case "LAYOUT_ROUTE":
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showRouteTabDetails(object.getDetails().getId(), object.getDetails().getEdit());
                        }
                        break;
                }
            }
        } else {

            // Only a non-null delete flag is checked here; its value is not, because action()
            // shows the delete control only when the flag is true.
            if (object.getDetails() != null && object.getDetails().getDelete() != null && type != null) {

                if (context instanceof BaseActivity) {

                    ((BaseActivity) context).deleteDialog(object.getDetails().getId(), type);
                }
            }
        }
    }

    /**
     * A changed layoutType affects only newly inflated rows, since MyViewHolder looked up its
     * views for the old type. Call notifyDataSetChanged afterwards so the list re-queries getCount
     * and getView.
     */
    public void updateList(List<Layout> myLedgers, int layoutType, String type) {
        objectList = myLedgers;
        this.layoutType = layoutType;
        this.type = type;
    }
}
