/*
 * Base row holder whose click listener reports the row's name and selection flag to a shared item
 * listener, once binding code has set all three fields.
 */
package com.cyrobex.track.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrobex.track.api.listeners.OnItemClickListener;

public class SolventViewHolders extends RecyclerView.ViewHolder{
   String itemName;
   Boolean selected;
   OnItemClickListener listener;

    /**
     * The base class needs the row's item view.
     */
    protected SolventViewHolders(View itemView) {
        super(itemView);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
		// Clicks before both name and flag are set are ignored; once they are set, the listener
		// must also be non-null.
		if ((itemName != null) && (selected!=null)) {
			listener.onItemClick(itemName, selected);
		}
	}
    };
}
