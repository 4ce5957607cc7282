/*
 * Holds the AppChannel tabs list, which setTabs replaces by reference, so it can become null.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class RouteTabResponse extends GenericResponse {

	private List<AppChannel> tabs = new ArrayList<AppChannel>();

	public List<AppChannel> getTabs() {
		return tabs;
	}

	public void setTabs(List<AppChannel> tabs) {
		this.tabs = tabs;
	}

}
