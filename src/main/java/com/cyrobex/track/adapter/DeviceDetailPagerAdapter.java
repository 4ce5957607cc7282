/*
 * Builds the pages of a tabbed device-detail pager from two parallel lists. Titles give each tab's
 * label and set the page count, while fragment names at the same index choose which fragment class
 * getItem creates, matched case-insensitively. The adapter also remembers the page the pager
 * reports as primary, so other code can reach the visible fragment through getCurrentFragment.
 * Both lists are indexed by the same position, so the fragment name list must be at least as long
 * as the titles list.
 */
package com.cyrobex.track.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.cyrobex.track.fragment.DocumentListFragment;
import com.cyrobex.track.fragment.GenericFragment;
import com.cyrobex.track.fragment.asset.AssetAlertFragment;
import com.cyrobex.track.fragment.asset.AssetHistoryFragment;
import com.cyrobex.track.fragment.asset.AssetLiveFragment;
import com.cyrobex.track.fragment.asset.AssetRouteFragment;
import com.cyrobex.track.fragment.asset.AssetSettingFragment;
import com.cyrobex.track.fragment.asset.AssetTripFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceDetailPagerAdapter extends FragmentStatePagerAdapter {
    private List<String> titles = new ArrayList<>();
    private List<String> fragments=new ArrayList<>();
    private GenericFragment mCurrentFragment;
    private int NumbOfTabs;

    public DeviceDetailPagerAdapter(FragmentManager fm ,List<String> titles, List<String> fragmentList){
        super(fm);
        this.titles = titles;
        // The count is fixed here from titles.size(), so later changes to the titles list do not
        // change getCount.
        NumbOfTabs = titles.size();
        this.fragments = fragmentList;
    }
    @Override
    public int getCount() {
        return NumbOfTabs;
    }

    public GenericFragment getCurrentFragment() {
        return mCurrentFragment;
    }


    @Override
    public Fragment getItem(int position) {
        // Each call creates a new instance for the name at this position. A name outside these
        // seven yields null.
        return fragments.get(position).equalsIgnoreCase("AssetLiveFragment")?new AssetLiveFragment():
                fragments.get(position).equalsIgnoreCase("AssetHistoryFragment")?new AssetHistoryFragment():
                fragments.get(position).equalsIgnoreCase("AssetTripFragment")?new AssetTripFragment():
                fragments.get(position).equalsIgnoreCase("AssetAlertFragment")?new AssetAlertFragment():
                fragments.get(position).equalsIgnoreCase("AssetSettingFragment")?new AssetSettingFragment():
                fragments.get(position).equalsIgnoreCase("DocumentListFragment")?new DocumentListFragment():
                fragments.get(position).equalsIgnoreCase("AssetRouteFragment")?new AssetRouteFragment():
                null;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // setPrimaryItem is called repeatedly while the pager settles, and the reference check
        // reassigns only when the page object changes. The cast requires every page fragment to
        // extend GenericFragment.
        if (getCurrentFragment() != object) {
            mCurrentFragment = ((GenericFragment) object);
        }
        super.setPrimaryItem(container, position, object);
    }
}
