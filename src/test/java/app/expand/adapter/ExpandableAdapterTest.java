/*
 * Drives ExpandableAdapter through a minimal subclass whose bind methods do nothing and whose
 * holders wrap bare views. It checks the item count and view types as groups open and close, and
 * the order of the expand and collapse callbacks. Two groups with three and two children start
 * collapsed, so only their two group rows count.
 */
package app.expand.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listener.BaseActivity;
import model.SearchItem;
import viewholder.ChildViewHolder;
import viewholder.GroupViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpandableAdapterTest {

    /**
     * Only counts, view types and callbacks are tested, so no view content is bound.
     */
    static class Adapter extends ExpandableAdapter<GroupViewHolder, ChildViewHolder> {
        Adapter(List<? extends SearchItem> groups) {
            super(groups);
        }

        @Override
        public void onBindChildViewHolder(ChildViewHolder vh, int i, SearchItem group, int child) {
        }

        @Override
        public void onBindGroupViewHolder(GroupViewHolder gvh, int i, SearchItem group) {
        }

        @Override
        public ChildViewHolder onCreateChildViewHolder(ViewGroup parent, int type) {
            return new ChildViewHolder(new View(parent.getContext()));
        }

        @Override
        public GroupViewHolder onCreateGroupViewHolder(ViewGroup parent, int type) {
            return new GroupViewHolder(new View(parent.getContext()));
        }
    }

    @Test
    public void clickingAGroupShowsAndHidesItsChildren() {
        SearchItem city = new SearchItem(Arrays.asList("a", "b", "c"));
        SearchItem price = new SearchItem(Arrays.asList("low", "high"));
        Adapter adapter = new Adapter(Arrays.asList(city, price));
        final List<String> told = new ArrayList<>();
        adapter.setOnGroupExpandListener(new BaseActivity() {
            @Override
            public void onGroupExpanded(SearchItem group, int flatPosition) {
                told.add("open " + group.getItemCount() + "@" + flatPosition);
            }

            @Override
            public void onGroupCollapsed(SearchItem group, int flatPosition) {
                told.add("close " + group.getItemCount() + "@" + flatPosition);
            }
        });
        assertEquals(2, adapter.getItemCount());

        // Returns false because city was collapsed before the click; the count becomes 2 group
        // rows plus 3 children, 5.
        assertFalse(adapter.onGroupClick(0));
        assertEquals(5, adapter.getItemCount());
        // Flat 3 is city's third child, type 1 (ListPosition.CHILD), and flat 4 is price's row,
        // type 2 (ListPosition.GROUP).
        assertEquals(1, adapter.getItemViewType(3));
        assertEquals(2, adapter.getItemViewType(4));
        // the second group's row now stands after the first group's three children
        assertFalse(adapter.onGroupClick(4));
        // 2 group rows plus 3 and 2 children gives 7 rows with both groups open.
        assertEquals(7, adapter.getItemCount());
        assertTrue(adapter.isChildExpanded(price));

        // collapseChild reports through the same listener, with city's row still at flat 0;
        // removing its 3 children leaves 4 rows.
        adapter.collapseChild(city);
        assertEquals(4, adapter.getItemCount());
        // Each entry holds the group's child count and its row's flat position, in call order.
        assertEquals("[open 3@0, open 2@4, close 3@0]", told.toString());
    }
}
