/*
 * Pairs a list of TrackWidget tiles with a list of TrackWidgetItem entries, both starting empty
 * and returned by reference.
 */
package com.cyrobex.track.response;

import java.util.ArrayList;
import java.util.List;

public class TrackSummaryResponse extends GenericResponse{
	
	private List<TrackWidget> widgets = new ArrayList<TrackWidget>();
	private List<TrackWidgetItem> items = new ArrayList<TrackWidgetItem>();

	public List<TrackWidgetItem> getItems() {
		return items;
	}

	public List<TrackWidget> getWidgets() {
		return widgets;
	}

}
