/*
 * Stand-in for AnimatedExpandableListView (com.idunnololz.widgets), published on no registry;
 * written from the app's calls. An ExpandableListView whose groups can open and close by growing
 * or shrinking their children's height; its adapter supplies the real children, and while a group
 * animates, the list shows one view holding them all.
 */
package com.idunnololz.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

public class AnimatedExpandableListView extends ExpandableListView {

    private static final int ANIMATION_DURATION = 300;

    private AnimatedExpandableListAdapter adapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    /** The adapter must be an AnimatedExpandableListAdapter. */
    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = (AnimatedExpandableListAdapter) adapter;
        this.adapter.list = this;
    }

    public boolean expandGroupWithAnimation(int groupPosition) {
        if (isGroupExpanded(groupPosition)) return false;
        adapter.startAnimation(groupPosition, true);
        return expandGroup(groupPosition);
    }

    /** The group stays expanded until its children have shrunk away. */
    public boolean collapseGroupWithAnimation(int groupPosition) {
        if (!isGroupExpanded(groupPosition)) return false;
        adapter.startAnimation(groupPosition, false);
        adapter.notifyDataSetChanged();
        return true;
    }

    public abstract static class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private final SparseArray<Boolean> expanding = new SparseArray<>();
        private final SparseArray<LinearLayout> animatedViews = new SparseArray<>();
        AnimatedExpandableListView list;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        void startAnimation(int groupPosition, boolean expand) {
            expanding.put(groupPosition, expand);
            animatedViews.remove(groupPosition);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            return expanding.get(groupPosition) != null ? 1 : getRealChildrenCount(groupPosition);
        }

        /**
         * Every real child has type 0 and the holder of an animating group has type 1, so there
         * are always two types. The library's adapter instead lets a subclass declare its own
         * child types through getRealChildTypeCount and getRealChildType, counting one more for
         * the animating view.
         */
        @Override
        public final int getChildTypeCount() {
            return 2;
        }

        @Override
        public final int getChildType(int groupPosition, int childPosition) {
            return expanding.get(groupPosition) != null ? 1 : 0;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            Boolean expand = expanding.get(groupPosition);
            if (expand == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            LinearLayout holder = animatedViews.get(groupPosition);
            if (holder == null) {
                holder = animate(groupPosition, expand, parent);
                animatedViews.put(groupPosition, holder);
            }
            return holder;
        }

        /** One view holding every real child, its height running from none to all of them, or back. */
        private LinearLayout animate(final int groupPosition, final boolean expand, ViewGroup parent) {
            final LinearLayout holder = new LinearLayout(parent.getContext());
            holder.setOrientation(LinearLayout.VERTICAL);
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int total = 0;
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                View child = getRealChildView(groupPosition, i, i == count - 1, null, holder);
                child.measure(widthSpec, heightSpec);
                total += child.getMeasuredHeight();
                holder.addView(child);
            }
            final AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, expand ? 0 : total);
            holder.setLayoutParams(lp);
            ValueAnimator animator = ValueAnimator.ofInt(expand ? 0 : total, expand ? total : 0);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    lp.height = (int) a.getAnimatedValue();
                    holder.requestLayout();
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    expanding.remove(groupPosition);
                    animatedViews.remove(groupPosition);
                    if (!expand && list != null) list.collapseGroup(groupPosition);
                    notifyDataSetChanged();
                }
            });
            animator.start();
            return holder;
        }
    }
}
