/*
 * Shows one route as a set of tabbed pages, loading the route from the server with the id passed
 * in the fragment arguments. init reads the id, buildViews finds the views and starts the request,
 * and process shows a progress dialog and calls the API with this fragment as the callback. The
 * first accepted response builds the ViewPager and its tabs. Later responses only replace the
 * stored route and push it into the page currently showing. The stored route is shared with
 * refreshView and updateRoute, which act on the pager and the activity.
 */
package com.cyrobex.track.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.ViewPager;

import com.cyrobex.track.R;
import com.cyrobex.track.adapter.RoutePagerAdapter;
import com.cyrobex.track.api.TrackAPIManager;
import com.cyrobex.track.api.listeners.APICallBack;
import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.commons.APIError;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.GenericResponse;
import com.cyrobex.track.response.RouteGetResponse;
import com.cyrobex.track.util.Utils;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class RouteTabFragment extends GenericFragment implements APICallBack, OnSuccess {

    /**
     * Reference to this fragment, set in init; it is the callback given to the pager adapter and
     * to the route request.
     */
    private RouteTabFragment instance;

    //Pager
    private TabLayout tabLayout;
    private ViewPager viewPager = null;
    private RoutePagerAdapter routePagerAdapter;

    //Extra
    private RouteGetResponse routeGetResponse;
    private String routeId = null;
    private ProgressBar pb_loader;
    /**
     * Tab to open first, read from the activity's intent in setUpViewPager.
     */
    private int tabSelect = 0;

    /**
     * Must run only after routeGetResponse is set, because the tab list and the adapter both come
     * from it; header colours come from the app config.
     */
    private void setUpViewPager() {
        List<AppChannel> tabs = routeGetResponse.getTabs();
        routePagerAdapter = new RoutePagerAdapter(baseActivity.getSupportFragmentManager(), tabs, routeGetResponse, instance);
        viewPager.setAdapter(routePagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setBackgroundColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getBg()));
        tabLayout.setTabTextColors(Utils.setAlpha(app.getConfig().getUi().getColors().getHeader().getTitle(), 200, baseActivity), Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(app.getConfig().getUi().getColors().getHeader().getTitle()));

        // The starting tab comes from the host activity's "tabSelected" intent extra and defaults
        // to 0, the first tab.
        tabSelect = baseActivity.getIntent().getIntExtra("tabSelected", 0);
        viewPager.setCurrentItem(tabSelect);
        viewPager.setOffscreenPageLimit(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        // Runs during each scroll of the pager, so the keyboard is hidden and the
                        // current page gets the latest route data while the user swipes between
                        // tabs.
                        hideKeyboard();
                        GenericFragment fragment = routePagerAdapter.getCurrentFragment();
                        if (fragment instanceof RouteMapFragment) {
                            RouteMapFragment routeMapFragment = (RouteMapFragment) fragment;
                            routeMapFragment.updateData(routeGetResponse);
                        } else if (fragment instanceof WebFragment) {
                            fragment.refreshFragment();
                        }
                    }

                    @Override
                    public void onPageSelected(int position) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                }
        );
    }

    public RouteTabFragment() {
    }

    @Override
    public void buildViews() {
        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pb_loader = (ProgressBar) findViewById(R.id.pb_loader);
        // Without an id there is nothing to request, so the pager stays empty.
        if(routeId!=null) {
            process(0);
        }
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_emp_cust_detail, container, false);
        instance = this;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Missing arguments or a missing "id" key leave routeId null, which stops buildViews
            // from sending a request.
            routeId = bundle.getString("id", null);
        }
    }

    @Override
    public void onResponse(GenericResponse response, APIError error, int method_type) {
        Utils.hideProgress(baseActivity);
        // The rest runs only when Utils.handleResponse accepts the response; the progress dialog
        // is hidden in both cases.
        if (Utils.handleResponse(RouteTabFragment.this, error, response, baseActivity, false, true, true, method_type, false, null)) {
            RouteGetResponse routeGetResponse1 = (RouteGetResponse) response;
            // The pager is built only for the first route. Later reloads, such as those from
            // success(), just swap the data so the existing adapter and its pages stay in place.
            if (routeGetResponse == null) {
                routeGetResponse = routeGetResponse1;
                setUpViewPager();
            } else {
                routeGetResponse = routeGetResponse1;
            }
            // The header title is cleared when the response holds no route.
            baseActivity.updateHeaderTitle(routeGetResponse1 != null ? routeGetResponse1.getTitle() : null);
            if (routePagerAdapter != null) {
                // Only the page showing now is updated. RouteStoppageFragment gets the new route
                // here but not on page scroll.
                GenericFragment fragment = routePagerAdapter.getCurrentFragment();
                if (fragment instanceof RouteMapFragment) {
                    RouteMapFragment moduleMapFragment = (RouteMapFragment) fragment;
                    moduleMapFragment.updateData(routeGetResponse1);
                } else if (fragment instanceof RouteStoppageFragment) {
                    ((RouteStoppageFragment) fragment).updateData(routeGetResponse1);
                } else if (fragment instanceof WebFragment) {
                    fragment.refreshFragment();
                }
            }
        }


    }

    @Override
    protected void refreshFragment() {

    }

    @Override
    public Object getEntity(int position) {
        return null;
    }

    @Override
    public void process(int method_type) {
        Utils.showProgress(Utils.getLocaleValue(baseActivity, getResources().getString(R.string.loading)), false, baseActivity);
        // The request uses the signed-in user and the route id. Its result comes back through
        // onResponse with the same method_type.
        TrackAPIManager.getInstance().getRoute(instance, app.getCurrentUser(), routeId, method_type);

    }

    @Override
    public void onRequestTimeOut() {

    }

    /**
     * Relies on the adapter built by the first response. Only user, map and web pages are
     * refreshed here.
     */
    public void refreshView() {
        GenericFragment fragment = routePagerAdapter.getCurrentFragment();
        if (fragment instanceof RouteUserFragment) {
            fragment.refreshFragment();
        } else if (fragment instanceof RouteMapFragment) {
            fragment.refreshFragment();
        } else if (fragment instanceof WebFragment) {
            fragment.refreshFragment();
        }
    }

    @Override
    public void success() {
        // Called through OnSuccess; it reloads the whole route with method type 0.
        process(0);
    }

    @Override
    public void onNetworkErrorClose() {

    }

    public void updateRoute() {
        // Does nothing until a route has been loaded.
        if (routeGetResponse != null) baseActivity.showCreateRouteMap(routeGetResponse);
    }

}
