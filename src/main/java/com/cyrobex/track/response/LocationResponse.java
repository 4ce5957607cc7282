/*
 * Holds a list of Loc entries with count, a long total, the hm flag, an estimateRoute flag, a
 * HistoryBottomTab and rows of HistoryBottomBar items, all read through getters only. No method
 * here writes a field, so each keeps its initial value unless set from outside these methods.
 */
package com.cyrobex.track.response;

import com.cyrobex.track.model.HistoryBottomBar;
import com.cyrobex.track.model.HistoryBottomTab;
import com.cyrobex.track.model.Loc;

import java.util.ArrayList;
import java.util.List;

public class LocationResponse extends GenericResponse{

	private List<Loc> data = new ArrayList<Loc>();
	/**
	 * Boxed, so it stays null when never set, unlike the primitive hm, which reads false.
	 */
	private Boolean estimateRoute;
	private boolean hm;
	private long total;
	private int count;
	private HistoryBottomTab bottomTab; 
	private List<List<HistoryBottomBar>> bottomBar = new ArrayList<>();
	
	public List<List<HistoryBottomBar>> getBottomBar() {
		return bottomBar;
	}
	
	public HistoryBottomTab getBottomTab() {
		return bottomTab;
	}
	
	public int getCount() {
		return count;
	}
	
	public List<Loc> getData() {
		return data;
	}
	
	public Boolean getEstimateRoute() {
		return estimateRoute;
	}
	
	public long getTotal() {
		return total;
	}
	
	public boolean isHm() {
		return hm;
	}
}
