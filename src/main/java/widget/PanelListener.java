/*
 * All three callbacks default to doing nothing, so an implementation overrides only those it
 * needs.
 */
package widget;

/**
 * Told when an {@link ExpandablePanel} is toggled and when it has finished opening or closing.
 */
public interface PanelListener {
    default void onToggle() {
    }

    default void onExpanded() {
    }

    default void onCollapsed() {
    }
}
