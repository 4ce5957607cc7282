package com.cyrobex.track.adapter;

import android.view.View;

import com.cyrobex.track.api.listeners.OnItemClickListener;

class SolventViewHolders$1 implements View.OnClickListener {
   String itemName;
   Boolean selected;
   OnItemClickListener listener;
	@Override
	public void onClick(View v) {
		// Clicks do nothing until both itemName and selected have been set.
		if ((itemName != null) && (selected!=null)) {
			listener.onItemClick(itemName, selected);
		}
	}
}
