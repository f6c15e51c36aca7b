/*
 * RecyclerView adapter that shows groups and their children as one flat list. ExpandableList maps
 * each flat position to a ListPosition carrying a group index, a child index and a row type, and
 * it holds one expanded flag per group. ExpandableSelection flips those flags and calls back into
 * this adapter, as ExpandableListener, through onChildrenInserted and onChildrenRemoved; these
 * send the RecyclerView notifications and tell onGroupExpandListener. Group clicks go to
 * onGroupClickListener when one is set and toggle the group otherwise. The expanded array must
 * stay the same length as the group list, and the methods that set, insert, remove and sync
 * expanded states keep it aligned.
 */
package app.expand.adapter;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import listener.BaseActivity;
import listener.ChainableActivity;
import listener.ExpandableListener;
import model.ExpandableList;
import model.ListPosition;
import model.SearchItem;
import viewholder.ChildViewHolder;
import viewholder.GroupViewHolder;

public abstract class ExpandableAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter implements ExpandableListener, ChainableActivity {
    public ExpandableList itemList;
    public ExpandableSelection selection;
    /**
     * Step between successive toggles in setChildrenExpandedDelayed; 33 ms by default.
     */
    public long animationDelayMs = 33L;
    /**
     * Created on the first call to setChildrenExpandedDelayed and bound to the main looper.
     */
    public volatile Handler handler;

    public BaseActivity onGroupExpandListener;

    public ChainableActivity onGroupClickListener;
    public ExpandableAdapter(List<? extends SearchItem> groups) {
        this.itemList = new ExpandableList(groups);
        // The selection gets this adapter as its listener, so every toggle comes back here as an
        // insert or remove callback.
        this.selection = new ExpandableSelection(this.itemList, this);
    }

    @Override
    public void onChildrenInserted(int positionStart, int itemCount) {
        // positionStart is the first child row, one past the group row, so this refreshes the
        // group itself; for example, expanding the group at flat 4 gives positionStart 5 and
        // refreshes row 4.
        notifyItemChanged(positionStart - 1);
        // With zero children, only the group row is refreshed and the expand listener is not told.
        if (itemCount > 0) {
            notifyItemRangeInserted(positionStart, itemCount);
            if (this.onGroupExpandListener != null) {
                // The group is found from its first child row, which exists because the flag is
                // already set to expanded.
                int groupIndex = this.itemList.getFlatItem(positionStart).groupIndex;
                this.onGroupExpandListener.onGroupExpanded(getItems().get(groupIndex), getFlatPosition(groupIndex));
            }
        }
    }

    @Override
    public void onChildrenRemoved(int positionStart, int itemCount) {
        int groupPosition = positionStart - 1;
        notifyItemChanged(groupPosition);
        if (itemCount > 0) {
            notifyItemRangeRemoved(positionStart, itemCount);
            if (this.onGroupExpandListener != null) {
                // The group row is used instead of positionStart because the flag is already
                // cleared, so positionStart now names whatever row follows the collapsed group.
                int groupIndex = this.itemList.getFlatItem(groupPosition).groupIndex;
                this.onGroupExpandListener.onGroupCollapsed(getItems().get(groupIndex), getFlatPosition(groupIndex));
            }
        }
    }

    @Override
    public boolean onGroupClick(int flatPosition) {
        if (this.onGroupClickListener != null) {
            // A set click listener replaces the default toggle entirely, and its return value is
            // passed back unchanged.
            return this.onGroupClickListener.onGroupClick(flatPosition);
        }
        // Returns whether the group was expanded before the click.
        return this.selection.toggleItem(flatPosition);
    }

    @Override
    public int getItemCount() {
        return this.itemList.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is ListPosition.CHILD or ListPosition.GROUP; onCreateViewHolder rejects any
        // other value.
        return this.itemList.getFlatItem(position).type;
    }

    public abstract void onBindChildViewHolder(CVH vh, int position, SearchItem group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH gvh, int position, SearchItem group);

    public abstract CVH onCreateChildViewHolder(ViewGroup viewGroup, int viewType);

