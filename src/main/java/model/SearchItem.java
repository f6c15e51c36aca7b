package model;

import java.util.List;

/**
 * A group of an expandable list: a heading row with its child rows.
 */
public class SearchItem {
    public final List<?> items;
    public Boolean expanded;

    public SearchItem(List<?> items) {
        this.items = items;
    }

    public List<?> getItems() {
        return items;
    }

    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }
}
