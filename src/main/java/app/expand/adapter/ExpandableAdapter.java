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
    public long animationDelayMs = 33L;
    public volatile Handler handler;

    public BaseActivity onGroupExpandListener;

    public ChainableActivity onGroupCollapseListener;
    public ExpandableAdapter(List<? extends SearchItem> intListGroups) {
        this.itemList = new ExpandableList(intListGroups);
        this.selection = new ExpandableSelection(this.itemList, this);
    }

    @Override
    public void onChildrenInserted(int i, int i2) {
        notifyItemChanged(i - 1);
        if (i2 > 0) {
            notifyItemRangeInserted(i, i2);
            if (this.onGroupExpandListener != null) {
                int i3 = this.itemList.getFlatItem(i).groupIndex;
                this.onGroupExpandListener.onGroupExpanded(getItems().get(i3), getFlatPosition(i3));
            }
        }
    }

    @Override
    public void onChildrenRemoved(int i, int i2) {
        int i3 = i - 1;
        notifyItemChanged(i3);
        if (i2 > 0) {
            notifyItemRangeRemoved(i, i2);
            if (this.onGroupExpandListener != null) {
                int i4 = this.itemList.getFlatItem(i3).groupIndex;
                this.onGroupExpandListener.onGroupCollapsed(getItems().get(i4), getFlatPosition(i4));
            }
        }
    }

    @Override
    public boolean onGroupClick(int i) {
        ChainableActivity chainableActivity = this.onGroupCollapseListener;
        if (chainableActivity != null) {
            return chainableActivity.onGroupClick(i);
        }
        return this.selection.toggleItem(i);
    }

    @Override
    public int getItemCount() {
        return this.itemList.getItemCount();
    }

    @Override
    public int getItemViewType(int i) {
        return this.itemList.getFlatItem(i).type;
    }

    public abstract void onBindChildViewHolder(CVH vh, int i, SearchItem intListGroup, int i2);

    public abstract void onBindGroupViewHolder(GVH gvh, int i, SearchItem intListGroup);

    public abstract CVH onCreateChildViewHolder(ViewGroup viewGroup, int i);

    public abstract GVH onCreateGroupViewHolder(ViewGroup viewGroup, int i);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ListPosition flatItem = this.itemList.getFlatItem(i);
        SearchItem item = this.itemList.getItem(flatItem);
        int i2 = flatItem.type;
        if (i2 == 1) {
            onBindChildViewHolder((CVH) ((ChildViewHolder) viewHolder), i, item, flatItem.childIndex);
        } else if (i2 == 2) {
            GroupViewHolder groupViewHolder = (GroupViewHolder) viewHolder;
            onBindGroupViewHolder((GVH) groupViewHolder, i, item);
            if (isChildExpanded(item)) {
                groupViewHolder.animateExpand();
            } else {
                groupViewHolder.animateCollapse();
            }
        }
    }

    public void expandAllGroups() {
        for (SearchItem intListGroup : getItems()) {
            if (!isChildExpanded(intListGroup)) {
                expandChild(intListGroup);
            }
        }
    }

    public void collapseChild(SearchItem intListGroup) {
        setChildExpanded(false, intListGroup);
    }

    public void expandChild(SearchItem intListGroup) {
        setChildExpanded(true, intListGroup);
    }

    public final void setChildExpanded(boolean expanded, SearchItem intListGroup) {
        if (!(isChildExpanded(intListGroup) == expanded)) {
            toggleChildItem(intListGroup);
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
        for (int i = 0; i < positions.length; i++) {
            final int position = positions[i];
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    int flatPosition = ExpandableAdapter.this.getFlatPosition(position);
                    if (ExpandableAdapter.this.isGroupExpanded(flatPosition) != expanded) {
                        ExpandableAdapter.this.toggleGroup(flatPosition);
                    }
                }
            }, i * this.animationDelayMs);
        }
    }

    public int getFlatPosition(int i) {
        List<? extends SearchItem> items = getItems();
        int i2 = 0;
        for (int i3 = 0; i3 < i; i3++) {
            SearchItem intListGroup = items.get(i3);
            if (isGroupExpanded(i2)) {
                i2 += intListGroup.getItemCount();
            }
            i2++;
        }
        return i2;
    }

    public List<? extends SearchItem> getItems() {
        return this.itemList.list;
    }

    public void setExpandedStates(List<Boolean> list) {
        this.itemList.expanded = new boolean[list.size()];
        for (int i = 0; i < list.size(); i++) {
            this.itemList.expanded[i] = list.get(i).booleanValue();
        }
    }

    public void removeExpandedState(int i) {
        ArrayList arrayList = new ArrayList();
        for (boolean valueOf : this.itemList.expanded) {
            arrayList.add(Boolean.valueOf(valueOf));
        }
        arrayList.remove(i);
        setExpandedStates(arrayList);
    }

    public void insertExpandedState(int i, boolean expanded) {
        ArrayList arrayList = new ArrayList();
        for (boolean valueOf : this.itemList.expanded) {
            arrayList.add(Boolean.valueOf(valueOf));
        }
        arrayList.add(i, Boolean.valueOf(expanded));
        setExpandedStates(arrayList);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i == 1) {
            return onCreateChildViewHolder(viewGroup, i);
        }
        if (i != 2) {
            throw new IllegalArgumentException("viewType is not valid");
        }
        GVH onCreateGroupViewHolder = onCreateGroupViewHolder(viewGroup, i);
        onCreateGroupViewHolder.setAdapter(this);
        return onCreateGroupViewHolder;
    }

    public boolean isGroupExpanded(int i) {
        return this.selection.isGroupExpanded(i);
    }

    public boolean isChildExpanded(SearchItem intListGroup) {
        return this.selection.isChildExpanded(intListGroup);
    }

    public void setOnGroupCollapseListener(ChainableActivity chainableActivity) {
        this.onGroupCollapseListener = chainableActivity;
    }

    public void setOnGroupExpandListener(BaseActivity baseActivity) {
        this.onGroupExpandListener = baseActivity;
    }

    public boolean toggleGroup(int i) {
        return this.selection.toggleItem(i);
    }

    public boolean toggleChildItem(SearchItem intListGroup) {
        return this.selection.toggleChild(intListGroup);
    }

    /** Resizes the expanded states to the group count, adding collapsed entries as needed. */
    public void syncExpandedState() {
        int size = getItems().size();
        if (size == this.itemList.expanded.length) {
            return;
        }
        ArrayList arrayList = new ArrayList();
        int i = 0;
        if (size < this.itemList.expanded.length) {
            while (i < size) {
                arrayList.add(Boolean.valueOf(this.itemList.expanded[i]));
                i++;
            }
            setExpandedStates(arrayList);
            return;
        }
        int i2 = 0;
        while (true) {
            boolean[] expandedStates = this.itemList.expanded;
            if (i2 >= expandedStates.length) {
                break;
            }
            arrayList.add(Boolean.valueOf(expandedStates[i2]));
            i2++;
        }
        for (int length = this.itemList.expanded.length; length < size; length++) {
            arrayList.add(Boolean.FALSE);
        }
        setExpandedStates(arrayList);
    }
}
