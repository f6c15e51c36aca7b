/*
 * GroupViewHolder calls this with its adapter position when its row is clicked.
 */
package listener;

/**
 * Told of a click on the group row at a flat position; returns whether the group was expanded.
 */
public interface ChainableActivity {
    boolean onGroupClick(int flatPosition);
}
