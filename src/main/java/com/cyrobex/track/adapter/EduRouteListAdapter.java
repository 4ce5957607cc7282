/*
 * Shows route cards in a list, each with a title and its key/value info entries arranged two per
 * row. Row views are recycled through a holder kept in the view tag. The info container is emptied
 * and rebuilt on every getView, so a recycled row never keeps another route's entries. updateList
 * swaps the backing list reference.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrobex.track.BaseActivity;
import com.cyrobex.track.R;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.response.EduRouteList;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

public class EduRouteListAdapter extends BaseAdapter {

    private List<EduRouteList> objectList;
    private Context context;
    private BaseActivity baseActivity;

    public EduRouteListAdapter(List<EduRouteList> objectList, Context context, int type) {
        this.objectList = objectList;
        this.context = context;
        // The context must be a BaseActivity, because this cast throws ClassCastException
        // otherwise.
        this.baseActivity = ((BaseActivity) context);
        this.type = type;
    }

    private int type=0;
    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        MyViewHolder holder;
        final EduRouteList route = getItem(position);
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            convertView = layoutInflater.inflate(R.layout.item_helper_attendance_route, parent, false);
            holder = new MyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }

        holder.titleView.setText(route.getTitle());
        // The convertView may come from another route, so its old info rows are removed before new
        // ones are added.
        holder.routeContainer.removeAllViews();
        int i=0;
        LinearLayout llChild=null;
        // Info entries are laid out two per row: even ones start a new row, odd ones complete it
        for (KeyValue info:route.getInfo()) {
            // Inflated without a parent, so its layout params come from the weighted params passed
            // to addView below.
            View view = LayoutInflater.from(context).inflate(R.layout.item_attendance_info, null);
            TextView key = (FontTextView) view.findViewById(R.id.tv_key);
            LinearLayout ll_child = (LinearLayout) view.findViewById(R.id.ll_child);
            TextView value = (FontTextView) view.findViewById(R.id.tv_value);
            key.setText(info.getKey()+" -");
            value.setText(info.getValue());
            // With weight 1 on both children, each entry takes half the row. The first entry of a
            // pair is left-aligned and the second right-aligned.
            if(i % 2 == 0){
                ll_child.setGravity(Gravity.LEFT);
                llChild = new LinearLayout(context);
                llChild.addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1.0f));
            }else {
                llChild.addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1.0f));
                ll_child.setGravity(Gravity.RIGHT);
                holder.routeContainer.addView(llChild);
            }
            i++;
        }
        // This handles an odd entry count. With 3 entries, index 2 starts a row that no odd index
        // ever adds, leaving one child, so it is added here. With 4 entries the last row already
        // holds 2 and was added in the loop. With none, llChild stays null.
        if(llChild!=null) {
            if (llChild.getChildCount() == 1) {
                holder.routeContainer.addView(llChild);
            }
        }
        return convertView;
    }

    public void updateList(List<EduRouteList> objectLists) {
        // Only the reference changes here. Visible rows redraw from the new list once
        // notifyDataSetChanged is called.
        this.objectList = objectLists;
    }

    @Override
    public EduRouteList getItem(int position) {
        return objectList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id does not stay with the same route after updateList.
        return position;
    }

    private class MyViewHolder {

        FontTextView titleView;
        LinearLayout routeContainer;

        MyViewHolder(View row) {
            titleView = (FontTextView) row.findViewById(R.id.tv_bus_route);
            routeContainer = (LinearLayout) row.findViewById(R.id.ll_reff);
        }
    }
}
