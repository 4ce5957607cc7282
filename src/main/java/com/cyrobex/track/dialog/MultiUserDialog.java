/*
 * Shows a full-screen table of accounts and lets the user switch the active customer to one of
 * them. onCreate themes the views from the application config, builds the header row, attaches the
 * adapter and calls process(1); onResponse with caller 1 fills accountLists and the backup copy
 * that the search filter reads. Tapping a row opens a confirmation dialog, and confirming writes
 * the chosen id into the shared current user and calls process(0). onResponse with caller 0 then
 * either restores the previous id on failure or applies the new customer data, hands off to the
 * hosting activity and saves the user to shared preferences.
 */
package com.cyrobex.track.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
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

import androidx.appcompat.app.AppCompatActivity;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.LoginActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.StartActivity;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.fragment.MenuFragment;
import com.cyrobex.track.model.AccountList;
import com.cyrobex.track.model.User;
import com.cyrobex.track.response.AccountResponse;
import com.cyrobex.track.response.CustomerResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;
import com.cyrobex.track.views.FontTextView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Dialog listing the accounts the user can switch between.
 */
public class MultiUserDialog extends Dialog implements APICallBack {
    /**
     * Column titles; their count decides how many cells the header row and each body row get.
     */
    private List<String> tableHeaderList = new ArrayList<String>();
    private RelativeLayout rl_container;
    private GradientDrawable headerDrawable;
    private AppCompatActivity activity;
    private MenuFragment menuFragment;
    private Intent mainIntent;
    private TableBodyListAdaptor tableBodyListAdaptor;
    /**
     * Holds this dialog so anonymous listeners can dismiss it or pass it on.
     */
    private MultiUserDialog instance;
    /**
     * One direction flag shared by every sortable header; each click flips it, so the direction
     * alternates across clicks even when a different column is clicked.
     */
    boolean ascending = false;
    /**
     * Captured when the confirmation dialog opens, and restored into the current user if the info
     * request fails.
     */
    private String previous_customer_id;
    private TrackApplication application;
    /**
     * Unfiltered copy of the last account list; the search filter always reads from it, so earlier
     * searches never narrow later ones.
     */
    private List<AccountList> accountListBackUp = new ArrayList<>();
    private ProgressBar pb_loader;

    /**
     * Constructor
     *
     * @param context
     */
    public MultiUserDialog(Context context, MenuFragment menuFragment, Intent intent) {
        // Uses the full-screen style; the window animation is set right after on the same window.
        super(context, R.style.full_screen_without_status_bar);
        getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
        // Only these three activity types are recognised, and onResponse dispatches on the same
        // three.
        if (context instanceof BaseActivity) {
            activity = (BaseActivity) context;
        } else if (context instanceof LoginActivity) {
            activity = (LoginActivity) context;
        } else if (context instanceof StartActivity) {
            activity = (StartActivity) context;
        }
        application = (TrackApplication) activity.getApplication();
        this.menuFragment = menuFragment;
        mainIntent = intent;
        instance = this;
    }

    /**
     * The rows the adapter shows; header clicks sort it in place and the filter replaces it with
     * its results.
     */
    private List<AccountList> accountLists = new ArrayList<>();

