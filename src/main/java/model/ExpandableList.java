/*
 * Maps between group indexes and flat row positions. expanded holds one flag per group, and
 * rowCount gives a group's own row plus its children when expanded. getItemCount, getFlatItem and
 * getFlatPosition all walk the groups from the start summing rowCount, so each costs time linear
 * in the group count. expanded is sized once here and indexed by group, so the list must not grow
 * after construction.
 */
package model;

import java.util.List;

/**
 * The groups of an expandable list with their expanded states, seen as one flat list of group
 * rows each followed, when expanded, by its child rows.
 */
public class ExpandableList {
    public List<? extends SearchItem> list;
    public boolean[] expanded;

    public ExpandableList(List<? extends SearchItem> list) {
        this.list = list;
        this.expanded = new boolean[list.size()];
    }

    public int rowCount(int groupIndex) {
        return 1 + (expanded[groupIndex] ? list.get(groupIndex).getItemCount() : 0);
    }

    public int getItemCount() {
        int count = 0;
        for (int i = 0; i < list.size(); i++) {
            count += rowCount(i);
        }
        return count;
    }

    public ListPosition getFlatItem(int flatPosition) {
        // Example: groups of 3 and 2 children with the first expanded. Position 0 is group 0,
        // positions 1 to 3 are its children 0 to 2, position 4 is group 1, and position 5 throws.
        int left = flatPosition;
        for (int i = 0; i < list.size(); i++) {
            if (left == 0) {
                return new ListPosition(ListPosition.GROUP, i, -1);
            }
            left--;
            if (expanded[i]) {
                int children = list.get(i).getItemCount();
                if (left < children) {
                    return new ListPosition(ListPosition.CHILD, i, left);
                }
                left -= children;
            }
        }
        throw new IndexOutOfBoundsException("no row at flat position " + flatPosition);
    }

    /** The flat position of the group row of the given position's group. */
    public int getFlatPosition(ListPosition position) {
        // Counts only the rows before the group, so for a child position this gives its group's
        // row, not the child's own row.
        int flat = 0;
        for (int i = 0; i < position.groupIndex; i++) {
            flat += rowCount(i);
        }
        return flat;
    }

    public SearchItem getItem(ListPosition position) {
        return list.get(position.groupIndex);
    }

    /** The flat position of the group's row. */
    public int indexOf(SearchItem group) {
        // A group not in the list gives index -1, so the loop runs zero times and the result is 0.
        return getFlatPosition(new ListPosition(ListPosition.GROUP, list.indexOf(group), -1));
    }
}
