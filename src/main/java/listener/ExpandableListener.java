/*
 * Each call names the first flat position and the count of consecutive child rows.
 */
package listener;

/**
 * Told which flat rows appear when a group opens and which go when it closes.
 */
public interface ExpandableListener {
    void onChildrenInserted(int positionStart, int itemCount);

    void onChildrenRemoved(int positionStart, int itemCount);
}
