package com.cyrobex.track.adapter;

import androidx.recyclerview.widget.RecyclerView;

public class SolventViewHolders extends RecyclerView.ViewHolder{
    /**
     * No item view is handed to the base class here.
     */
    protected SolventViewHolders() {
        super(null);
    }
}
