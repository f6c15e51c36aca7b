/*
 * Shows search sub-options in a grid, keeping only the children that belong to the choice made on
 * their parent option. The constructor turns the choices JSON into a map from group name to a set
 * of choice strings. It also installs a filter that accepts every item type. getDetails uses that
 * map to pick a group when the parent has no selection, then returns the children whose groupId
 * matches. The layout overrides size the grid cells by option keyword, and Handle answers the
 * callbacks with fixed unit labels and values that do nothing.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.zennotia.mobile.data.ItemSearchOption2;
import com.zennotia.mobile.data.ItemSearchOptionDetail2;

import filter.ItemFilter;
import com.zennotia.mobile.ui.SearchHistoryView2.HistoryListener;
import model.SearchItem;
import com.google.gson.reflect.TypeToken;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Adapter that shows child options whose 'groupId' matches the choice of their parent option.
 */
public class SrchOptChildAlterAdapter extends SrchAdapter {

    public Map<String, Set<String>> choicesByGroup;

    public SrchOptChildAlterAdapter(List<? extends SearchItem> data, Handle handle, String choices) {
        super(data, handle, choices);
        // The choices string is read as a JSON object whose values are string sets, for example
        // {"region":["a","b"]}. The result can be null, which getFirstChoice checks for.
        choicesByGroup = new com.google.gson.Gson().fromJson(
                choices,
                new TypeToken<Map<String, Set<String>>>() {}.getType());
        // override filter to accept all
        setItemFilter(new AcceptAllFilter());
    }

    @Override
    public String[] parseCustomVal(String sVal) {
        // Turns tilde range input into a split array. "10~20" becomes "10,20" and then
        // ["10","20"]. "~20" becomes ",20" and then ["","20"]. "10~" becomes "10," and then
        // ["10",""]. Input with no tilde, such as "5", gives ["5"].
        String fVal = sVal.trim();
        // basic check to allow AB syntax "A~B", "USERINPUT~", "~USERINPUT"
        if (fVal.matches("^.+?~.+$")) {
            fVal = fVal.replace("~", ",");
        }
        else if (fVal.matches("^~.+")) {
            fVal = String.format(",%s", fVal.replace("~", ""));
        }
        else if (fVal.matches(".+?~$")) {
            fVal = String.format("%s,", fVal.replace("~", ""));
        }

        if (fVal.matches("^~.+")) {
            return new String[]{"", fVal.replaceAll("~", "")};
        } else if (fVal.matches(".+?~$")) {
            return new String[]{fVal.replaceAll("~", ""), ""};
        }
        // The -1 limit keeps trailing empty strings, so "10," still yields two elements.
        return fVal.split(",", -1);
    }

    public String getFirstChoice(String group) {
        if (choicesByGroup == null) {
            return null;
        }
        Set<String> choices = choicesByGroup.get(group);
        if (choices == null || choices.isEmpty()) {
            return null;
        }
        // pick first choice
        return choices.iterator().next();
    }

    @Override
    public List<ItemSearchOptionDetail2> getDetails(SearchItem item) {
        SearchItem hold = getAltHolder(item);

        ItemSearchOption2 button = (ItemSearchOption2) item.getData();
        // top-level option name for which clicked button is showing children
        String topKey = button.getKeyName();

        // figure out the group of selected parent
        // which allows us to show appropriate variations
        String which = button.getParentOption();
        // An option with no parent shows every child of the holder, copied into a new list.
        if (StringUtils.isEmpty(which)) {
            return new ArrayList<ItemSearchOptionDetail2>(hold.getChildren());
        }

        // get selected one
        String selectedChoice = getSelectedChoice(which);
        if (StringUtils.isEmpty(selectedChoice)) {
            // but if not selected, then we pick the first one from the choices of 'which'
            selectedChoice = getFirstChoice(which);
            if (StringUtils.isEmpty(selectedChoice)) {
                return new ArrayList<>();
            }
        }

        // filter to show children
        List<ItemSearchOptionDetail2> children = new ArrayList<>();
        for (ItemSearchOptionDetail2 each : (List<ItemSearchOptionDetail2>) hold.getChildren()) {
            String groupId = each.getGroupId();
            // Only an exact, case-sensitive match between groupId and the chosen value keeps a
            // child. Children with a null groupId are always dropped.
            if (groupId != null && groupId.equals(selectedChoice)) {
                children.add(each);
            }
        }

        return children;
    }

