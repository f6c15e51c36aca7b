/*
 * Lays radio buttons out in TableRows and keeps at most one checked by hand, because the buttons
 * share no RadioGroup. Each button's click calls select, which unchecks every other tracked button
 * and then notifies the listener. check finds buttons by their Integer tag. Each addButtons call
 * starts a new row, so rows fill up only within a single call.
 */
package ui.checkgroup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Radio buttons laid out in a table, maxInRow to a row (0 puts them all in one row), of which one
 * at a time is checked; check(key) checks the button tagged with key. The listener hears of each
 * button checked.
 */
public class RadioGroupTable extends TableLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ViewGroup group, RadioButton button);
    }

    public int maxInRow;
    public List<RadioButton> buttons = new ArrayList<>();
    public OnCheckedChangeListener listener;

    public RadioGroupTable(Context context) {
        super(context);
    }

    public void setMaxInRow(int maxInRow) {
        this.maxInRow = maxInRow;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void addButtons(RadioButton... added) {
        TableRow row = null;
        for (RadioButton button : added) {
            // A new row starts at the first button of each call and whenever the current row holds
            // maxInRow buttons; with maxInRow 0 the second test never holds. Example: maxInRow 2
            // and five buttons give rows of 2, 2 and 1.
            if (row == null || (maxInRow > 0 && row.getChildCount() == maxInRow)) {
                row = new TableRow(getContext());
                addView(row);
            }
            row.addView(button);
            buttons.add(button);
            // Replaces any click listener already set on the button.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    select((RadioButton) view);
                }
            });
        }
    }

    public void check(int key) {
        for (RadioButton button : buttons) {
            // The key is boxed, so equals matches only an Integer tag; a String tag "3" never
            // matches 3. If several buttons share the key, each is selected in turn, the last ends
            // up checked, and the listener hears of every one.
            if (Integer.valueOf(key).equals(button.getTag())) {
                select(button);
            }
        }
    }

    public void select(RadioButton checked) {
        for (RadioButton button : buttons) {
            // Compares by identity. A button not in the list unchecks all tracked buttons and is
            // still passed to the listener.
            button.setChecked(button == checked);
        }
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }
}
