/*
 * Handles the OK tap of the numeric range dialog. It reads the min and max text from the
 * OptionChoiceListener reached through RangeDialogShowListener. If both fields are empty, or
 * ItemSearchHistoryStore judges the pair invalid, it shows an alert. Otherwise it updates or
 * creates the ItemSearchOptonInputRange for the dialog's key, marks the dialog's row as the
 * pending option's choice and refreshes the labels. The range dialog is dismissed only on that
 * success path, so after an error alert it stays open for correction.
 */
package com.zennotia.mobile.activity;

import android.app.AlertDialog;
import android.view.View;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.ItemSearchOptonInputRange;
import com.zennotia.mobile.mgr.ItemSearchHistoryStore;

import app.util.AndroidUtils;

/**
 * 執行情況：當此輸入區間對話框成功點入確認後，會發成何種效果
 */
public class RangeConfirmClickListener implements View.OnClickListener {

    /**
     * Supplies the range dialog, its option key, the tapped row index and the OptionChoiceListener
     * that holds the edit fields.
     */
    public final RangeDialogShowListener dialogListener;

    public RangeConfirmClickListener(RangeDialogShowListener dialogListener) {
        this.dialogListener = dialogListener;
    }

    @Override
    public void onClick(View view) {
        // The bounds come from the edit fields of the range dialog most recently opened by the
        // OptionChoiceListener.
        final SellSearchActivity2 activity = dialogListener.optionListener.getOuterActivity();
        final String sv = SellSearchActivity2.OptionChoiceListener.getMinEdit(dialogListener.optionListener)
                .getText().toString();
        final String ev = SellSearchActivity2.OptionChoiceListener.getMaxEdit(dialogListener.optionListener)
                .getText().toString();
        ItemSearchHistoryStore store = new ItemSearchHistoryStore();
        // Both fields empty shows an error alert and returns without dismissing, so the user can
        // type again.
        if (sv.isEmpty() && ev.isEmpty()) {
            new AlertDialog.Builder(AndroidUtils.createThemedContext(activity)).setView(null)
                    .setMessage(activity.getResources().getString(R.string.sell_search_err_range_empty))
                    .setNegativeButton(R.string.caption_ok,
                            new EmptyRangeDismissListener(this)).show();
        } else {
            // An invalid pair shows its own alert and returns early, again leaving the range
            // dialog open.
            if (!store.isRangeValid(sv, ev)) {
                new AlertDialog.Builder(AndroidUtils.createThemedContext(activity)).setView(null)
                        .setMessage(activity.getResources().getString(R.string.sell_search_err_range_invalid))
                        .setNegativeButton(R.string.caption_ok,
                                new InvalidRangeDismissListener(this)).show();
                return;
            }
            ItemSearchOptonInputRange range;
            if (sv.isEmpty() && ev.isEmpty()) {
                activity.rangeManager.removeInputRange(dialogListener.key);
                SellSearchActivity2.setOptionLabelFor(activity, null, dialogListener.index);
            } else {
                // An existing range is updated in place. A new one is appended to inputRanges,
                // which buildSelectedCondition and the saved condition both read.
                if (activity.rangeManager.hasInputRange(dialogListener.key)) {
                    range = activity.rangeManager.findInputRange(dialogListener.key);
                    if (range != null) {
                        range.setStartValue(sv);
                        range.setEndValue(ev);
                        range.generateValue();
                        range.generateDesc();
                    }
                } else {
                    range = new ItemSearchOptonInputRange(dialogListener.key);
                    range.setStartValue(sv);
                    range.setEndValue(ev);
                    range.generateValue();
                    range.generateDesc();
                    activity.inputRanges.add(range);
                }

                // The tapped row becomes element 0 of the pending option's list, which is what the
                // single-choice dialog shows as checked.
                activity.selectedIndexes.get(activity.pendingIndex).set(0, dialogListener.index);
                SellSearchActivity2.setOptionLabelFor(activity, range, dialogListener.index);
                activity.refreshSelectionLabels();
            }
            // Dismissal happens only after the range and labels are stored.
            dialogListener.dialog.dismiss();
        }
    }

}