    @Override
    public OptionHolder onCreateGroupViewHolder(ViewGroup parent, int layout) {
        OptionHolder holder = super.onCreateGroupViewHolder(parent, layout);
        holder.arrowView.setVisibility(View.GONE);
        ((LinearLayout.LayoutParams) holder.clearView.getLayoutParams()).rightMargin = 0;
        return holder;
    }

    @Override
    public int maxInRowFor(String keyword) {
        String[] fourInRow = new String[]{"city", "zipcode", "usecode", "typecode"};
        // binarySearch needs a sorted array, so each list is sorted before it is searched.
        Arrays.sort(fourInRow);
        if (Arrays.binarySearch(fourInRow, keyword) >= 0) {
            return 4;
        }

        String[] threeInRow = new String[]{"directon"};
        Arrays.sort(threeInRow);
        if (Arrays.binarySearch(threeInRow, keyword) >= 0) {
            return 3;
        }

        return 1;
    }

    @Override
    public TableRow.LayoutParams createCellLayoutParams(Context ctx, int i, int maxInRow, int numRows) {
        int vWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (maxInRow == 3) {
            // e.g.: directon
            vWidth = dp(ctx, 104);
        } else if (maxInRow == 4) {
            // e.g.: city
            vWidth = dp(ctx, 79);
        }
        TableRow.LayoutParams vlp = new TableRow.LayoutParams(vWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.leftMargin = vlp.rightMargin = dp(ctx, 2);

        // The integer division already floors the value. For example, with maxInRow 4 and numRows
        // 3, cell 9 is in row 2, which is the last row, so it gets no bottom margin.
        boolean inLastRow = Math.floor(i / maxInRow) == numRows - 1;
        if (!inLastRow) {
            // bottom margin
            vlp.bottomMargin = dp(ctx, maxInRow == 1 ? 16 : 4);
        }

        int which_column = i % maxInRow;
        // Edge cells lose their outer margin, so a row lines up with its container. When maxInRow
        // is 1, column 0 is also the last column. The first branch wins, so only the left margin
        // is cleared and the 2dp right margin stays.
        if (which_column == 0) {
            vlp.leftMargin = 0;
        } else if (which_column == maxInRow - 1) {
            vlp.rightMargin = 0;
        }

        return vlp;
    }

    @Override
    public LinearLayout.LayoutParams bottomSpacingParams(Context ctx) {
        LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        vlp.bottomMargin = dp(ctx, 16);
        return vlp;
    }

    public static class Handle implements SearchCallback {

        /**
         * Unit suffix strings keyed by field name, returned by getCurrentAlts.
         */
        public Map<String, String> unitLabels = new HashMap<String, String>() {{
            put("price", "萬");
            put("floor", "樓");
            put("age", "年");
            put("size", "坪");
            put("room", "房");
        }};

        @Override
        public Map<String, String> getCurrentAlts() {
            return unitLabels;
        }

        @Override
        public AtomicInteger getCounter() {
            // Each call returns a new counter starting at zero, so no count carries over between
            // calls.
            return new AtomicInteger();
        }

        @Override
        public int getMaxItems() {
            return -1;
        }

        @Override
        public HistoryListener getHistoryListener() {
            return null;
        }

        @Override
        public boolean isHistoryEnabled() {
            return false;
        }

        @Override
        public void notifyChanged() {

        }

        @Override
        public void setCityValue(String val) {

        }
    }

    /**
     * Replaces the base adapter's filter so that no item type is excluded.
     */
    public class AcceptAllFilter implements ItemFilter {

        @Override
        public boolean accepts(int itemType) {
            return true;
        }
    }
}
