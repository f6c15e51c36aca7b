/*
 * A group's row count depends only on items. The data and children fields are set only by the
 * three-argument constructor. expanded is a nullable Boolean stored by setExpanded, while
 * ExpandableList keeps its own separate flags.
 */
package model;

import java.util.List;

/**
 * A group of an expandable list: a heading row with its child rows.
 */
public class SearchItem {
    public final List<?> items;
    public Boolean expanded;
    /** What the group row shows (a search option); the entries its child rows show. */
    public Object data;
    public List children;

    public SearchItem(List<?> items) {
        this.items = items;
    }

    public SearchItem(List<?> items, Object data, List children) {
        this.items = items;
        this.data = data;
        this.children = children;
    }

    public Object getData() {
        return data;
    }

    public List getChildren() {
        return children;
    }

    public List<?> getItems() {
        return items;
    }

    public int getItemCount() {
        // A null items list counts as zero children.
        return items == null ? 0 : items.size();
    }

    public void setExpanded(Boolean expanded) {
        this.expanded = expanded;
    }
}
