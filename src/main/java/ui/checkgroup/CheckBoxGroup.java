/*
 * Keeps an ordered list of check boxes and lays them out in a TableLayout, with maxInRow boxes per
 * row (0 means one row). Each box added through insertCheckBoxes gets the shared checked-change
 * listener, which enforces maxCheckedCount, and a click listener forwarding to the group listener.
 * After every insertion, layoutCheckBoxes moves each box to the row and cell given by its list
 * index. trimRows then drops surplus rows and cells. The tag methods change checked state by
 * matching getTag() with equals, so those changes also pass through the limit check.
 */
package ui.checkgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Lays out check boxes in a table with an optional number of boxes per row
 * and an optional limit on how many may be checked at once.
 */
public class CheckBoxGroup extends LinearLayout {

    public interface CheckChangeListener {

    }

    /**
     * Both callbacks receive this group and the affected box. onLimitExceeded fires after the box
     * has already been set back to unchecked.
     */
    public interface CheckBoxGroupListener {

        public void onCheckBoxClick(ViewGroup group, CheckBox checkBox);

        public void onLimitExceeded(ViewGroup group, CheckBox checkBox);
    }

    /**
     * -1 disables the limit. Other negative values make every new check exceed it.
     */
    public int maxCheckedCount = -1;

    /**
     * The default 0 puts every box in a single row.
     */
    public int maxInRow;
    public List<CheckBox> checkBoxes;
    public TableLayout tableLayout;
    public CheckBoxGroupListener listener;
    public static final AtomicInteger nextId = new AtomicInteger(1);

    public CheckBoxGroup(Context context) {
        super(context);
        this.init(null);
    }

    /**
     * Must run before any other method, because checkBoxes and tableLayout are created here and
     * every later method dereferences them.
     */
    public final void init(AttributeSet attrs) {

        // check box list initialisation
        checkBoxes = new ArrayList<>();

        // table creation
        tableLayout = createTableLayout();
        addView(tableLayout);

        if (attrs != null) {
            parseAttributes(attrs);
        }

    }


    public final void parseAttributes(AttributeSet attrs) {

    }


