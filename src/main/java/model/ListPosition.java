/*
 * Immutable value naming one flat row. ExpandableList creates these in getFlatItem and reads
 * groupIndex back in getFlatPosition and getItem.
 */
package model;

/**
 * Where a row of the flat list stands: its group, its index among the group's children, and
 * whether it is the group row or a child row.
 */
public class ListPosition {
    /**
     * The two values that type takes.
     */
    public static final int CHILD = 1;
    public static final int GROUP = 2;

    public final int groupIndex;
    /** -1 for a group row. */
    public final int childIndex;
    public final int type;

    public ListPosition(int type, int groupIndex, int childIndex) {
        this.type = type;
        this.groupIndex = groupIndex;
        this.childIndex = childIndex;
    }
}
