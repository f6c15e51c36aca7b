/*
 * Owns the toggling of per-group expanded flags stored in an ExpandableList. Each change writes
 * the flag first and then reports the affected child rows to the listener, so the listener already
 * sees the new state. The reported range starts one past the group's flat position and spans the
 * group's item count.
 */
package app.expand.adapter;

import listener.ExpandableListener;
import model.ExpandableList;
import model.ListPosition;
import model.SearchItem;

public class ExpandableSelection {
    public ExpandableList items;
    public ExpandableListener listener;

    public ExpandableSelection(ExpandableList items, ExpandableListener listener) {
        this.items = items;
        this.listener = listener;
    }

    public final void collapseGroup(ListPosition flatItem) {
        ExpandableList list = this.items;
        // The flag is cleared before the callback, so the listener reads the collapsed state.
        list.expanded[flatItem.groupIndex] = false;
        ExpandableListener listener = this.listener;
        if (listener != null) {
            listener.onChildrenRemoved(list.getFlatPosition(flatItem) + 1, this.items.list.get(flatItem.groupIndex).getItemCount());
        }
    }

    public final void expandGroup(ListPosition flatItem) {
        ExpandableList list = this.items;
        list.expanded[flatItem.groupIndex] = true;
        ExpandableListener listener = this.listener;
        if (listener != null) {
            // For example, a group row at flat 2 with 4 children reports rows 3 to 6 as inserted.
            listener.onChildrenInserted(list.getFlatPosition(flatItem) + 1, this.items.list.get(flatItem.groupIndex).getItemCount());
        }
    }

    public boolean isGroupExpanded(int flatPosition) {
        // A child row reports its group's flag, because only groups hold state.
        ListPosition flatItem = this.items.getFlatItem(flatPosition);
        return this.items.expanded[flatItem.groupIndex];
    }

    public boolean isChildExpanded(SearchItem item) {
        // An item that is not in the group list gives index -1, and the array access throws.
        return this.items.expanded[this.items.list.indexOf(item)];
    }

    /** Toggles the group at the flat position and returns whether it was expanded before. */
    public boolean toggleItem(int flatPosition) {
        ListPosition flatItem = this.items.getFlatItem(flatPosition);
        boolean isGroupExpanded = this.items.expanded[flatItem.groupIndex];
        if (isGroupExpanded) {
            collapseGroup(flatItem);
        } else {
            expandGroup(flatItem);
        }
        return isGroupExpanded;
    }

    /** Toggles the given group and returns whether it was expanded before. */
    public boolean toggleChild(SearchItem item) {
        ExpandableList list = this.items;
        ListPosition flatItem = list.getFlatItem(list.indexOf(item));
        boolean isExpanded = this.items.expanded[flatItem.groupIndex];
        if (isExpanded) {
            collapseGroup(flatItem);
        } else {
            expandGroup(flatItem);
        }
        return isExpanded;
    }
}
