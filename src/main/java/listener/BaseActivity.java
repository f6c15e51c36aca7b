/*
 * Callback pair an expandable-list adapter calls after a group opens or closes, passing the group
 * and its row's flat position.
 */
package listener;

import model.SearchItem;

/**
 * Told when a group of an expandable list has opened or closed, with the group's flat position.
 */
public interface BaseActivity {
    void onGroupExpanded(SearchItem group, int flatPosition);

    void onGroupCollapsed(SearchItem group, int flatPosition);
}