    /**
     * Build the sortable header row of the account table.
     *
     * @param tableHeaderList
     * @param linearLayout
     */
    private void buildReportHeader(List<String> tableHeaderList, LinearLayout linearLayout) {
        // Cleared first so that rebuilding the header from the reset button does not add a second
        // set of cells.
        linearLayout.removeAllViews();
        if (tableHeaderList.size() > 0) {
            LayoutInflater layoutInfl = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int i = 0;
            // Iterates the field rather than the parameter; both callers pass the field, so they
            // are the same list.
            for (String title : this.tableHeaderList) {
                TextView headerView = (TextView) layoutInfl.inflate(R.layout.report_item, null);
                headerView.setTextColor(Color.WHITE);
                headerView.setBackground(headerDrawable);
                headerView.setText(title);
                headerView.setSingleLine(true);
                headerView.setEllipsize(TextUtils.TruncateAt.END);
                headerView.setMaxLines(1);
                headerView.setLines(1);
                // The tag is the column index, matching the index that chose the click handler.
                headerView.setTag(i);
                headerView.setPadding(12, 25, 12, 25);
                headerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                // The column index decides which field the header sorts by.
                if (i == 0) {
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // With ascending false this compares o1 to o2, so the first click
                            // sorts titles A to Z ignoring case, for example "beta", "Alpha"
                            // becomes "Alpha", "beta"; the flag then flips and the next click
                            // reverses it.
                            Collections.sort(accountLists, new java.util.Comparator<AccountList>() {
                                @Override
                                public int compare(AccountList o1, AccountList o2) {
                                    if (ascending) {
                                        return o2.getTitle().compareToIgnoreCase(o1.getTitle());
                                    } else {
                                        return o1.getTitle().compareToIgnoreCase(o2.getTitle());
                                    }
                                }
                            });
                            ascending = !ascending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                } else if (i == 1) {
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Created values are compared with their own compareTo; with ascending
                            // false the first click puts the larger values first.
                            Collections.sort(accountLists, new Comparator<AccountList>() {
                                @Override
                                public int compare(AccountList o1, AccountList o2) {
                                    if (ascending) {
                                        return o1.getCreated().compareTo(o2.getCreated());
                                    } else {
                                        return o2.getCreated().compareTo(o1.getCreated());
                                    }
                                }
                            });
                            // Sorting changes accountLists in place, so notifying the adapter is
                            // enough to redraw the rows.
                            ascending = !ascending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                } else if (i == 2) {
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Collections.sort(accountLists, new Comparator<AccountList>() {
                                @Override
                                public int compare(AccountList o1, AccountList o2) {
                                    if (ascending) {
                                        return o1.getTrackers().compareTo(o2.getTrackers());
                                    } else {
                                        return o2.getTrackers().compareTo(o1.getTrackers());
                                    }
                                }
                            });
                            ascending = !ascending;
                            tableBodyListAdaptor.notifyDataSetChanged();
                        }
                    });
                }
                // Weight 1 on every cell gives all columns equal width, so header and body cells
                // line up.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                linearLayout.addView(headerView, params);
                i++;
            }
        }
    }

    /**
     * Serializes the user with Gson into one string in private preferences; commit writes
     * synchronously, so the value is stored before the caller continues.
     */
    private void persistUser(Context context, User user) {
        SharedPreferences sp = context.getSharedPreferences("TlpLocalPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = sp.edit();
        Gson gson = new Gson();
        String userJSON = gson.toJson(user);
        mEditor.putString("userpref_v1", userJSON);
        mEditor.commit();
    }

    /**
     * Fill the cells of one table row.
     *
     * @param tableRow
     * @param obj
     */
    private void tableBodyInsideView(LinearLayout tableRow, final AccountList obj) {
        // One cell is built per header entry, keeping body rows aligned with the header.
        if (tableHeaderList.size() > 0) {
            // White fill with a one-pixel black border draws the grid lines between cells.
            GradientDrawable gradientDrawablenew = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.WHITE,
                    Color.WHITE});
            gradientDrawablenew.setCornerRadius(0);
            gradientDrawablenew.setStroke(1, Color.BLACK);
            // Rows are recycled by the adapter, so old cells must be removed before adding new
            // ones.
            tableRow.removeAllViews();
            LayoutInflater layoutInfl = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            for (int i = 0; i < tableHeaderList.size(); i++) {
                TextView tvName = (TextView) layoutInfl.inflate(R.layout.report_item, null);
                tvName.setTextColor(Color.BLACK);
                tvName.setBackground(gradientDrawablenew);
                // Only the first two columns get text; any further column stays blank.
                if (i == 0) {
                    tvName.setText(obj.getTitle());
                } else if (i == 1) {
                    tvName.setText(obj.getCreated());
                }
                tvName.setSingleLine(true);
                tvName.setEllipsize(TextUtils.TruncateAt.END);
                tvName.setMaxLines(1);
                tvName.setLines(1);
                tvName.setTag(i);
                // The title column gets wider side padding than the other columns.
                if (i == 0) {
                    tvName.setPadding(12, 20, 12, 20);
                } else {
                    tvName.setPadding(2, 20, 2, 20);
                }
                tvName.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                // The row whose id equals the current customer id is drawn in the selected colour,
                // marking the active account.
                if (obj.getId().equals(application.getCurrentUser().getCustomerId())) {
                    tvName.setTextColor(activity.getResources().getColor(R.color.selected_txt));
                } else {
                    tvName.setTextColor(activity.getResources().getColor(R.color.black));
                }
                // Set on the whole row once per cell; each pass replaces the previous listener
                // with one for the same account, so one listener remains.
                tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(activity);
                        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_multiuser_confirmation);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.CalenderAnimation;
                        dialog.show();
                        dialog.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // Read before the yes handler changes the id, so it still holds the
                        // account active when the dialog opened.
                        previous_customer_id = application.getCurrentUser().getCustomerId();
                        dialog.findViewById(R.id.btn_yes).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The customer id is changed on the shared user before process(0).
                                // The info request reads it from getCurrentUser(), so it fetches the
                                // newly chosen account.
                                application.getCurrentUser().setCustomerId(obj.getId());
                                // The info request runs asynchronously; onResponse with caller 0
                                // finishes or reverts the switch.
                                process(0);
                                // menuFragment may be null when the dialog is opened without the
                                // menu.
                                if (menuFragment != null) {
                                    menuFragment.closeDrawer();
                                }
                                dialog.dismiss();
                            }
                        });
                    }
                });
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1;
                tableRow.addView(tvName, params);
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_multiple_users);
        // Forces the dialog window to fill the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Utils.setStatusBarColorDialog(instance);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        final ListView lv_body = (ListView) findViewById(R.id.lv_body);
        final LinearLayout ll_header = (LinearLayout) findViewById(R.id.ll_header);
        ImageView iv_back_btn = (ImageView) findViewById(R.id.iv_back_btn);
        FontTextView tv_title = (FontTextView) findViewById(R.id.tv_title);
        final FontEditTextView et_multi_user_search = (FontEditTextView) findViewById(R.id.et_multi_user_search);
        final ImageView search = (ImageView) findViewById(R.id.search);
        final ImageView reset = (ImageView) findViewById(R.id.reset);
        View view = (View) findViewById(R.id.view_divider);
        // isBg chooses whether the header background colour or the slider colour tints the
        // controls; the same choice is repeated below for the header cells.
        if (application.getConfig().getUi().isBg()) {
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            et_multi_user_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            view.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            iv_back_btn.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            tv_title.setTextColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            et_multi_user_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }
        // Cleared so that a repeated onCreate does not append duplicate column titles.
        tableHeaderList.clear();
        tableHeaderList.add(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.account_title)));
        tableHeaderList.add(Utils.getLocaleValue(activity, activity.getResources().getString(R.string.account_date)));
        String color;
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
        }
        // Solid header fill in the chosen colour, with white borders separating the header cells.
        headerDrawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.parseColor(color),
                Color.parseColor(color)});
        headerDrawable.setCornerRadius(0);
        headerDrawable.setStroke(1, Color.WHITE);
        iv_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        et_multi_user_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filtering runs on each keystroke and the adapter updates when publishResults
                // delivers the matches.
                tableBodyListAdaptor.getFilter().filter(s.toString());
                // An empty query shows the search icon; any text swaps it for the reset icon.
                if (s.length() == 0) {
                    reset.setVisibility(View.GONE);
                    search.setVisibility(View.VISIBLE);
                } else {
                    reset.setVisibility(View.VISIBLE);
                    search.setVisibility(View.GONE);
                }
                // Registered again on each text change; clearing the text fires onTextChanged with
                // an empty query, which restores every account from the backup.
                reset.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        et_multi_user_search.setText("");
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                        // Rebuilds the header cells, which also re-attaches the sort handlers.
                        buildReportHeader(tableHeaderList, ll_header);
                    }
                });
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        buildReportHeader(tableHeaderList, ll_header);
        // Created before any text can be typed or any header clicked, since both read this field
        // when they run.
        tableBodyListAdaptor = new TableBodyListAdaptor();
        lv_body.setAdapter(tableBodyListAdaptor);
        tableBodyListAdaptor.notifyDataSetChanged();
        // Loads the account list; rl_container stays in its layout state until the response makes
        // it visible.
        process(1);
    }

    @Override
    public void onResponse(GenericResponse entity, APIError apiError, int caller) {
        // The loader is hidden for every response, whether or not it is valid.
        pb_loader.setVisibility(View.GONE);
        boolean isValid = Utils.handleResponse(this, apiError, entity, null, caller);
        // A failed switch request puts the previous customer id back, so the shared user is not
        // left pointing at the account that could not be loaded.
        if (!isValid && caller == 0 && application.getCurrentUser() != null) {
            application.getCurrentUser().setCustomerId(previous_customer_id);
        }
        if (isValid) {
            switch (caller) {
                // 0: customer info after switching account
                case 0: {
                    CustomerResponse customerResponse = (CustomerResponse) entity;
                    // New customer data goes into the config and settings before any follow-up
                    // screen is shown.
                    if (customerResponse != null) {
                        application.getConfig().setCustomer(customerResponse);
                        application.setSettings(customerResponse.getAppSettings());
                        // With a notification, the hosting activity shows it and the dialog stays
                        // open here; without one, the dialog closes at once.
                        if (customerResponse.getNotification() != null) {
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).showNotificationDialog(customerResponse, previous_customer_id);
                            } else if (activity instanceof LoginActivity) {
                                ((LoginActivity) activity).showNotificationDialog(customerResponse, previous_customer_id);
                            } else if (activity instanceof StartActivity) {
                                // StartActivity needs the intent given to the constructor; with a
                                // null intent no notification dialog is shown.
                                if (mainIntent != null) {
                                    ((StartActivity) activity).showNotificationDialog(customerResponse, mainIntent, previous_customer_id);
                                }
                            }
                        } else {
                            instance.dismiss();
                            if (activity instanceof BaseActivity) {
                                ((BaseActivity) activity).notificationShow(customerResponse);
                            } else if (activity instanceof LoginActivity) {
                                ((LoginActivity) activity).updateCustomerData(customerResponse);
                                // From the login screen, a switch without a notification moves
                                // straight to BaseActivity and finishes the login activity.
                                Intent intent = new Intent(activity, BaseActivity.class);
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }
                        // Saves the user with the new customer id, whichever notification branch
                        // ran.
                        persistUser(activity, application.getCurrentUser());
                    }
                    break;
                }
                // 1: account list
                case 1:
                    AccountResponse accountResponse = (AccountResponse) entity;
                    // The shown list is refilled in place and the backup gets its own copy, so
                    // sorting the shown list does not reorder the backup.
                    accountLists.clear();
                    accountLists.addAll(accountResponse.getData());
                    accountListBackUp = new ArrayList<>(accountResponse.getData());
                    // The table container is made visible once data is loaded.
                    rl_container.setVisibility(View.VISIBLE);
                    tableBodyListAdaptor.notifyDataSetChanged();
                    break;
            }
        }
    }

    @Override
    public void onLogOut(int caller) {

    }

    @Override
    public void process(int caller) {
        // Caller 0 requests customer info for the current user and caller 1 requests the account
        // list; the same code comes back to onResponse to pick the branch.
        switch (caller) {
            case 0:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().info(this, application.getCurrentUser(), caller);
                break;
            case 1:
                pb_loader.setVisibility(View.VISIBLE);
                TrackAPIManager.getInstance().accountList(this, application.getCurrentUser(), caller);
                break;
        }
    }

    /**
     * Table body list adapter to view a rows in table body.
     */
    public class TableBodyListAdaptor extends BaseAdapter implements Filterable {
        /**
         * Replaced in getView by the holder of each row.
         */
        InfoHolder holder = new InfoHolder();
        private MultiUserDialog.TableBodyListAdaptor.ItemFilter mFilter = new MultiUserDialog.TableBodyListAdaptor.ItemFilter();

        @Override
        public int getCount() {
            // Counts the shown list, so a filter result or a reload changes the row count.
            return accountLists.size();
        }

        @Override
        public Filter getFilter() {
            return mFilter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final AccountList bean = getItem(position);
            View row = convertView;
            // A new row gets its holder stored as its tag; a recycled row reuses that holder
            // instead of looking up the view again.
            if (row == null) {
                row = activity.getLayoutInflater().inflate(R.layout.linear_layout_horizontal_view, null);
                holder = new InfoHolder();
                holder.bodyLayout = (LinearLayout) row.findViewById(R.id.ll_body_inside);
                row.setTag(holder);
            } else {
                holder = (InfoHolder) row.getTag();
            }
            // Cells are rebuilt on every bind, so a row always matches the account at its
            // position.
            tableBodyInsideView(holder.bodyLayout, bean);
            return row;
        }

        @Override
        public AccountList getItem(int position) {
            return accountLists.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids follow the current order, not the account.
            return position;
        }

        /*** View holder for the cell container of a table row*/
        class InfoHolder {
            LinearLayout bodyLayout;
        }

        private class ItemFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercasing both sides makes the match case-insensitive.
                String filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                final List<AccountList> list = accountListBackUp;
                int count = list.size();
                final ArrayList<AccountList> nlist = new ArrayList<AccountList>(count);
                String filterableString;
                // Keeps every backup account whose title contains the query, for example "lab"
                // matches "Main Lab Account"; an empty query matches all of them.
                for (int i = 0; i < count; i++) {
                    AccountList accountList = list.get(i);
                    filterableString = accountList.getTitle();
                    if (filterableString.toLowerCase().contains(filterString)) {
                        nlist.add(accountList);
                    }
                }
                results.values = nlist;
                results.count = nlist.size();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps the shown list for the result list, so later header sorts apply only to
                // the matching rows.
                accountLists = (ArrayList<AccountList>) results.values;
                notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean isAvailable() {
        // Always reports the dialog as available for callbacks.
        return true;
    }

    @Override
    public Object getEntity(int caller) {
        // Supplies no request entity for any caller.
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }
}
