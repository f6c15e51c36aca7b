/*
 * Checks the two range fields when the range dialog's positive button is pressed, then records the
 * range and refreshes the owning activity's labels. It reads both EditTexts through the host's
 * SingleChoiceListener. On empty or invalid input it shows a warning dialog and returns, leaving
 * the range dialog open. Otherwise it updates the host key's existing ItemSearchOptonInputRange,
 * or creates one and appends it to inputRanges. Only an accepted range dismisses the host dialog.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.view.View;

import app.util.AndroidUtils;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchOptonInputRange;
import com.zennotia.mobile.mgr.ItemSearchHistoryStore;

public class RangeConfirmListener implements View.OnClickListener{
    private RangeDialogShowListener host;

    public RangeConfirmListener (RangeDialogShowListener host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Both strings come from the inputs that SingleChoiceListener builds for this dialog, so
        // this listener only works after that listener has created the range dialog.
        String begin = host.listener.startInput.getText().toString();
        String end = host.listener.endInput.getText().toString();
        ItemSearchHistoryStore isHistoryStore = new ItemSearchHistoryStore();

        //start and end are both empty
        if (begin.isEmpty() && end.isEmpty()) {
            new AlertDialog.Builder(AndroidUtils.createThemedContext(host.owner))
                    .setView(null)
                    .setMessage(host.owner.getResources().getString(R.string.err_both_empty))
                    .setNegativeButton(R.string.ok, new EmptyRangeDismissListener(this))
                    .show();
            return;
        }

        //not validate (loss begin or end, or begin > end)
        if (!isHistoryStore.isRangeValid(begin, end)) {
            new AlertDialog.Builder(AndroidUtils.createThemedContext(host.owner))
                    .setView(null)
                    .setMessage(host.owner.getResources().getString(R.string.err_range_invalid))
                    .setNegativeButton(R.string.ok, new InvalidRangeDismissListener(this))
                    .show();
            return;
        }

        ItemSearchOptonInputRange updateRange = null;

        if (begin.isEmpty() && end.isEmpty()) {
            host.owner.rangeManager.removeInputRange(host.key);
            //to option
            host.owner.refreshOptionLabel(updateRange, host.which);

        } else {
            // Reusing the range already stored for the key keeps a single entry per key. A key
            // without one gets a new entry appended to inputRanges.
            if (host.owner.rangeManager.hasInputRange(host.key)) {
                updateRange = host.owner.rangeManager.findInputRange(host.key);
                if (updateRange != null) {
                    updateRange.setStartValue(begin);
                    updateRange.setEndValue(end);
                    updateRange.generateValue();
                    updateRange.generateDesc();
                }
            } else {
                updateRange = new ItemSearchOptonInputRange(host.key);
                updateRange.setStartValue(begin);
                updateRange.setEndValue(end);
                updateRange.generateValue();
                updateRange.generateDesc();
                host.owner.inputRanges.add(updateRange);
            }
            //to option
            host.owner.selectedIndexes.get(host.owner.pendingIndex).set(0, host.which);
            host.owner.refreshOptionLabel(updateRange, host.which);
            host.owner.refreshSelectionLabels();
        }
        host.dialog.dismiss();
    }
}