    public abstract GVH onCreateGroupViewHolder(ViewGroup viewGroup, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ListPosition flatItem = this.itemList.getFlatItem(position);
        SearchItem item = this.itemList.getItem(flatItem);
        int viewType = flatItem.type;
        if (viewType == ListPosition.CHILD) {
            onBindChildViewHolder((CVH) viewHolder, position, item, flatItem.childIndex);
        } else if (viewType == ListPosition.GROUP) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) viewHolder;
            onBindGroupViewHolder((GVH) groupViewHolder, position, item);
            // A recycled group holder can still show another group's state, so each bind replays
            // expand or collapse to match this group's flag.
            if (isChildExpanded(item)) {
                groupViewHolder.animateExpand();
            } else {
                groupViewHolder.animateCollapse();
            }
        }
    }

    public void expandAllGroups() {
        for (SearchItem group : getItems()) {
            if (!isChildExpanded(group)) {
                expandChild(group);
            }
        }
    }

    public void collapseChild(SearchItem group) {
        setChildExpanded(false, group);
    }

    public void expandChild(SearchItem group) {
        setChildExpanded(true, group);
    }

    public final void setChildExpanded(boolean expanded, SearchItem group) {
        // Toggles only when the states differ, so passing the current state does nothing.
        if (!(isChildExpanded(group) == expanded)) {
            toggleChildItem(group);
        }
    }

    public void collapseChildren(int... positions) {
        setChildrenExpandedDelayed(false, positions);
    }

    public void expandChildren(int... positions) {
        setChildrenExpandedDelayed(true, positions);
    }

    /** Sets each listed group to the given state, one step of animationDelayMs apart. */
    public final void setChildrenExpandedDelayed(boolean expanded, int... positions) {
        if (this.handler == null) {
            this.handler = new Handler(Looper.getMainLooper());
        }
        // Each group waits i steps; with the default 33 ms, three groups run at 0, 33 and 66 ms.
        for (int i = 0; i < positions.length; i++) {
            final int position = positions[i];
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The flat position is computed when the runnable runs, not when it is posted,
                    // because earlier runnables may have expanded groups and shifted rows; the
                    // positions are group indexes.
                    int flatPosition = ExpandableAdapter.this.getFlatPosition(position);
                    // Checked again at run time, so a group already in the wanted state is left
                    // alone.
                    if (ExpandableAdapter.this.isGroupExpanded(flatPosition) != expanded) {
                        ExpandableAdapter.this.toggleGroup(flatPosition);
                    }
                }
            }, i * this.animationDelayMs);
        }
    }

    public int getFlatPosition(int groupIndex) {
        List<? extends SearchItem> items = getItems();
        int flat = 0;
        // Adds one row for each earlier group, plus that group's children if it is expanded; if
        // group 0 is expanded with 3 children and group 1 is collapsed, index 1 gives 4 and index
        // 2 gives 5.
        for (int index = 0; index < groupIndex; index++) {
            SearchItem group = items.get(index);
            // Here flat always points at the row of the group at index, so this reads that group's
            // own flag.
            if (isGroupExpanded(flat)) {
                flat += group.getItemCount();
            }
            flat++;
        }
        return flat;
    }

    public List<? extends SearchItem> getItems() {
        return this.itemList.list;
    }

    public void setExpandedStates(List<Boolean> list) {
        // A new array replaces the old one, and its length must match the group list for index
        // lookups to stay in range.
        this.itemList.expanded = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.itemList.expanded[i] = list.get(i).booleanValue();
        }
    }

    /**
     * Rebuilds the flags without the entry at index so later groups keep their own states; no
     * RecyclerView notification is sent.
     */
    public void removeExpandedState(int index) {
        ArrayList arrayList = new ArrayList();
        for (boolean state : this.itemList.expanded) {
            arrayList.add(Boolean.valueOf(state));
        }
        // Because index is an int, this calls remove(int) and drops an entry by position, not a
        // matching Boolean.
        arrayList.remove(index);
        setExpandedStates(arrayList);
    }

    public void insertExpandedState(int index, boolean expanded) {
        ArrayList arrayList = new ArrayList();
        for (boolean state : this.itemList.expanded) {
            arrayList.add(Boolean.valueOf(state));
        }
        // Later entries shift up by one; for example, [true, false] with index 1 and false becomes
        // [true, false, false].
        arrayList.add(index, Boolean.valueOf(expanded));
        setExpandedStates(arrayList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == ListPosition.CHILD) {
            return onCreateChildViewHolder(viewGroup, viewType);
        }
        if (viewType != ListPosition.GROUP) {
            throw new IllegalArgumentException("viewType is not valid");
        }
        GVH holder = onCreateGroupViewHolder(viewGroup, viewType);
        // Only group holders get the adapter reference; child holders are returned as they were
        // created.
        holder.setAdapter(this);
        return holder;
    }

    public boolean isGroupExpanded(int flatPosition) {
        return this.selection.isGroupExpanded(flatPosition);
    }

    public boolean isChildExpanded(SearchItem group) {
        return this.selection.isChildExpanded(group);
    }

    public void setOnGroupClickListener(ChainableActivity listener) {
        this.onGroupClickListener = listener;
    }

    public void setOnGroupExpandListener(BaseActivity listener) {
        this.onGroupExpandListener = listener;
    }

    public boolean toggleGroup(int flatPosition) {
        return this.selection.toggleItem(flatPosition);
    }

    public boolean toggleChildItem(SearchItem group) {
        return this.selection.toggleChild(group);
    }

    /** Resizes the expanded states to the group count, adding collapsed entries as needed. */
    public void syncExpandedState() {
        int size = getItems().size();
        // When the lengths are equal, the existing array stays in place.
        if (size == this.itemList.expanded.length) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        int i = 0;
        // With fewer groups than flags, the first size flags are kept and the rest are dropped.
        if (size < this.itemList.expanded.length) {
            while (i < size) {
                arrayList.add(Boolean.valueOf(this.itemList.expanded[i]));
                i++;
            }
            setExpandedStates(arrayList);
            return;
        }
        int index = 0;
        while (true) {
            boolean[] expandedStates = this.itemList.expanded;
            if (index >= expandedStates.length) {
                break;
            }
            arrayList.add(Boolean.valueOf(expandedStates[index]));
            index++;
        }
        // With more groups than flags, new entries are added collapsed; 3 flags for 5 groups
        // become [f0, f1, f2, false, false].
        for (int length = this.itemList.expanded.length; length < size; length++) {
            arrayList.add(Boolean.FALSE);
        }
        setExpandedStates(arrayList);
    }
}
