/*
 * Shows a searchable, paged list of places loaded from the server, lets the user pick one, and
 * hands the pick back through OnGetFormFields. onCreate builds and themes the views, then calls
 * getPlace. getPlace resets to page 0 and calls process, which requests one page of 20 for the
 * current search text. onResponse appends the page, marks the place passed in at construction as
 * selected, and clears the loading flag; onScroll then asks for the next page while the server
 * reports more. Tapping a row sets the single selection, and the done button returns it and closes
 * the dialog.
 */
package com.cyrobex.track.dialog;

import android.Manifest;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnGetFormFields;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.ApiURL;
import com.cyrobex.track.model.Place;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.PlacesResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontEditTextView;

import java.util.ArrayList;
import java.util.List;

public class PlaceListDialog extends GenericDialog implements APICallBack, AbsListView.OnScrollListener, PermissionReceiver {

    /**
     * Rows shown by the adapter; getPlace clears it and each response appends one page, so the
     * adapter must be notified after every change.
     */
    private List<Place> placeList = new ArrayList<>();


    private ProgressBar pb_loader;
    private View error_layout;
    private TextView error_message;
    private ImageView iv_done;

    /**
     * Colour used for the text of the selected row; onCreate picks it from the header background
     * or slider colour, depending on the config.
     */
    private String color = null;
    /**
     * The selection the done button hands back; set by a row tap or by a preselected match on the
     * first page.
     */
    private Place place = null;

    /**
     * Zero-based page index sent with each request: onScroll raises it, getPlace resets it, and a
     * failed later page lowers it again.
     */
    private int pn = 0;
    /**
     * Blocks overlapping page requests; process and onScroll set it and every onResponse clears
     * it.
     */
    private boolean loading = true;
    /**
     * Copied from isHm of the latest page that had data; onScroll asks for more only while it is
     * true.
     */
    private boolean hasNext = false;
    private FontEditTextView et_search;
    private RelativeLayout rl_search;

    /**
     * Follows the search box on every keystroke and is sent with every request, including later
     * pages, whether or not the text was submitted.
     */
    private String searchQuery = null;

    private PlaceListAdaptor placeListAdaptor;
    private OnGetFormFields onGetFormFields;
    private BaseActivity baseActivity;
    /**
     * Lets the anonymous listeners refer to the dialog.
     */
    private PlaceListDialog instance = this;
    private TrackApplication application;
    private View view_divider;
    /**
     * The place chosen beforehand; loaded rows whose id equals its id are marked selected.
     */
    private Place placesResponseA;
    private SwipeRefreshLayout swipe_refresh_layout;

    /**
     * The context is cast to BaseActivity, and its application to TrackApplication, so any other
     * context fails here. The window features are requested before onCreate calls setContentView,
     * because Android rejects requestFeature after content is added.
     */
    public PlaceListDialog(Context context, OnGetFormFields onGetFormFields, Place placesResponseA) {
        super(context);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.baseActivity = (BaseActivity) context;
        this.application = (TrackApplication) baseActivity.getApplication();
        this.onGetFormFields = onGetFormFields;
        this.placesResponseA = placesResponseA;
    }

