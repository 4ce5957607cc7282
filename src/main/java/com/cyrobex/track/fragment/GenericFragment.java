/*
 * Base class for the app's fragments that fixes the order in which a screen is built and loaded.
 * onCreateView caches display metrics, the application and the host activity, then calls the
 * subclass's init, which must set rootView, then buildViews, and finally refresh unless
 * refreshSkipped is set. refresh runs refreshFragment only when the TrackOlapActivity host reports
 * loaded. isAvailable gates work on the fragment being attached with a host recorded.
 */
package com.cyrobex.track.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.Fragment;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.api.listeners.PermissionReceiver;
import com.cyrobex.track.commons.TrackApplication;
import com.cyrobex.track.views.TrackOlapActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class GenericFragment extends Fragment implements View.OnClickListener, PermissionReceiver {
    protected View rootView;
    /**
     * Set in onCreateView; isAvailable treats null as not ready.
     */
    TrackOlapActivity trackActivity;

    protected TrackApplication app;
    protected BaseActivity baseActivity;
    protected boolean refreshSkipped;

    /**
     * Static, so a single value is shared by every fragment and replaced on each onCreateView.
     */
    public static DisplayMetrics dm;

    /**
     * Looks inside rootView, so it can only be used after init has inflated it.
     */
    public <T extends View> T findViewById(int id) {
        return rootView.findViewById(id);
    }

    protected Map<Integer, Object> valueMap = new HashMap<>();

    /**
     * Returns null when rootView or the view is missing; otherwise it routes the view's clicks to
     * this fragment's onClick.
     */
    public View findViewByIdOnClick(int id) {
        View view = null;
        if (rootView != null) {
            view = rootView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
        return view;
    }

    public void hideKeyboard() {
        if (baseActivity != null && baseActivity.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) baseActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(baseActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public boolean isAvailable() {
        return isAdded() && trackActivity != null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        dm = getResources().getDisplayMetrics();
        this.app = (TrackApplication) getActivity().getApplication();
        if (getActivity() instanceof BaseActivity) {
            this.baseActivity = (BaseActivity) getActivity();
        }
        // The host must be a TrackOlapActivity, otherwise this cast throws.
        this.trackActivity = (TrackOlapActivity) getActivity();
        init(inflater, container, savedInstanceState);
        buildViews();
        if (rootView != null) {
            rootView.setBackgroundColor(TrackApplication.background);
        }
        // Subclasses set refreshSkipped to suppress the automatic first load.
        if (isAvailable() && !refreshSkipped) {
            refresh();
        }
        return rootView;
    }

    public abstract void init(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onLogOut(int logOutType) {
        trackActivity.logout();
    }

    @Override
    public void onClick(View view) {
    }

    public abstract void buildViews();

    protected abstract void refreshFragment();

    @Override
    public void onResume() {
        super.onResume();
    }

    public void refresh() {
        hideKeyboard();
        if (isAvailable()) {
            // When the host is not yet loaded, handleMemory is called instead and refreshFragment
            // does not run.
            if (trackActivity.loaded()) {
                refreshFragment();
            } else {
                trackActivity.handleMemory();
            }
        }
    }

    @Override
    public void onPermissionReceived(int requestCode) {

    }
}
