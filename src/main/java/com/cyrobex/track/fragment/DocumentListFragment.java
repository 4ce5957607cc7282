/*
 * Shows a paginated list of documents, either for the asset opened in an AssetDetailActivity or
 * for the employee/customer id given at construction. GenericFragment.onCreateView calls init,
 * then buildViews, then refreshFragment, which starts page 0 through getDocuments and process.
 * TrackAPIManager answers through onResponse, which appends rows to the layouts list shared with
 * the LayoutAdapter. Scrolling to the end makes onScroll request the next page. The fields pn,
 * loading, hasNext and refreshQueued decide when paging may run, and they defer a pull-to-refresh
 * until a pending next-page response has returned.
 */
package com.cyrobex.track.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.cyrobex.track.AssetDetailActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.adapter.LayoutAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.model.Layout;
import com.cyrobex.track.model.TableState;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.LayoutResponse;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class DocumentListFragment extends GenericFragment implements APICallBack, AbsListView.OnScrollListener{

    private SwipeRefreshLayout swipe_refresh_layout;
    private ProgressBar pb_loader;

    private FontTextView error_message;
    private View error_layout;

    /**
     * Zero-based page index; process sends pn * total as the offset, so page 2 starts at row 40.
     */
    private int pn = 0;
    /**
     * Page size sent with every request; onScroll only pages while it equals 20.
     */
    private int total = 20;
    /**
     * Starts true so onScroll cannot ask for a next page before any request has been made; process
     * sets it again for every request.
     */
    private boolean loading = true;
    /**
     * Copied from the response's isHm flag; onScroll pages only while it is true.
     */
    private boolean hasNext = false;
    /**
     * Set when a refresh is asked for while a next-page request is pending; the next onResponse
     * then discards its result and reloads from page 0.
     */
    private boolean refreshQueued = false;

    /**
     * The same list object is handed to LayoutAdapter, so rows are added and cleared here and then
     * followed by notifyDataSetChanged.
     */
    private List<Layout> layouts = new ArrayList<>();
    private LayoutAdapter layoutAdapter;
    /**
     * Points at this fragment; used as the list's scroll listener and as the API callback in
     * process.
     */
    private DocumentListFragment instance;
    private FragmentActivity activity;
    private String empCustId;

    public DocumentListFragment(){
    }

    /**
     * A non-null id makes getType and getAssetId take the CUSTOMER case and is sent with the
     * customer document request.
     */
    public DocumentListFragment(String empCustId){
        this.empCustId = empCustId;
    }

    public static Fragment newInstance(String id){
       return new DocumentListFragment(id);
    }

    @Override
    protected void refreshFragment() {
        getDocuments();
    }

    /**
     * Reloads only when no rows are shown and no request is in flight, so it never interrupts a
     * load.
     */
    public void refreshFragmentNoData(){
        if(layouts.size() <= 0 && !loading) {
            refreshFragment();
        }
    }

    @Override
    public void buildViews() {
        swipe_refresh_layout = (SwipeRefreshLayout)findViewById(R.id.swipe_refresh_layout);
        swipe_refresh_layout.setColorSchemeColors(TrackApplication.primary, TrackApplication.background);

        error_layout = findViewById(R.id.error_layout);
        error_layout.setVisibility(View.GONE);
        error_message = (FontTextView)findViewById(R.id.error_message);
        error_message.setTextColor(TrackApplication.primary);
        pb_loader = (ProgressBar)findViewById(R.id.pb_loader);

        ListView list_view = (ListView)findViewById(R.id.list_view);
        // activity was set in init, which GenericFragment runs before buildViews; getType and
        // getAssetId give the document owner that the adapter receives.
        layoutAdapter = new LayoutAdapter(layouts, activity, 1, "LAYOUT_DOCUMENTS", getType(), getAssetId());
        list_view.setAdapter(layoutAdapter);
        layoutAdapter.notifyDataSetChanged();
        list_view.setOnScrollListener(instance);

        swipe_refresh_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDocuments();
            }
        });
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_generic_list, container, false);
        activity = getActivity();
        instance = this;
    }

    @Override
    public Object getEntity(int requestType) {
        return null;
    }

    @Override
    public void onNetworkErrorClose() {

    }

    @Override
    public void onRequestTimeOut() {

    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int flag) {
        // A refresh came in while this next-page request was pending, so its result is dropped.
        // loading is cleared first so that getDocuments passes its pending-request check and
        // restarts from page 0 instead of queueing again; the loader stays visible.
        if (refreshQueued) {
            refreshQueued = false;
            loading = false;
            getDocuments();
            return;
        }
        pb_loader.setVisibility(View.GONE);
        swipe_refresh_layout.setRefreshing(false);
        loading = false;

        // process is called with 0 from this class, so only those responses are handled.
        if(flag == 0){
            // First page: rows go into the freshly cleared list; if none arrive, the server's ed
            // text is shown, or the localized no-document message when that text is empty.
            if(pn == 0){
                if (Utils.handleResponse(this, error, response,null, flag)) {
                    LayoutResponse response1 = (LayoutResponse) response;
                    layouts.addAll(response1.getData());
                    hasNext = response1.isHm();

                    if (layouts.isEmpty()) {
                        String message = response.getEd();
                        if (!Utils.isNotEmpty(message)) {
                            message = Utils.getLocaleValue(activity, activity.getResources().getString(R.string.no_document_found));
                        }
                        showError(message);
                    }

                    layoutAdapter.updateList(layouts, response1.getLayout(), "LAYOUT_DOCUMENTS");
                    layoutAdapter.notifyDataSetChanged();
                }
            }else{
                if (Utils.handleResponse(this, error, response, null, false, flag)) {
                    LayoutResponse response1 = (LayoutResponse) response;
                    // An empty later page leaves both the rows and hasNext unchanged.
                    if(!response1.getData().isEmpty()){
                        layouts.addAll(response1.getData());
                        layoutAdapter.updateList(layouts, response1.getLayout(), "LAYOUT_DOCUMENTS");
                        layoutAdapter.notifyDataSetChanged();
                        hasNext = response1.isHm();
                    }
                }else{
                    // Roll back the page index so that the next scroll to the end asks for the
                    // failed page again. For example, if page 3 fails, pn drops to 2, and the next
                    // scroll raises it back to 3.
                    pn--;
                }
            }
        }
    }

    private void getDocuments(){
        if(isAvailable()) {
            if (loading && pn > 0) {
                // A next-page request is still pending; reload once it has returned.
                refreshQueued = true;
                return;
            }
            // Full reload: the page index, rows and error view are reset before page 0 is
            // requested.
            pn = 0;
            layouts.clear();
            layoutAdapter.notifyDataSetChanged();
            error_layout.setVisibility(View.GONE);
            pb_loader.setVisibility(View.VISIBLE);
            process(0);
        }
    }
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Paging is considered only when idle, with rows present, more available and the last row
        // on screen. For example, firstVisibleItem 15 plus visibleItemCount 5 reaches a
        // totalItemCount of 20.
        if (!loading) {
            if (totalItemCount != 2) {
                if (layouts.size() > 0 && hasNext) {
                    if (totalItemCount > 0 && totalItemCount <= firstVisibleItem + visibleItemCount) {
                        if(total == 20) {
                            pb_loader.setVisibility(View.VISIBLE);
                            // Set before the request so that further scroll callbacks during it do
                            // not advance pn again.
                            loading = true;
                            pn++;
                            process(0);
                        }else{
                            pb_loader.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void process(int flag) {
        loading = true;
        TableState tableState = new TableState();
        // For example, pn 1 with total 20 gives offset 20, the start of the second page.
        int offset = pn * total;
        tableState.setPagination(new TableState.Pagination(offset, total));
        String url = null;
        // Inside an AssetDetailActivity the endpoint follows the asset's type and empCustId is
        // replaced with the asset id; any type other than the three listed leaves url null.
        // Elsewhere the customer endpoint is used with the id given at construction.
        if(activity instanceof AssetDetailActivity){
            String assetType = ((AssetDetailActivity)activity).getAsset().getAssetType();
            empCustId = ((AssetDetailActivity)activity).getAsset().getId();
            if(assetType != null){
                if(assetType.equals("VEHICLE")){
                    url = "vehicle/document/list";
                }else if(assetType.equals("EMPLOYEE")){
                    url = "employee/document/list";
                }else if(assetType.equals("ASSET")){
                    url = "asset/document/list";
                }
            }
        }else{
            url = "emp/customer/document/list";
        }
        TrackAPIManager.getInstance().documentList(instance, tableState, app.getCurrentUser(), url, empCustId, flag);
    }

    private void showError(String errorMessage){
        error_layout.setVisibility(View.VISIBLE);
        error_message.setText(errorMessage);
    }

    /**
     * A non-null empCustId selects CUSTOMER ahead of the asset's type; returns null when neither
     * source applies.
     */
    private String getType(){
        if(empCustId != null){
            return "CUSTOMER";
        }else if(activity instanceof AssetDetailActivity){
            return ((AssetDetailActivity)activity).getAsset().getAssetType();
        }
        return null;
    }

    /**
     * Same order of precedence as getType: empCustId first, then the asset's id, otherwise null.
     */
    private String getAssetId(){
        if(empCustId != null){
            return empCustId;
        }else if(activity instanceof AssetDetailActivity){
            return ((AssetDetailActivity)activity).getAsset().getId();
        }
        return null;
    }
}
