/*
 * Builds the tab pages of a route screen from a channel list, all sharing one route response and
 * one success callback. The tab count is taken from the list size once, in the constructor.
 * getItem picks a fragment from the channel's type. setPrimaryItem records the page now on screen
 * so callers can reach it through getCurrentFragment. getItemPosition and restoreState make the
 * pager rebuild pages rather than reuse or restore them.
 */
package com.cyrobex.track.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyrobex.track.api.listeners.OnSuccess;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.RouteMapFragment;
import com.cyrobex.track.fragment.RouteStoppageFragment;
import com.cyrobex.track.fragment.RouteUserFragment;
import com.cyrobex.track.fragment.WebFragment;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.response.RouteGetResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * One page per channel: route channels show a map page, places channels the stops, admin channels
 * the riders and html_intenal channels a web page.
 */
public class RoutePagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Snapshot of the channel count at construction; later changes to the channel list do not
     * change the number of tabs.
     */
    private int NumbOfTabs;
    private RouteGetResponse routeGetResponse;
    private GenericFragment mCurrentFragment;
    /**
     * Holds the caller's channel list itself (assigned, not copied); getItem and getPageTitle
     * index into it by position.
     */
    private List<AppChannel> fragments = new ArrayList<>();
    private OnSuccess onSuccess;

    public RoutePagerAdapter(FragmentManager fm, List<AppChannel> channels, RouteGetResponse routeGetResponse, OnSuccess onSuccess) {
        super(fm);
        this.NumbOfTabs = channels.size();
        this.routeGetResponse = routeGetResponse;
        this.fragments = channels;
        this.onSuccess = onSuccess;
    }

    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }

    /**
     * Compares the channel type against four values and builds a new fragment each call; a type
     * matching none of them leaves the result null.
     */
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if (fragments.get(position).getChannelType() == ChannelType.route) {
            fragment = RouteMapFragment.newInstance(routeGetResponse, onSuccess);
        } else if (fragments.get(position).getChannelType() == ChannelType.html_intenal) {
            // The web page is configured by handing it the whole channel object rather than the
            // route response.
            fragment = new WebFragment(true);
            ((WebFragment) fragment).setChannel(fragments.get(position));
        } else if (fragments.get(position).getChannelType() == ChannelType.places) {
            fragment = RouteStoppageFragment.newInstance(routeGetResponse, onSuccess);
        } else if (fragments.get(position).getChannelType() == ChannelType.admin) {
            fragment = RouteUserFragment.newInstance(routeGetResponse, onSuccess);
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return fragments.get(position).getName();
    }

    /**
     * The cast requires every page this adapter produces to be a GenericFragment; the field
     * changes only when a different page becomes primary.
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Reporting every page as gone makes notifyDataSetChanged discard and recreate all pages
     * through getItem.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Because super is not called, fragment states saved by the state adapter are dropped and
     * pages come fresh from getItem.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Saved state is intentionally not restored.
    }

}
