/*
 * Builds and drives the navigation drawer: an animated expandable list of the customer's channels
 * from app.getConfig(), with sub-channels as child rows, above a header showing the user's name,
 * account title, logo, background image and app version. Group and child clicks go to selectItem,
 * which stores the choice in mSelectedPosition, mSelectedChildPosition and childSelected, closes
 * the drawer and passes the channel to baseActivity after a short delay. The inner adapter reads
 * those same three fields to colour the selected row. buildViews, refreshFragment and
 * selectCustomer use views that init looks up, so init has to have run first; setUp wires the
 * DrawerLayout, and each drawer close refreshes the account title.
 */
package com.cyrobex.track.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cyrobex.track.R;
import com.cyrobex.track.commons.Font;
import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.AppChannel;
import com.cyrobex.track.response.ChannelType;
import com.cyrobex.track.util.RoundedTransformation;
import com.cyrobex.track.util.Utils;
import com.cyrobex.track.views.AnimatedExpandableListView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MenuFragment extends GenericFragment{

    private ExpandableListAdapter adapter;
    /**
     * Only mSelectedChildPosition gets -1 here; mSelectedPosition starts at 0, so the first group
     * counts as selected until the user picks something.
     */
    public int mSelectedPosition, mSelectedChildPosition = -1;
    /**
     * Decides which row the adapter highlights: the group at mSelectedPosition when false, or the
     * child at mSelectedChildPosition when true.
     */
    private boolean childSelected = false;
    private AnimatedExpandableListView mDrawerListView;
    private View mFragmentContainerView;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * openExpandPosition is the group that childSelectedOpenView1 expands or collapses after each
     * selection.
     */
    private int openExpandPosition, fakeExpand;
    private ImageView menu_background, iv_drop_down, profileImage;
    private View v_menu_divider, view_overlay_menu_bg;
    private TextView userName, tv_app_version, tv_account_title_selected;

    public MenuFragment() {
    }

    @Override
    public void refreshFragment() {
        // Re-applies only the name and account title, leaving the channel list and its selection
        // untouched.
        handleUserProfile();
        selectCustomer();
    }

    @Override
    public void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        mDrawerListView = (AnimatedExpandableListView) findViewById(R.id.listView);
        tv_app_version = (TextView) rootView.findViewById(R.id.tv_app_version);
        iv_drop_down = (ImageView) findViewById(R.id.iv_drop_down);
        tv_account_title_selected = (TextView) rootView.findViewById(R.id.tv_account_title_selected);
        // Converts a 1dp divider to pixels, e.g. a density of 2.0 gives a 2px line.
        mDrawerListView.setDividerHeight((int) (1 * getResources().getDisplayMetrics().density));
        menu_background = (ImageView) rootView.findViewById(R.id.menu_background);
        view_overlay_menu_bg = rootView.findViewById(R.id.view_overlay_menu_bg);
        v_menu_divider = rootView.findViewById(R.id.v_menu_divider);
        profileImage = (ImageView) rootView.findViewById(R.id.profileimage);
        // Menu colours come from config strings through Color.parseColor, which throws
        // IllegalArgumentException for an unparsable value, so every such string must be a valid
        // colour.
        iv_drop_down.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
        userName = (TextView) findViewById(R.id.username);
        Font.CAMPTON_BOOK.apply(baseActivity,userName);

        adapter = new ExpandableListAdapter();

        mDrawerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int position, long l) {
                // Group positions map directly to indexes in the config channel list, because the
                // adapter uses that same list for its groups.
                AppChannel appChannel = app.getConfig().getCustomer().getChannels().get(position);
                // A leaf group is selected at once; a group with sub-channels only toggles open or
                // shut and never becomes the selection itself.
                if (appChannel.getSubChannels() == null || appChannel.getSubChannels().size() == 0) {
                    childSelected = false;
                    mSelectedPosition = position;
                    selectItem(appChannel, position, childSelected);
                } else {
                    fakeExpand = position;
                    if (mDrawerListView.isGroupExpanded(position)) {
                        mDrawerListView.collapseGroupWithAnimation(position);
                    } else {
                        mDrawerListView.expandGroupWithAnimation(position);
                    }
                }

                // Returning true consumes the click so ExpandableListView does not run its own
                // expand or collapse on top of the animated one.
                return true;
            }
        });

        mDrawerListView.setOnChildClickListener((expandableListView, view, groupPosition, childPosition, l) -> {

            AppChannel subChannel = app.getConfig().getCustomer().getChannels().get(groupPosition).getSubChannels().get(childPosition);
            // Only sub-channels without their own children can be selected; a deeper level is
            // ignored on click.
            if (subChannel.getSubChannels() == null || subChannel.getSubChannels().size() == 0) {
                mSelectedChildPosition = childPosition;
                childSelected = true;
                openExpandPosition = groupPosition;

                // collapse every group that has sub channels
                int i = 0;
                // The manual counter i keeps the group index in step with the for-each loop, since
                // collapseGroupWithAnimation needs a position.
                for (AppChannel appChannel : app.getConfig().getCustomer().getChannels()) {
                    if (appChannel.getSubChannels() != null && appChannel.getSubChannels().size() > 0) {
                        mDrawerListView.collapseGroupWithAnimation(i);
                    }
                    i++;
                }
                // groupPosition becomes mSelectedPosition; the three-argument overload passes on
                // the mSelectedChildPosition just stored above.
                selectItem(subChannel, groupPosition, childSelected);
            }


            // Returning false leaves the click unconsumed, so the list's default child-click
            // handling still runs.
            return false;
        });

        mDrawerListView.setAdapter(adapter);
        mDrawerListView.setItemChecked(mSelectedPosition, true);
        adapter.notifyDataSetChanged();
        tv_app_version.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
    }


    /**
     * Called by selectItem before it branches: after a child pick it re-expands that child's
     * group, which the loop in the child listener had just collapsed; otherwise it collapses
     * openExpandPosition.
     */
    private void childSelectedOpenView1() {
        if (childSelected) {
            mDrawerListView.expandGroupWithAnimation(openExpandPosition);
        } else {
            mDrawerListView.collapseGroupWithAnimation(openExpandPosition);
        }
    }


    /**
     * Reads the channel list straight from app.getConfig() on every call and keeps no copy, so
     * notifyDataSetChanged is what makes changes to the selection fields visible.
     */
    public class ExpandableListAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {

        /**
         * Matches by id against the activity's current channel; returns false when the activity
         * has no current channel.
         */
        private boolean isSelected(AppChannel appChannel){
            AppChannel appChannelOfCurrentSelected=baseActivity.getCurrentChannel();
            if(appChannelOfCurrentSelected!=null && appChannelOfCurrentSelected.getId().equals(appChannel.getId())){
                return true;
            }
            return false;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if(app.getConfig()!=null) {
                return app.getConfig().getCustomer().getChannels().get(groupPosition).getSubChannels();
            }
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which fits hasStableIds returning false.
            return childPosition;
        }

        @Override
        public int getRealChildrenCount(int groupPosition) {
            return app.getConfig().getCustomer().getChannels().get(groupPosition).getSubChannels().size();
        }

        @SuppressLint("DefaultLocale")
        @Override
        public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {

            List<AppChannel> channels = (List<AppChannel>) getChild(groupPosition, childPosition);

            // Reuses a recycled row when one is given, so every property set below must be set on
            // both branches to clear what the previous row left.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.sub_menu_item, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.name);
            ImageView imageView = (ImageView) convertView.findViewById(R.id.related_image);

            AppChannel appChannel = channels.get(childPosition);
            textView.setText(appChannel.getName());

            if (channels.get(childPosition).getThumb() != null) {
                Picasso.with(baseActivity).load(channels.get(childPosition).getThumb()).placeholder(R.drawable.menu_arrow).into(imageView);
            } else {
                // Cancelling stops a pending load started for the row's earlier use from replacing
                // the default arrow once it finishes.
                Picasso.with(baseActivity).cancelRequest(imageView);
                imageView.setImageResource(R.drawable.menu_arrow);
            }

            // mSelectedChildPosition is only an index, so the id check stops the same index in
            // another group from lighting up: with child 1 of group 2 selected, child 1 of group 4
            // fails isSelected.
            if (childSelected
                    && childPosition == mSelectedChildPosition
                    && isSelected(appChannel)) {
                Utils.setBackground(app.getConfig().getUi().getColors().getMenu().getBg_sel(), convertView);
                textView.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));
                imageView.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));

            } else {
                textView.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                imageView.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                // Unselected rows get a drawable that shows bg_sel only while pressed or selected,
                // which also clears the solid background a recycled selected row may carry.
                convertView.setBackgroundDrawable(selector(app.getConfig().getUi().getColors().getMenu().getBg_sel()));

            }

            return convertView;
        }

        @Override
        public int getGroupCount() {
            // With no config yet the list shows no groups, and getGroup returns null.
            if(app.getConfig()!=null) {
                return app.getConfig().getCustomer().getChannels().size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            if(app.getConfig()!=null) {
                return app.getConfig().getCustomer().getChannels().get(groupPosition);
            }
            return null;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {

            AppChannel appChannel = (AppChannel) getGroup(groupPosition);
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_menu, null);
            }

            TextView textView = convertView.findViewById(R.id.name);
            ImageView imageView = convertView.findViewById(R.id.related_image);
            ImageView ivSubMenuIcon = convertView.findViewById(R.id.iv_sub_menu);

            textView.setText(appChannel.getName());
            if (appChannel.getThumb() != null) {
                Picasso.with(baseActivity).load(appChannel.getThumb()).placeholder(R.drawable.menu_arrow).into(imageView);
            } else {
                Picasso.with(baseActivity).cancelRequest(imageView);
                imageView.setImageResource(R.drawable.menu_arrow);
            }


            // The sub-menu arrow shows only for groups that have children.
            if (appChannel.getSubChannels() != null && appChannel.getSubChannels().size() > 0) {
                ivSubMenuIcon.setVisibility(View.VISIBLE);
            } else {
                ivSubMenuIcon.setVisibility(View.GONE);

            }


            // A group is highlighted only when no child selection is active and its position is
            // mSelectedPosition.
            if (!childSelected && groupPosition == mSelectedPosition) {
                // May switch the selection to child 0 of this group and trigger a fresh layout
                // pass, in which this group is drawn unhighlighted and its first child
                // highlighted.
                firstElementSelection(appChannel);
                Utils.setBackground(app.getConfig().getUi().getColors().getMenu().getBg_sel(), convertView);

                textView.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));

                imageView.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));

                ivSubMenuIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_sel()));

            } else {
                textView.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                imageView.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                convertView.setBackgroundDrawable(selector(app.getConfig().getUi().getColors().getMenu().getBg_sel()));
                ivSubMenuIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getBg_sel()));
            }



            // Down arrow when expanded, right arrow when collapsed.
            if (isExpanded)
            {
                ivSubMenuIcon.setImageResource(R.drawable.down_arrow);

            } else {
                ivSubMenuIcon.setImageResource(R.drawable.right_arrow);

            }
            ivSubMenuIcon.setColorFilter(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));


            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            // Every child must be selectable, or the child click listener set in init would not
            // fire.
            return true;
        }
    }


    /**
     * If the group at mSelectedPosition is this group and it has sub-channels, selection moves to
     * its first child (index 0), and that group is the one to expand.
     */
    private void firstElementSelection(AppChannel groupChannel) {

        if (app.getConfig().getCustomer().getChannels().get(mSelectedPosition).getId().equals(groupChannel.getId()) &&
                groupChannel.getSubChannels() != null && groupChannel.getSubChannels().size() > 0) {
            childSelected = true;
            mSelectedChildPosition = 0;
            openExpandPosition = mSelectedPosition;
            // Redraws the list with the new child selection; because childSelected is now true,
            // the highlight branch in getGroupView is skipped next time and this method is not
            // reached again. With the default mSelectedPosition 0 and a first group that has
            // children, child 0 of group 0 is highlighted and group 0 becomes the one to expand.
            adapter.notifyDataSetChanged();

        }

    }

    /**
     * The drawable only has pressed and selected states, so in any other state it draws nothing
     * and the row looks transparent.
     */
    private StateListDrawable selector(String color) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        int parseColor = Color.parseColor(color);
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(parseColor));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(parseColor));
        return stateListDrawable;
    }

    @Override
    public void buildViews() {
        // Does nothing until the app reports it is loaded and the config has a customer.
        if (app.loaded()) {
            if (app.getConfig().getCustomer() != null) {
                handleUserProfile();

                mDrawerListView.setDivider(new ColorDrawable(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getSeparator_txt())));
                Utils.setBackground(app.getConfig().getUi().getColors().getMenu().getSeparator_txt(), v_menu_divider);

                loadBackground();

                userName.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));
                tv_account_title_selected.setTextColor(Color.parseColor(app.getConfig().getUi().getColors().getMenu().getTitle_text()));

                selector(app.getConfig().getUi().getColors().getMenu().getBg_sel());
                // With more than one account the header shows the current account title and a
                // drop-down, and tapping the header opens the account switch dialog.
                if (app.getConfig().getCustomer().getAccounts().size() > 1) {
                    tv_account_title_selected.setVisibility(View.VISIBLE);
                    iv_drop_down.setVisibility(View.VISIBLE);

                    findViewById(R.id.rl_profile).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            baseActivity.showMutliUserDialog();
                        }
                    });

                    // Finds the current account by customer id, ignoring case; if several match,
                    // the last one sets the title, and if none match the text stays as it was.
                    for (Account account : app.getConfig().getCustomer().getAccounts()) {
                        if (account.getCustomerId().equalsIgnoreCase(app.getCurrentUser().getCustomerId())) {
                            tv_account_title_selected.setText(account.getTitle());
                        }
                    }
                } else {
                    tv_account_title_selected.setVisibility(View.GONE);
                    iv_drop_down.setVisibility(View.GONE);
                    // The empty listener replaces any listener set while there were several
                    // accounts, so the header tap does nothing.
                    findViewById(R.id.rl_profile).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }

                // Uses the account's own logo when it is not empty, otherwise the logo from the UI
                // config, both through the same rounding transform.
                if (Utils.isNotEmpty(app.getCurrentUser().getAccount().getLogo())) {
                    Picasso.with(baseActivity).load(app.getCurrentUser().getAccount().getLogo())
                            .transform(new RoundedTransformation(150, 1))
                            .into(profileImage);
                } else {
                    Picasso.with(baseActivity).load(app.getConfig().getUi().getImages().getLogo())
                            .transform(new RoundedTransformation(150, 1))
                            .into(profileImage);
                }
                getVersionInfo();

            }
        }
    }

    /**
     * Fills the version line from the package's versionName and versionCode; any exception, such
     * as a missing package or no attached activity, leaves the text unchanged.
     */
    private void getVersionInfo() {


        try {
            PackageManager manager = getActivity().getPackageManager();
            @SuppressLint("WrongConstant") PackageInfo info = manager.getPackageInfo(
                    getActivity().getPackageName(), 0);

            // The text ends with, for example, "V-2.3 (45) " for versionName 2.3 and versionCode
            // 45.
            tv_app_version.setText("Powered by TrackOlap V-" + info.versionName + " (" + info.versionCode + ") ");
        } catch (Exception e) {

        }

    }

    /**
     * Prefers a bitmap cached under the menu image URL; only the uncached path sets the overlay
     * colour and, when a URL exists, loads it with Picasso.
     */
    private void loadBackground() {

        if (app.localePreferences.containsBitmap(app.getConfig().getUi().getImages().getMenu())) {
            menu_background.setImageBitmap(app.localePreferences.getBitmap(app.getConfig().getUi().getImages().getMenu()));
            Log.e("loading from cache", "cache");
        } else {
            Utils.setBackground(app.getConfig().getUi().getColors().getMenu().getBg(), view_overlay_menu_bg);
            if (app.getConfig().getUi().getImages().getMenu() != null) {
                Picasso.with(getActivity()).load(app.getConfig().getUi().getImages().getMenu()).into(menu_background);
            }
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes on to the drawer toggle so its indicator matches the new
        // configuration.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    public void handleUserProfile() {
        // Skips when no user is signed in or when userName has not yet been found by init.
        if (app.getCurrentUser() != null && userName != null) {
            userName.setText(app.getCurrentUser().getFirstName() + " " + app.getCurrentUser().getLastName());
        }
    }

    /**
     * Takes the container id used to close this drawer, the DrawerLayout, and a toolbar view that
     * opens and closes the drawer on tap.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, View baseToolBar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.string.yes,  /* "open drawer" description */
                R.string.yes  /* "close drawer" description */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Drawer callbacks can arrive after the fragment is detached, when getActivity()
                // would return null.
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().supportInvalidateOptionsMenu();
            }
        };
        // Posting runs syncState after the layout pass, once the drawer's open or closed state is
        // known, so the indicator matches it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
        // setDrawerListener installs the toggle, and addDrawerListener then adds a second
        // listener, so both receive drawer events.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View view, float v) {

            }


            @Override
            public void onDrawerOpened(View view) {
                // Opening the drawer closes any bottom sheet and hides the keyboard.
                baseActivity.closeBottomSheet();
                hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View view) {
                // Each close refreshes the account title and drop-down in case the account changed
                // while the drawer was open.
                selectCustomer();
            }

            @Override
            public void onDrawerStateChanged(int i) {

            }
        });


        baseToolBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar acts as a toggle, hiding the keyboard before opening.
                if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                    mDrawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    hideKeyboard();
                    mDrawerLayout.openDrawer(GravityCompat.START);

                }
            }
        });

    }

    /**
     * Logout and phone-call channels only trigger their action: the stored positions, checked item
     * and drawer state stay as they were. Any other type stores both positions, checks the group,
     * closes the drawer, notifies the activity 250 ms later and redraws the list.
     */
    public void selectItem(AppChannel appChannel, int mSelectedPosition, int mSelectedChildPosition, boolean childSelected) {


        this.childSelected = childSelected;
        // Runs before the type check, so the expand or collapse happens for every channel type.
        childSelectedOpenView1();

        if (appChannel.getChannelType() == ChannelType.logout) {
            baseActivity.logoutAction();
        } else if (appChannel.getChannelType() == ChannelType.call_phone) {
            baseActivity.setUpCalling(appChannel);

        } else {
            // only tracked for normal items


            this.mSelectedPosition =mSelectedPosition;
            this.mSelectedChildPosition = mSelectedChildPosition;
            if (mDrawerListView != null) {
                mDrawerListView.setItemChecked(mSelectedPosition, true);

            }
            if (mDrawerLayout != null) {
                // Closes by the container view found in setUp, so this needs setUp to have run;
                // otherwise mDrawerLayout is null and the drawer is left alone.
                mDrawerLayout.closeDrawer(mFragmentContainerView);
            }

            // The Handler is bound to the calling thread's looper, so the activity callback runs
            // on that thread after the drawer has started closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    baseActivity.onMenuItemSelected(appChannel);
                }
            }, 250);
            // Redraws the rows so the highlight moves to the new selection.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Keeps the current mSelectedChildPosition; for a group click that index is stale, but
     * childSelected is false, so the adapter does not use it.
     */
    public void selectItem(AppChannel appChannel, int mSelectedPosition, boolean childSelected) {

        selectItem(appChannel, mSelectedPosition, mSelectedChildPosition, childSelected);
    }

    /**
     * Does nothing before setUp or when the drawer is already closed.
     */
    public void closeDrawer() {
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Same account-title logic as buildViews, but every step of the config path is null-checked
     * and the header click listener is left as it is.
     */
    private void selectCustomer() {
        if (app != null && app.getConfig() != null && app.getConfig().getCustomer() != null &&
                app.getConfig().getCustomer().getAccounts() != null &&
                app.getConfig().getCustomer().getAccounts().size() > 1) {

            tv_account_title_selected.setVisibility(View.VISIBLE);
            iv_drop_down.setVisibility(View.VISIBLE);
            for (Account account : app.getConfig().getCustomer().getAccounts()) {
                if (account.getCustomerId().equalsIgnoreCase(app.getCurrentUser().getCustomerId())) {
                    tv_account_title_selected.setText(account.getTitle());
                }
            }
        } else {
            tv_account_title_selected.setVisibility(View.GONE);
            iv_drop_down.setVisibility(View.GONE);
        }
    }
}
