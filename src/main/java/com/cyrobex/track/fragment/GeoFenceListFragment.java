/*
 * Shows a paged, pull-to-refresh list of geofence targets fetched through TrackAPIManager, with
 * delete and open actions on each row. getGeoFences goes back to page zero and calls process(0),
 * onScroll asks for the next page when the last row comes into view, and onResponse either
 * replaces the list (page zero) or appends to it; a confirmed delete runs process(1) and then
 * reloads. The loading flag is shared by these paths and stops scroll paging while a request is
 * pending, and refreshQueued holds back a reload asked for during a next-page request. The adapter
 * reads geoTargetResponses directly, so each change to that list is followed by
 * notifyDataSetChanged.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.callbacks.ConfirmDialogCallBack;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.dialog.ConfirmDialog;
import com.cyrobex.track.model.GeoTargetResponse;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.GeoResponse;
import com.cyrobex.track.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class GeoFenceListFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener {
    private GeoFenceAdaptor geoFenceAdaptor;
    /**
     * Backing list for the adapter; a page-zero response replaces it and later pages are appended
     * to it.
     */
    private List<GeoTargetResponse> geoTargetResponses = new ArrayList<>();
    /**
     * Set to this in init; passed on as the API callback, the scroll listener and the activity's
     * permission receiver.
     */
    private GeoFenceListFragment instance;
    /**
     * Row waiting on the location permission result; read by onPermissionReceived.
     */
    private GeoTargetResponse pendingGeoTarget;

    /**
     * Zero-based page index sent with each list request; onScroll raises it and a failed later
     * page lowers it again.
     */
    private int pn = 0;
    private int total = 20; //page limit

    private SwipeRefreshLayout swipe_refresh_layout;
    /**
     * True only while a reload comes from the swipe gesture; it suppresses the entry animation.
     */
    private boolean isFromPullToRefresh;
    /**
     * Starts true so no scroll paging happens before the first page arrives; process sets it and
     * list responses clear it.
     */
    private boolean loading = true;
    /**
     * Copied from the response's isHm flag; onScroll asks for another page only while it is true.
     */
    private boolean hasNext = false;
    /**
     * Set when a refresh is asked for during a pending next-page request; the next reqCode 0
     * response then reloads instead of being shown.
     */
    private boolean refreshQueued = false;

    private View error_layout;
    private TextView error_message;

    private ProgressBar progressBar;
    private ListView lv_geo_fence;

    /**
     * The panel stays visible until getGeoFences hides it on the next reload.
     */
    private void showError(String error) {
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(error);
    }

    @Override
    public void buildViews() {

        swipe_refresh_layout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);

        error_message = (TextView) findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);

        progressBar = (ProgressBar) findViewById(R.id.geo_fence_progressbar);
        lv_geo_fence = (ListView) findViewById(R.id.lv_geo_fence);

        geoFenceAdaptor = new GeoFenceAdaptor();
        lv_geo_fence.setAdapter(geoFenceAdaptor);
        // instance is assigned in init, so init has to run before buildViews for scroll paging to
        // be wired up.
        lv_geo_fence.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isFromPullToRefresh = true;
                getGeoFences();
            }
        });

    }

    @Override
    public Object getEntity(int i) {
        return valueMap.get(i);
    }

    public void getGeoFences() {
        if (isAvailable()) {
            // Example: page 2 is in flight (pn 2, loading true); a pull-to-refresh only sets the
            // flag, and when page 2 returns onResponse calls back here with loading false, so pn
            // resets to 0.
            if (loading && pn > 0) {
                // A next-page request is still pending; reload once it has returned.
                refreshQueued = true;
                return;
            }
            // Resetting pn before the request makes its response take the page-zero branch, which
            // replaces the list.
            pn = 0;
            geoTargetResponses.clear();
            geoFenceAdaptor.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            process(0);
        }
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        rootView = inflater.inflate(R.layout.fragment_geo_fence, viewGroup, false);
        instance = this;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onPermissionReceived(int i) {
        // Acts only on argument 1; the row click handler also passes 1 as its permission request
        // code and stores pendingGeoTarget before asking.
        if (i == 1) {
            baseActivity.showGeoFenceCreateFragment(2, pendingGeoTarget);
        }
    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse genericResponse, APIError apiError, int reqCode) {

        // Runs for both request kinds, so it also hides the progress dialog shown by the delete
        // confirmation.
        Utils.hideProgress(baseActivity);

        switch (reqCode) {
            case 0:
                // The page that just arrived is dropped; loading is cleared first so getGeoFences
                // does not queue again but starts over from page zero.
                if (refreshQueued) {
                    refreshQueued = false;
                    loading = false;
                    getGeoFences();
                    return;
                }
                progressBar.setVisibility(View.GONE);
                swipe_refresh_layout.setRefreshing(false);

                // pn still holds the page that was requested, so zero means a fresh load that
                // replaces the list.
                if (pn == 0) {
                    if (Utils.handleResponse(instance, apiError, genericResponse, baseActivity, reqCode)) {
                        valueMap.clear();
                        GeoResponse geoResponse = (GeoResponse) genericResponse;
                        geoTargetResponses = geoResponse.getData();
                        hasNext = geoResponse.isHm();
                        // An empty first page shows the server's ed text if it has one, otherwise
                        // the localized no_geo_found string.
                        if (geoTargetResponses.isEmpty()) {
                            String msg = genericResponse.getEd();
                            if (!Utils.isNotEmpty(msg)) {
                                msg = Utils.getLocaleValue(baseActivity,getResources().getString(R.string.no_geo_found));
                            }
                            showError(msg);
                        }
                        if (!isFromPullToRefresh) {
                            // getActivity returns null once the fragment is detached, and the
                            // animation is skipped then.
                            if (getActivity() != null) {
                                Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.enter_in_up);
                                lv_geo_fence.startAnimation(animation);
                            }
                        }
                        geoFenceAdaptor.notifyDataSetChanged();
                    }
                } else {
                    if (Utils.handleResponse(instance, apiError, genericResponse, baseActivity, false, reqCode)) {
                        valueMap.clear();
                        GeoResponse geoResponse = (GeoResponse) genericResponse;
                        // An empty later page leaves both the list and hasNext as they were.
                        if (!geoResponse.getData().isEmpty()) {
                            geoTargetResponses.addAll(geoResponse.getData());
                            geoFenceAdaptor.notifyDataSetChanged();
                            hasNext = geoResponse.isHm();
                        }
                    } else {
                        // Stepping back on failure makes the next scroll to the bottom ask for the
                        // same page again.
                        pn--;
                    }
                }
                // Reached on success and on failure alike, so scroll paging is enabled again.
                loading = false;
                break;

            case 1:
                Utils.hideProgress(baseActivity);
                // process(1) had set loading; clearing it lets getGeoFences reload even when pn is
                // above zero, instead of queueing behind a list response that will not come.
                loading = false;
                // After a successful delete the list reloads from the first page.
                if (Utils.handleResponse(instance, apiError, genericResponse, baseActivity, reqCode)) {
                    valueMap.clear();
                    getGeoFences();
                }
                break;

        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading) {
            // Example: with 20 rows, the first visible at 14 and 6 visible, 14 + 6 reaches 20, so
            // page pn + 1 is requested; hasNext being false stops this.
            if (totalItemCount != 2 && hasNext && totalItemCount <= (firstVisibleItem + visibleItemCount)) {
                loading = true;
                pn++;
                process(0);
            }
        }
    }

    @Override
    public void process(int reqCode) {
        // Set for both request kinds, which blocks scroll paging until onResponse clears it.
        loading = true;
        switch (reqCode) {
            case 0:
                // Asks for page pn with total (20) rows per page.
                TrackAPIManager.getInstance().geoList(instance, app.getConfig().getUrls().get("geo/list"), app.getCurrentUser(), pn, total, reqCode, null, false);
                break;

            case 1:
                // The target is read from valueMap under key 1, where the delete confirmation put
                // it just before this call.
                TrackAPIManager.getInstance().geoDelete(instance, app.getConfig().getUrls().get("geo/delete"), app.getCurrentUser(), ((GeoTargetResponse) valueMap.get(reqCode)).getId(), reqCode);
                break;
        }
    }

    @Override
    protected void refreshFragment() {
        // Reloads that do not come from the gesture keep the entry animation.
        isFromPullToRefresh = false;
        getGeoFences();
    }

    public class GeoFenceAdaptor extends BaseAdapter implements ListAdapter {

        /**
         * Reassigned on every getView call to the holder of the row being bound.
         */
        InfoHolder holder = new InfoHolder();

        @Override
        public int getCount() {
            return geoTargetResponses.size();
        }

        @Override
        public GeoTargetResponse getItem(int i) {
            return geoTargetResponses.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position serves as the id, so ids move when rows are added or removed.
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            final GeoTargetResponse geoTarget = getItem(position);
            // A row is inflated once and its child views are cached in an InfoHolder set as its
            // tag; a recycled row reuses that tag.
            if (convertView == null) {
                convertView = baseActivity.getLayoutInflater().inflate(R.layout.item_geo_list, null);
                holder = new InfoHolder();

                holder.titleView = (TextView) convertView.findViewById(R.id.tv_geofence_title);
                holder.typeView = (TextView) convertView.findViewById(R.id.tv_geofence_type);
                holder.deleteIcon = (ImageView) convertView.findViewById(R.id.iv_geo_fence_delete);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_geofence_time);
                holder.containerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_geo_container);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_geo_fence_img);
                convertView.setTag(holder);
            } else {
                holder = (InfoHolder) convertView.getTag();
            }

            // The geofence_delete permission decides whether the icon shows; listeners are set
            // again on every bind because a recycled row now shows a different geoTarget.
            holder.deleteIcon.setVisibility(Utils.getPermissionVisibility(baseActivity,getResources().getString(R.string.geofence_delete)));
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    geoFenceDelete(geoTarget);
                }
            });

            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opening needs the geofence_view permission; without it the click does
                    // nothing.
                    if (Utils.getPermissionVisibility(baseActivity,getResources().getString(R.string.geofence_view))==View.VISIBLE) {
                        int locationMode = Utils.getLocationMode(baseActivity);
                        // For -1 the row is kept in pendingGeoTarget and this fragment is
                        // registered with the activity before fine location access is requested; 0
                        // and 2 show a message instead, and any other value opens the target.
                        if (locationMode == -1) {
                            pendingGeoTarget = geoTarget;
                            baseActivity.permissionReceived = instance;
                            ActivityCompat.requestPermissions(baseActivity, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        } else if (locationMode == 0) {
                            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.location_disabled)), baseActivity);
                        } else if (locationMode == 2) {
                            Utils.buildMapNoGps(Utils.getLocaleValue(baseActivity,getResources().getString(R.string.GPS_battery_mode)), baseActivity);
                        } else {
                            baseActivity.showGeoFenceCreateFragment(2, geoTarget);
                        }
                    }
                }
            });

            // Any type other than CIRCLE gets the polygon icon.
            if (geoTarget.getType().equals("CIRCLE")) {
                holder.iconImage.setImageResource(R.drawable.circle);
            } else {
                holder.iconImage.setImageResource(R.drawable.polygon);
            }

            holder.titleView.setText(geoTarget.getTitle());
            holder.typeView.setText(geoTarget.getType());
            holder.timeView.setText(geoTarget.getCreateTime());

            return convertView;
        }

        /**
         * Asks for confirmation; on yes it shows a progress dialog, stores the target under
         * valueMap key 1 and starts the delete with process(1), whose response hides the progress
         * and reloads the list.
         */
        public void geoFenceDelete(final GeoTargetResponse geoTarget) {
            ConfirmDialogCallBack confirmDialogCallBack = new ConfirmDialogCallBack() {
                @Override
                public void onYes() {
                    Utils.showProgress(Utils.getLocaleValue(getActivity(),getResources().getString(R.string.loading)), false, getActivity());
                    valueMap.put(1, geoTarget);
                    process(1);
                }

                @Override
                public void onNo() {

                }
            };
            // The message is the localized confirm_delete text followed by the title in curly
            // quotes, which Html.fromHtml turns from entities into characters.
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(confirmDialogCallBack, Utils.getLocaleValue(getActivity(),getResources()
                    .getString(R.string.are_sure)), Utils.getLocaleValue(baseActivity,getResources()
                    .getString(R.string.confirm_delete))
                    + Html.fromHtml(" &ldquo;" + geoTarget.getTitle() + "&rdquo;"), null);
            confirmDialog.show(getActivity().getSupportFragmentManager(), Utils.getLocaleValue(getActivity(),getResources().getString(R.string.confirm)));
        }

        /**
         * Cache of a row's child views, kept as that row's tag.
         */
        class InfoHolder {
            TextView titleView;
            TextView typeView;
            ImageView deleteIcon;
            TextView timeView;
            RelativeLayout containerLayout;
            ImageView iconImage;
        }

    }
}
