/*
 * Spinner adapter that renders a list of model objects as single text views. It chooses how to
 * read each item's label from an integer type code given at construction. Both the closed view and
 * the dropdown rows are built from scratch on every call, without reusing the recycled view.
 * Position 0 is drawn in the hint colour unless hintInvisible is set. Optional flags control the
 * closed view's trailing arrow and padding, and type 11 also colours rows by each KeyValue's
 * selected flag.
 */
package com.cyrobex.track.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cyrobex.track.R;
import com.cyrobex.track.model.DocTypeSearch;
import com.cyrobex.track.model.FormFieldType;
import com.cyrobex.track.model.Interval;
import com.cyrobex.track.model.IntervalRange;
import com.cyrobex.track.model.KeyValue;
import com.cyrobex.track.model.Role;
import com.cyrobex.track.model.UserRole;
import com.cyrobex.track.views.FontTextView;

import java.util.List;

public class ObjectSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
    /**
     * Items must match the class for the type code, since each position is cast without a check. A
     * mismatch throws ClassCastException when the row is built.
     */
    private List<Object> objectList;
    private Context baseActivity;
    /**
     * Codes handled: 0 Role, 1 UserRole, 3 Interval, 4 IntervalRange, 5 and 11 KeyValue, 6 String,
     * 9 DocTypeSearch and 10 FormFieldType. Any other value leaves the row's text empty.
     */
    private int type;
    /**
     * All three default to false; each constructor sets only the flags it takes.
     */
    private boolean arrowInvisible = false, hintInvisible = false, padding = false;

    public ObjectSpinnerAdapter(List<Object> objectList, Context baseActivity, int type) {
        this.objectList = objectList;
        this.baseActivity = baseActivity;
        this.type = type;
    }

    /**
     * Read on each getView call, so it takes effect the next time the closed view is built.
     */
    public void arrowInvisible(boolean arrowInvisible) {
        this.arrowInvisible = arrowInvisible;
    }

    public ObjectSpinnerAdapter(List<Object> objectList, Context baseActivity, boolean padding, int type, boolean arrowInvisible) {
        this.objectList = objectList;
        this.baseActivity = baseActivity;
        this.type = type;
        this.padding = padding;
        this.arrowInvisible = arrowInvisible;
    }

    public ObjectSpinnerAdapter(List<Object> objectList, Context baseActivity, int type, boolean arrowInvisible) {
        this.objectList = objectList;
        this.baseActivity = baseActivity;
        this.type = type;
        this.arrowInvisible = arrowInvisible;
    }

    public ObjectSpinnerAdapter(List<Object> objectList, Context baseActivity, int type, boolean arrowInvisible, boolean hintInvisible) {
        this.objectList = objectList;
        this.baseActivity = baseActivity;
        this.type = type;
        this.arrowInvisible = arrowInvisible;
        this.hintInvisible = hintInvisible;
    }

    @Override
    public int getCount() {
        return objectList.size();
    }

    @Override
    public Object getItem(int i) {
        return objectList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TextView title;
        // A new FontTextView is made on every call and the recycled view is ignored, so nothing
        // carries over between positions.
        title = new FontTextView(baseActivity);
        title.setGravity(Gravity.LEFT);
        // When padding is on, activity_vertical_margin is applied on all four sides.
        if (padding)
            title.setPadding((int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin),
                    (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin), (int) baseActivity.getResources().getDimension(R.dimen.activity_vertical_margin));
        title.setTextSize(15);
        // The down arrow is drawn as a right-hand compound drawable unless arrowInvisible is set.
        if (!arrowInvisible)
            title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.down_circuler_arrow, 0);
        // Position 0 is treated as the hint row and drawn in textHint, so callers put a prompt
        // item first. With hintInvisible set, every row is black.
        if (!hintInvisible) {
            if (i == 0) {
                title.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            } else
                title.setTextColor(Color.BLACK);
        } else
            title.setTextColor(Color.BLACK);
        if (type == 0) {
            title.setText(((Role) getItem(i)).getTitle());
        } else if (type == 1) {
            title.setText(((UserRole) getItem(i)).getTitle());
        } else if (type == 3) {
            title.setText(((Interval) getItem(i)).getValue());
        } else if (type == 4) {
            title.setText(((IntervalRange) getItem(i)).getValue());
        } else if (type == 5) {
            title.setText(((KeyValue) getItem(i)).getValue());
        } else if (type == 6) {
            title.setText(((String) getItem(i)));
        } else if (type == 9) {
            title.setText(((DocTypeSearch) getItem(i)).getValue());
        } else if (type == 10) {
            title.setText(((FormFieldType) getItem(i)).getValue());
        } else if (type == 11) {
            KeyValue keyValue = (KeyValue) getItem(i);
            title.setText(keyValue.getValue());
            // Type 11 overrides the colour set above. Text is black only for an unselected item
            // past position 0; a selected item or position 0 shows in textHint. For example, item
            // 2 with isSelected true is drawn in the hint colour.
            if (!keyValue.isSelected() && i != 0) {
                title.setTextColor(Color.BLACK);
            } else {
                title.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            }
        }
        return title;
    }

    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        TextView title;
        title = new FontTextView(baseActivity);
        // Dropdown rows always use fab_margin padding on all sides and never show the arrow,
        // whatever the flags say.
        title.setPadding((int) baseActivity.getResources().getDimension(R.dimen.fab_margin), (int) baseActivity.getResources().getDimension(R.dimen.fab_margin),
                (int) baseActivity.getResources().getDimension(R.dimen.fab_margin), (int) baseActivity.getResources().getDimension(R.dimen.fab_margin));
        title.setTextSize(15);
        title.setGravity(Gravity.LEFT);
        if (!hintInvisible) {
            if (i == 0)
                title.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            else
                title.setTextColor(Color.BLACK);
        } else
            title.setTextColor(Color.BLACK);
        if (type == 0) {
            title.setText(((Role) getItem(i)).getTitle());
        } else if (type == 1) {
            title.setText(((UserRole) getItem(i)).getTitle());
        } else if (type == 3) {
            title.setText(((Interval) getItem(i)).getValue());
        } else if (type == 4) {
            title.setText(((IntervalRange) getItem(i)).getValue());
        } else if (type == 5) {
            title.setText(((KeyValue) getItem(i)).getValue());
        } else if (type == 6) {
            title.setText(((String) getItem(i)));
        } else if (type == 9) {
            title.setText(((DocTypeSearch) getItem(i)).getValue());
        } else if (type == 10) {
            title.setText(((FormFieldType) getItem(i)).getValue());
        } else if (type == 11) {
            KeyValue keyValue = (KeyValue) getItem(i);
            title.setText(keyValue.getValue());
            if (!keyValue.isSelected() && i != 0) {
                title.setTextColor(Color.BLACK);
            } else {
                title.setTextColor(baseActivity.getResources().getColor(R.color.textHint));
            }
        }
        // Each dropdown row gets an explicit white background.
        title.setBackgroundColor(baseActivity.getResources().getColor(R.color.white));
        return title;
    }

    /**
     * Swaps the list reference only. The spinner redraws only after the caller calls
     * notifyDataSetChanged.
     */
    public void updateData(List<Object> tagsList) {
        this.objectList = tagsList;
    }
}