    /**
     * One instance is shared by every box in the group.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (maxCheckedCount == -1) {
                return;
            }
            // Runs after the state has changed, so the count includes the box just checked. With a
            // limit of 2 and two boxes checked, checking a third gives 3 > 2 and it is unchecked.
            // That re-entry arrives with isChecked false and does nothing. Unchecking never
            // triggers the limit.
            if (getCheckedCount() > maxCheckedCount && isChecked) {
                compoundButton.setChecked(false);
                if (listener != null) {
                    listener.onLimitExceeded(CheckBoxGroup.this, (CheckBox) compoundButton);
                }

            }
        }
    };

    public final void attachListeners(final CheckBox checkBox) {
        // A CompoundButton holds one such listener, so any listener the box already had is
        // replaced.
        checkBox.setOnCheckedChangeListener(checkedChangeListener);
        checkBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCheckBoxClick(CheckBoxGroup.this, (CheckBox) view);
                }
            }
        });
    }

    public final void removeFromGroup(CheckBox checkBox, ViewGroup viewGroup) {
        // Tolerates a null parent, so callers can pass getParent() of a box that is not yet
        // attached anywhere.
        if (checkBox == null || viewGroup == null) {
            return;
        }
        viewGroup.removeView(checkBox);
    }

    public int getCheckboxCount() {
        return checkBoxes.size();
    }

    public List<CheckBox> getCheckedBox() {
        List<CheckBox> returnList = new ArrayList<>();
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                returnList.add(checkBox);
            }
        }
        return returnList;
    }

    /**
     * Recomputed from the list on every call; no running count is stored.
     */
    public int getCheckedCount() {
        int checkedCount = 0;
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                checkedCount++;
            }
        }
        return checkedCount;
    }

    public int getMaxCheckedCount() {
        return maxCheckedCount;
    }

    public void setMaxCheckedCount(int maxCheckedCount) {
        this.maxCheckedCount = maxCheckedCount;
    }

    public int getMaxInRow() {
        return maxInRow;
    }

    public void setMaxInRow(int maxInRow) {
        this.maxInRow = maxInRow;
    }

    public TableLayout createTableLayout() {
        TableLayout tableLayout = new TableLayout(getContext());
        tableLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        tableLayout.setStretchAllColumns(true);
        return tableLayout;
    }

    public TableRow createTableRow() {
        TableRow tableRow = new TableRow(getContext());
        tableRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tableRow;
    }

    /**
     * For each tag, every unchecked box whose tag equals it is checked, and boxes without a tag
     * are skipped. When a limit is set, later matches can be reverted by the listener, which then
     * reports onLimitExceeded.
     */
    public void checkByTags(Object... tags) {
        if (tags == null) {
            return;
        }
        for (Object tag : tags) {
            for (CheckBox checkBox : checkBoxes) {

                if (checkBox.isChecked()) {
                    continue;
                }
                if (checkBox.getTag() == null) {
                    continue;
                }
                if (!checkBox.getTag().equals(tag)) {
                    continue;
                }
                checkBox.setChecked(true);
            }
        }
    }

    /**
     * Mirror of checkByTags: only currently checked boxes with an equal tag are unchecked.
     */
    public void uncheckByTags(Object... tags) {
        if (tags == null) {
            return;
        }
        for (Object tag : tags) {
            for (CheckBox checkBox : checkBoxes) {

                if (!checkBox.isChecked()) {
                    continue;
                }
                if (checkBox.getTag() == null) {
                    continue;
                }
                if (!checkBox.getTag().equals(tag)) {
                    continue;
                }
                checkBox.setChecked(false);
            }
        }
    }

    public void checkOnlyTags(Object... tags) {
        // Clearing first means even a null tags array leaves every box unchecked.
        uncheckAll();
        if (tags == null) {
            return;
        }
        for (Object tag : tags) {
            for (CheckBox checkBox : checkBoxes) {

                if (checkBox.isChecked()) {
                    continue;
                }
                if (checkBox.getTag() == null) {
                    continue;
                }
                if (!checkBox.getTag().equals(tag)) {
                    continue;
                }
                checkBox.setChecked(true);
            }
        }
    }

    public void uncheckAll() {
        for (CheckBox checkBox : checkBoxes) {
            if (checkBox.isChecked()) {
                checkBox.setChecked(false);
            }
        }
    }

    public void setOnCheckedChangeListener(CheckChangeListener changeListener) {
    }

    /**
     * This is an overload taking a group listener, not View's setOnClickListener. The stored
     * listener receives both box clicks and limit events.
     */
    public void setOnClickListener(CheckBoxGroupListener listener) {
        this.listener = listener;
    }

    /**
     * The list order decides placement. Row is i / maxInRow and cell is i % maxInRow; with
     * maxInRow 3, box 7 goes to row 2, cell 1. Indices rise one at a time, so at most one missing
     * row is appended per box.
     */
    public final void layoutCheckBoxes() {
        for (int i = 0, size = checkBoxes.size(); i < size; i++) {
            CheckBox checkBox = checkBoxes.get(i);
            int rowIndex = maxInRow != 0 ? i / maxInRow : 0;
            int cellIndex = maxInRow != 0 ? i % maxInRow : i;

            TableRow tableRow;
            if (tableLayout.getChildCount() <= rowIndex) {
                tableRow = addRow();
            } else {
                tableRow = (TableRow) tableLayout.getChildAt(rowIndex);
            }

            // A cell holding a different view is emptied and the box is moved in. The box is first
            // detached from its current parent, because a view added to a second parent makes
            // addView throw.
            if (tableRow.getChildCount() > cellIndex) {
                CheckBox old = (CheckBox) tableRow.getChildAt(cellIndex);
                if (old != checkBox) {
                    removeFromGroup(old, tableRow);
                    removeFromGroup(checkBox, (ViewGroup) checkBox.getParent());
                    tableRow.addView(checkBox, cellIndex);
                }
            } else {
                removeFromGroup(checkBox, (ViewGroup) checkBox.getParent());
                tableRow.addView(checkBox, cellIndex);
            }

        }

        // Removes rows and cells left from an earlier layout, for example after maxInRow grew or
        // boxes were removed from the list.
        trimRows();
    }

    public final TableRow addRow() {
        TableRow tableRow = createTableRow();
        tableLayout.addView(tableRow);
        return tableRow;
    }

    public void addCheckBoxes(CheckBox... checkBox) {
        // -1 means append after the last box.
        insertCheckBoxes(-1, checkBox);
    }


    /**
     * Valid indices run from -1 to the current size inclusive. Boxes are inserted consecutively in
     * argument order; inserting x, y at 1 into [a, b] gives [a, x, y, b].
     */
    public void insertCheckBoxes(int index, CheckBox... checkBox) {
        if (index < -1 || index > checkBoxes.size()) {
            throw new IllegalArgumentException("index must be between -1 to getCheckBoxCount() [" + getCheckboxCount() + "]: " + index);
        }
        if (checkBox == null) {
            return;
        }
        if (index == -1) {
            index = checkBoxes.size();
        }

        for (CheckBox check : checkBox) {
            attachListeners(check);

            checkBoxes.add(index, check);
            index++;
        }

        // A layout failure is printed and swallowed, so the boxes stay in the list even if placing
        // them failed.
        try {
            layoutCheckBoxes();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Removes rows and cells that no longer hold a check box of this group.
    public final void trimRows() {
        // Example: 7 boxes with maxInRow 3 need (7 - 1) / 3 + 1 = 3 rows. An empty list needs 0
        // rows, and maxInRow 0 needs 1.
        int myRows = checkBoxes.size() == 0 ? 0 : maxInRow == 0 ? 1 : (checkBoxes.size() - 1) / maxInRow + 1;
        int otherRows = tableLayout.getChildCount();

        if (otherRows > myRows) {
            tableLayout.removeViews(myRows, otherRows - myRows);
        }

        otherRows = tableLayout.getChildCount();
        // With an empty list and maxInRow 0 this is 0. The loop below then never runs, because all
        // rows were just removed, so the modulo by zero is never reached.
        int numInRow = maxInRow == 0 ? checkBoxes.size() : maxInRow;

        for (int i = 0; i < otherRows; i++) {
            TableRow row = (TableRow) tableLayout.getChildAt(i);
            int myCells;
            int otherCells = row.getChildCount();

            if (i == otherRows - 1) {
                // Only the last row may be partly full. With 7 boxes and 3 per row it keeps (7 -
                // 1) % 3 + 1 = 1 cell.
                myCells = (checkBoxes.size() - 1) % numInRow + 1;
            } else {
                myCells = numInRow;
            }

            if (otherCells > myCells) {
                row.removeViews(myCells, otherCells - myCells);
            }
        }
    }
}
