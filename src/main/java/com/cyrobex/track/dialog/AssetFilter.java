/*
 * Holds asset filter criteria: a search query, a list of ids and a list of asset groups. clear
 * sets the query to null and empties both lists in place. The getters return the stored lists and
 * the setters store the caller's lists, so clear also empties lists that callers hold.
 */
package com.cyrobex.track.dialog;

import com.cyrobex.track.model.AssetGroupResponse;

import java.util.ArrayList;
import java.util.List;

public class AssetFilter {

    private String query;

    private List<String> ids = new ArrayList<>();

    private List<AssetGroupResponse> assetGroupResponses = new ArrayList<>();

    public void clear() {
        query = null;
        ids.clear();
        assetGroupResponses.clear();
    }

    public List<AssetGroupResponse> getAssetGroupResponses() {
        return assetGroupResponses;
    }

    public List<String> getIds() {
        return ids;
    }

    public String getQuery() {
        return query;
    }

    public void setAssetGroupResponses(List<AssetGroupResponse> assetGroupResponses) {
        this.assetGroupResponses = assetGroupResponses;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
