/*
 * A single test on an integer item type; true keeps items of that type.
 */
package filter;

/**
 * Decides which item types a list shows.
 */
public interface ItemFilter {
    boolean accepts(int itemType);
}