    /**
     * Returns true only when Utils.getLocationMode gives a value other than -1, 0 or 2. For -1 it
     * registers this dialog as the permission receiver and requests fine location with request
     * code 1. For 0 and 2 it shows the localized location_disabled or GPS_battery_mode message. In
     * each of these cases it returns false, so the map is not opened by this tap.
     */
    private boolean confirmLocEnable() {
        int locMode = Utils.getLocationMode(baseActivity);
        if (locMode == -1) {
            baseActivity.permissionReceived = this;
            ActivityCompat.requestPermissions(baseActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            return false;
        } else if (locMode == 0) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.location_disabled)), baseActivity);
            return false;
        } else if (locMode == 2) {
            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.GPS_battery_mode)), baseActivity);
            return false;
        } else {
            return true;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_place_list);

        view_divider = findViewById(R.id.view_divider);
        swipe_refresh_layout = findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);
        View header = findViewById(R.id.header_layout);

        ImageView iv_home = findViewById(R.id.btnHome);
        iv_done = findViewById(R.id.iv_done);
        ImageView iv_add = findViewById(R.id.iv_add);

        View view_boarder = findViewById(R.id.view_boarder);

        // The add button is shown or hidden from the place_add permission string through Utils.
        iv_add.setVisibility(Utils.getPermissionVisibility(baseActivity, baseActivity.getResources().getString(R.string.place_add)));
        Utils.setBackground(application.getConfig().getUi().getColors().getHeader().getBg(), header);
        TextView title = findViewById(R.id.title);
        title.setText(Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.select_place_name)));
        Utils.setTextColor(application.getConfig().getUi().getColors().getHeader().getTitle(), title);
        // Closing from the header logo dismisses without passing any place back.
        findViewById(R.id.header_home_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instance.dismiss();
            }
        });
        rl_search = findViewById(R.id.rl_search);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = findViewById(R.id.pb_loader);

        et_search = findViewById(R.id.et_search);
        et_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        final ImageView search = findViewById(R.id.search);
        final ImageView reset = findViewById(R.id.reset);
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only records the text; no request is sent until the search action or the reset
                // button.
                searchQuery = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Clears the query and reloads the unfiltered list from page 0, then shows the search icon
        // in place of reset.
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_search.setText("");
                searchQuery = null;
                getPlace();
                reset.setVisibility(View.GONE);
                search.setVisibility(View.VISIBLE);
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME search action is handled; any other action returns false so the
                // default handling still runs. For example, submitting "ab" requests page 0
                // filtered by "ab" and shows the reset icon, while submitting an empty box loads
                // the unfiltered list and keeps the search icon.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    getPlace();
                    if (searchQuery != null && searchQuery.length() > 0) {
                        reset.setVisibility(View.VISIBLE);
                        search.setVisibility(View.GONE);
                    } else {
                        reset.setVisibility(View.GONE);
                        search.setVisibility(View.VISIBLE);
                    }
                    // Hides the keyboard once the search has been sent.
                    InputMethodManager inputMethodManager = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(), 0);
                    handled = true;
                }
                return handled;
            }
        });

        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map for adding a place opens only if the location checks pass.
                if (confirmLocEnable()) {
                    baseActivity.showPlaceNameMap();
                }
            }
        });

        ListView lv_place = findViewById(R.id.lv_place);
        // The scroll listener drives paging through onScroll, and the adapter reads placeList
        // directly.
        lv_place.setOnScrollListener(instance);
        lv_place.setAdapter(placeListAdaptor = new PlaceListAdaptor());

        // Color.parseColor throws IllegalArgumentException if the configured colour string cannot
        // be parsed.
        iv_home.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_done.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        iv_add.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));

        // The same choice of colour themes the search box, the border and the icons, and sets
        // color for selected rows.
        if (application.getConfig().getUi().isBg()) {
            color = application.getConfig().getUi().getColors().getHeader().getBg();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getBg()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getBg()));
        } else {
            color = application.getConfig().getUi().getColors().getHeader().getSlider();
            et_search.setBackground(Utils.getSelectorDrawable(application.getConfig().getUi().getColors().getHeader().getSlider()));
            view_boarder.setBackgroundColor(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            search.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
            reset.setColorFilter(Color.parseColor(application.getConfig().getUi().getColors().getHeader().getSlider()));
        }

        iv_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // place is set by tapping a row, or by a preselected match found in the first
                // page load.
                if (onGetFormFields != null && place != null) {
                    onGetFormFields.getPlace(place);
                    dismiss();
                }
            }
        });

        // Pull to refresh restarts from page 0; onResponse stops the spinner.
        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPlace();
            }
        });

        // First load, made after every view the callbacks use has been assigned.
        getPlace();

    }


    /**
     * Only shows the message; getPlace hides it again before the next load.
     */
    private void showError(String errorText) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorText);
    }

    /**
     * isAvailable always returns true here, so this always runs. Clearing the list and notifying
     * the adapter before the request removes the old rows at once.
     */
    public void getPlace() {
        if (isAvailable()) {
            pn = 0;
            placeList.clear();
            placeListAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            process(0);
        }
    }


    @Override
    public void onResponse(GenericResponse response, APIError error, int requestFlag) {
        // The loader and refresh spinner stop whatever the result.
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        boolean isSelected = false;
        // pn of 0 marks a fresh first page: an empty result shows the server's ed text, or a
        // localized no_place_found message when that text is empty.
        if (pn == 0) {
            if (Utils.handleResponse(this, error, response, baseActivity, requestFlag)) {
                PlacesResponse placesResponse = (PlacesResponse) response;
                hasNext = placesResponse.isHm();

                view_divider.setVisibility(View.VISIBLE);
                placeList.addAll(placesResponse.getData());
                if (placeList.isEmpty()) {
                    view_divider.setVisibility(View.GONE);
                    String errorMessage = response.getEd();
                    if (!Utils.isNotEmpty(errorMessage)) {
                        errorMessage = Utils.getLocaleValue(baseActivity, baseActivity.getResources().getString(R.string.no_place_found));
                    }
                    showError(errorMessage);
                }

                if (placeList != null && placeList.size() > 0) {
                    for (Place place : placeList) {
                        // The loop does not stop at a match, so if several rows share the id, the
                        // last one becomes place.
                        if (placesResponseA != null && placesResponseA.getId().equals(place.getId())) {
                            place.setSelected(true);
                            PlaceListDialog.this.place = place;
                            isSelected = true;
                        }
                    }
                }

                // The done button appears only if the preselected place is on this page; a row tap
                // also shows it.
                if (isSelected) {
                    iv_done.setVisibility(View.VISIBLE);
                } else {
                    iv_done.setVisibility(View.GONE);
                }

                placeListAdaptor.notifyDataSetChanged();
            }
        } else {
            // Later pages use the handleResponse overload with an extra false argument.
            if (Utils.handleResponse(this, error, response, baseActivity, false, requestFlag)) {
                PlacesResponse placesResponse = (PlacesResponse) response;
                // An empty later page changes nothing, not even hasNext.
                if (!placesResponse.getData().isEmpty()) {
                    placeList.addAll(placesResponse.getData());

                    if (placeList != null && placeList.size() > 0) {
                        // Matching runs over every loaded row, not just the new page, and here
                        // only sets the selected flag; place is not changed.
                        for (Place place : placeList) {
                            if (placesResponseA != null && placesResponseA.getId().equals(place.getId())) {
                                place.setSelected(true);
                                isSelected = true;
                            }
                        }
                    }
                    if (isSelected) {
                        iv_done.setVisibility(View.VISIBLE);
                    } else {
                        iv_done.setVisibility(View.GONE);
                    }
                    placeListAdaptor.notifyDataSetChanged();

                    hasNext = placesResponse.isHm();
                }
            } else {
                // Steps the page index back so the next scroll asks for the same page again.
                pn--;
            }
        }
        // Cleared on every path, including failures, so scrolling can trigger another request.
        loading = false;

    }

    @Override
    public void onLogOut(int requestFlag) {
    }

    @Override
    public void onRequestTimeOut() {
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Worked example: with 20 rows loaded, a first visible row of 12 and 8 rows visible, 12 + 8 =
     * 20 reaches totalItemCount, so the next page is requested if nothing is loading and hasNext
     * is true.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // Request the next page once the end of the list is visible
        if (!loading && totalItemCount != 2 && hasNext && (totalItemCount <= (firstVisibleItem + visibleItemCount))) {
            loading = true;
            pn++;
            process(0);
        }

    }

    /**
     * Every request uses the "place/list" URL from the config, a page size of 20, the current pn
     * and searchQuery, and this dialog as the callback; requestFlag is passed through to
     * onResponse.
     */
    @Override
    public void process(int requestFlag) {
        loading = true;
        pb_loader.setVisibility(View.VISIBLE);
        ApiURL apiURL = application.getConfig().getUrls().get("place/list");
        TrackAPIManager.getInstance().placeList(instance, apiURL, application.getCurrentUser(), pn, 20, false, searchQuery, requestFlag);
    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onPermissionReceived(int requestCode) {

    }

    /**
     * Reads placeList directly, so its count and rows change only when notifyDataSetChanged is
     * called after the list changes.
     */
    public class PlaceListAdaptor extends BaseAdapter {

        /**
         * This first instance is replaced on every getView call, by a new holder or by the one
         * stored in the recycled view's tag.
         */
        InfoHolder holder = new InfoHolder();


        @Override
        public int getCount() {
            return placeList.size();
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            final Place item = getItem(position);
            // A recycled row already carries its holder as a tag, so its child views are looked up
            // only when the row is first inflated.
            if (view == null) {
                view = baseActivity.getLayoutInflater().inflate(R.layout.place_item, null);
                holder = new InfoHolder();
                holder.titleView = (TextView) view.findViewById(R.id.tv_title);
                holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
                view.setTag(holder);
            } else {
                holder = (InfoHolder) view.getTag();
            }

            holder.titleView.setText(item.getTitle());

            // A selected row is highlighted only once color is set; otherwise it is drawn like the
            // rest.
            if (item.isSelected() && color != null) {
                holder.titleView.setTextColor(Color.parseColor(color));
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.textHint));
            } else {
                holder.titleView.setTextColor(Color.BLACK);
                holder.titleLayout.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
            }

            // The listener is set again on every bind so that it refers to the row's current item.
            // It clears every selected flag before setting the tapped one, which keeps at most one
            // row selected.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (Place place : placeList) {
                        place.setSelected(false);
                    }
                    item.setSelected(true);
                    place = item;
                    notifyDataSetChanged();
                    iv_done.setVisibility(View.VISIBLE);
                }
            });

            return view;
        }

        @Override
        public Place getItem(int position) {
            return placeList.get(position);
        }

        /**
         * The id is simply the row position.
         */
        @Override
        public long getItemId(int id) {
            return id;
        }

        class InfoHolder {
            TextView titleView;
            LinearLayout titleLayout;
        }
    }

}
