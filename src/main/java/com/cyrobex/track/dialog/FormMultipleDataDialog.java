/*
 * Shows a full-screen list of strings from which the user ticks any number of entries, then hands
 * the ticked set back through an OnFomMulData callback. The constructor seeds the selection from
 * the List<String> stored in formFieldData under identifier, so entries chosen before reappear
 * ticked. The inner adapter draws each row's tick from the shared IncludeIds list and toggles
 * membership on tap, then redraws the list. Pressing done passes IncludeIds, identifier and the
 * same formFieldData map to the callback and closes the dialog.
 */
package com.cyrobex.track.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.listeners.OnFomMulData;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class FormMultipleDataDialog extends GenericDialog {

    private BaseActivity baseActivity;
    private TrackApplication application;

    private List<String> data = new ArrayList<>();
    /**
     * Current selection, kept in the order entries were ticked; the rows and the done callback
     * both read this one list.
     */
    private List<String> IncludeIds = new ArrayList<>();

    /**
     * Lets the anonymous click listeners reach the dialog itself.
     */
    private FormMultipleDataDialog instance = this;

    private OnFomMulData onFomMulData;

    private LinkedHashMap<String, Object> formFieldData;
    private  String identifier;


    /**
     * context must be a BaseActivity whose application is a TrackApplication, or the casts throw
     * ClassCastException.
     */
    public FormMultipleDataDialog(Context context, List<String> data, LinkedHashMap<String, Object> formFieldData, OnFomMulData onFomMulData, String identifier) {
        super(context);
        // Window features have to be requested before onCreate sets the content view; requesting
        // them later throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        baseActivity = (BaseActivity) context;
        application = (TrackApplication) baseActivity.getApplication();
        this.data = data;
        this.onFomMulData = onFomMulData;
        this.IncludeIds = new ArrayList<>();
        if(formFieldData != null && identifier != null ) {
            if (formFieldData.get(identifier) != null) {
                // The value under identifier must be a List<String>, or this cast fails. Its
                // entries are copied into the new list, so ticking rows changes IncludeIds but not
                // the list stored in the map.
                List<String> value = (List<String>) formFieldData.get(identifier);
                if (value != null && !value.isEmpty()) {
                    this.IncludeIds.addAll(value);
                }
            }
        }
        this.formFieldData = formFieldData;
        this.identifier = identifier;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_form_mul_data);

        View headerLayout = (View) findViewById(R.id.header_layout);
        ImageView homerBtn = (ImageView) findViewById(R.id.btnHome);
        ImageView doneBtn = (ImageView) findViewById(R.id.iv_done);
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), headerLayout);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.sl_element)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), titleTv);
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                instance.dismiss();
            }
        });

        View errorLayout = (View) findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.error_message)).setTextColor(TrackApplication.primary);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.pb_loader);
        ListView listView = (ListView) findViewById(R.id.lv_data);
        // With a non-empty list the done button is shown and rows are drawn. With null or empty
        // data only the error layout appears, and the done button keeps whatever visibility the
        // layout gives it.
        if (data != null && data.size() > 0) {
            doneBtn.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            listView.setAdapter(new DataListAdaptor());
        } else {
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        homerBtn.setColorFilter(Color.parseColor(application
                .getConfig().getUi().getColors().getHeader()
                .getSlider()));

        doneBtn.setColorFilter(Color.parseColor(application
                .getConfig().getUi().getColors().getHeader()
                .getSlider()));

        // With no callback the tap does nothing and the dialog stays open. The list handed over is
        // the live IncludeIds, not a copy.
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFomMulData != null) {
                    onFomMulData.getMulSelectedData(IncludeIds, identifier, formFieldData);
                    dismiss();
                }
            }
        });

    }

    /**
     * Adapter over data in which the item ID is simply the row position.
     */
    public class DataListAdaptor extends BaseAdapter {
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public String getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            final String item = getItem(position);

            // View-holder reuse: a row is inflated and tagged only when the list has no recycled
            // view to offer; otherwise the cached holder is read back from the tag.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.task_filter_items, null);
                holder = new InfoHolder();
                holder.container = (RelativeLayout) view.findViewById(R.id.rl_container);
                holder.title = (FontTextView) view.findViewById(R.id.tv_title);
                holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }

            holder.title.setText(item);
            // Tick state follows membership by equals, so duplicate strings in data share one
            // tick. Example: with IncludeIds ["B"] and data ["A","B","C"], only B shows the
            // selected icon.
            if (IncludeIds != null && IncludeIds.size() > 0) {

                if (IncludeIds.contains(item)) {
                    holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.selected));
                } else {
                    holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
                }
            } else {
                holder.selectedIcon.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.checkbox_unselector));
            }

            // Each tap toggles the item. With IncludeIds ["B"], tapping A gives ["B","A"], then
            // tapping B gives ["A"]. notifyDataSetChanged redraws the visible rows so their icons
            // match the list.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (IncludeIds != null && IncludeIds.size() > 0) {

                        if (IncludeIds.contains(item)) {
                            IncludeIds.remove(item);
                        } else {
                            IncludeIds.add(item);
                        }

                    } else {
                        IncludeIds.add(item);
                    }

                    notifyDataSetChanged();
                }
            });

            return view;
        }

        /**
         * Row views cached in the tag so getView skips repeated findViewById lookups.
         */
        class InfoHolder {
            RelativeLayout container;
            FontTextView title;
            ImageView selectedIcon;
        }
    }
}
