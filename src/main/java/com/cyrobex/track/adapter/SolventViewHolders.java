package com.cyrobex.track.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.api.listeners.OnItemClickListener;

public class SolventViewHolders extends RecyclerView.ViewHolder{
   String itemName;
   Boolean selected;
   OnItemClickListener listener;

    /**
     * No item view is handed to the base class here.
     */
    protected SolventViewHolders() {
        super(null);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Clicks do nothing until both itemName and selected have been set.
		if ((itemName != null) && (selected!=null)) {
			listener.onItemClick(itemName, selected);
		}
	}
    };
}
