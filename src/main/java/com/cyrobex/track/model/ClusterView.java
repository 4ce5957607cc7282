/*
 * Adapts an Asset to the maps-utils ClusterItem interface so it can be clustered on a map. Title
 * and snippet read through to the current asset on each call, while position is a stored LatLng.
 */
package com.cyrobex.track.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

public class ClusterView implements ClusterItem {

    private Asset asset;
    private LatLng position;

    public ClusterView(Asset asset) {
        this.asset = asset;
        // Position is copied from the asset's geo data only here. setAsset does not recompute it,
        // so after swapping assets, call setPosition too. A null asset or null geo data throws
        // NullPointerException.
        this.position = new LatLng(asset.getGeoData().getLat(), asset.getGeoData().getLng());
    }

    public Asset getAsset() {
        return asset;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public void setAsset(Asset asset) {
        this.asset = asset;
    }

    @Override
    public String getTitle() {
        return asset.getTitle();
    }

    @Override
    public String getSnippet() {
        return asset.getNumber();
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
