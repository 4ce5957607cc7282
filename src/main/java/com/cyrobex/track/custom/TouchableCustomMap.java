/*
 * Puts the map fragment's own view inside a TouchableWrapper, so touches on the map reach the
 * listener given to newInstance. onCreateView builds the map view first, nests it in the wrapper
 * and returns the wrapper as the fragment's root. getView returns the inner map view rather than
 * that wrapper.
 */
package com.cyrobex.track.custom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchableCustomMap extends SupportMapFragment {

    public View mOriginalContentView;

    public TouchableWrapper mTouchView;
    TouchableWrapper.UpdateListener updateListener;

    public static TouchableCustomMap newInstance(TouchableWrapper.UpdateListener updateListener) {
        TouchableCustomMap customMap = new TouchableCustomMap();
        customMap.updateListener = updateListener;
        return customMap;
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        mTouchView.addView(mOriginalContentView);
        // The listener must be stored by newInstance before the view is created; a null listener
        // leaves the wrapper reporting nothing.
        mTouchView.setUpdateListener(updateListener);
        return mTouchView;
    }
}
