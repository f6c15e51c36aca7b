/*
 * Maps BaseActivity's past-tense group callbacks onto onGroupExpand and onGroupCollapse, so
 * implementers write only those two and receive the same group and flat position.
 */
package callback;

import listener.BaseActivity;
import model.SearchItem;

/**
 * Told when a group of the search options opens or closes.
 */
public interface GroupListener extends BaseActivity {
    void onGroupExpand(SearchItem group, int flatPosition);

    void onGroupCollapse(SearchItem group, int flatPosition);

    @Override
    default void onGroupExpanded(SearchItem group, int flatPosition) {
        onGroupExpand(group, flatPosition);
    }

    @Override
    default void onGroupCollapsed(SearchItem group, int flatPosition) {
        onGroupCollapse(group, flatPosition);
    }
}
