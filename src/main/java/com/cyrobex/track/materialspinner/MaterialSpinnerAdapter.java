/*
 * Supplies spinner rows while hiding the currently selected item: a list of n items reports n - 1
 * rows, and rows at or past the selected index read one item further on. A one-item list is shown
 * whole.
 */
package com.cyrobex.track.materialspinner;

import android.content.Context;

import java.util.List;

public class MaterialSpinnerAdapter<T> extends MaterialSpinnerBaseAdapter {

    private final List<T> items;

    public MaterialSpinnerAdapter(Context context, List<T> items) {
        super(context);
        this.items = items;
    }

    @Override
    public T get(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        int c = items.size();
        if(c==1){
            return c;
        }else{
            return items.size() - 1;
        }
    }

    /**
     * With items A, B, C, D and index 1 selected, rows 0, 1 and 2 give A, C and D.
     */
    @Override
    public T getItem(int position) {
        if (position >= getSelectedIndex() && items.size() != 1) {
            return items.get(position + 1);
        } else {
            return items.get(position);
        }
    }

    @Override
    public List<T> getItems() {
        return items;
    }
}
