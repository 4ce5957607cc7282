/*
 * One route row: id, asset number and title strings, plus a KeyValue info list that starts empty,
 * so getInfo can be iterated without a null check.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.KeyValue;

import java.util.ArrayList;
import java.util.List;

public class EduRouteList {
	private String id, assetNo, title;
	private List<KeyValue> info=new ArrayList<>();
	public String getAssetNo() {
		return assetNo;
	}

	public String getId() {
		return id;
	}

	public List<KeyValue> getInfo() {
		return info;
	}

	public String getTitle() {
		return title;
	}


}
