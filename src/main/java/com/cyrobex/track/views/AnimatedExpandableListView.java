package com.cyrobex.track.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that can open and close a group with an animation: the children of an
 * opening group slide and fade in, those of a closing group fade out before the group collapses.
 * Its adapter must extend AnimatedExpandableListAdapter and implement getRealChildView and
 * getRealChildrenCount in place of getChildView and getChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final int DURATION = 250;
    private static final int STAGGER = 30;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = adapter instanceof AnimatedExpandableListAdapter ? (AnimatedExpandableListAdapter) adapter : null;
    }

    /**
     * Expands the group; the child views built for it during the animation animate in. Returns
     * what expandGroup returns: false when the group was already expanded.
     */
    public boolean expandGroupWithAnimation(final int groupPos) {
        if (adapter != null) {
            adapter.animatingGroup = groupPos;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null && adapter.animatingGroup == groupPos) {
                        adapter.animatingGroup = -1;
                    }
                }
            }, DURATION);
        }
        return expandGroup(groupPos);
    }

    /**
     * Fades out the group's visible children, then collapses it. Returns false when the group was
     * not expanded.
     */
    public boolean collapseGroupWithAnimation(final int groupPos) {
        if (!isGroupExpanded(groupPos)) {
            return false;
        }
        int first = getFirstVisiblePosition();
        boolean animated = false;
        for (int i = 0; i < getChildCount(); i++) {
            long packed = getExpandableListPosition(first + i);
            if (getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD && getPackedPositionGroup(packed) == groupPos) {
                View child = getChildAt(i);
                child.animate().setStartDelay(0).alpha(0f).translationY(-child.getHeight() / 2f).setDuration(DURATION).start();
                animated = true;
            }
        }
        if (!animated) {
            return collapseGroup(groupPos);
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                collapseGroup(groupPos);
            }
        }, DURATION);
        return true;
    }

    /**
     * Base of the adapters of this list. getChildView and getChildrenCount are final: they hand
     * out the real child views and reset any animation state left on a recycled view.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        int animatingGroup = -1;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View view = getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            view.animate().cancel();
            if (groupPosition == animatingGroup) {
                view.setAlpha(0f);
                view.setTranslationY(-view.getResources().getDisplayMetrics().density * 16);
                view.animate().alpha(1f).translationY(0f).setStartDelay((long) childPosition * STAGGER).setDuration(DURATION).start();
            } else {
                view.setAlpha(1f);
                view.setTranslationY(0f);
            }
            return view;
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return getRealChildrenCount(groupPosition);
        }
    }
}
