/*
 * Builds its whole layout in code: a title, a column of tag check boxes, an add row and a done
 * button. bind must run before any click, since the listeners read item and callback, and bind
 * also takes a snapshot of the item's tags in savedTags. Clicks change item.getTags() directly,
 * and checkTagsChanged, which the host calls, compares that list with the snapshot to decide
 * whether a save is needed.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.FavItemBase;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom sheet that edits the tags of one favourite: a check box per tag of the sheet, a field
 * that adds a new tag, and a done button. The item's tag list is changed in place; the list saves
 * it when checkTagsChanged reports a change.
 */
public class FavSheetItemTagsEditBottomSheetDialogView extends LinearLayout {

    /** What the favourites list does for the sheet. */
    public interface TagsEditCallback {
        void dismissTagSheet();

        boolean isActionEnabled();

        /** The item no longer carries the tag the list is filtered by. */
        void onItemSelected(FavItemBase item);
    }

    public final LinearLayout tagBoxes;
    public final EditText newTag;
    public FavItemBase item;
    public TagsEditCallback callback;
    /** The item's tags when they were last bound or reported. */
    public List<String> savedTags = new ArrayList<>();

    public FavSheetItemTagsEditBottomSheetDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 16dp by density and rounds; e.g. a density of 2.75 gives 44px.
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText(R.string.fav_tags_edit);
        title.setTextSize(18);
        addView(title);

        tagBoxes = new LinearLayout(context);
        tagBoxes.setOrientation(VERTICAL);
        addView(tagBoxes);

        LinearLayout addRow = new LinearLayout(context);
        newTag = new EditText(context);
        newTag.setHint(R.string.fav_tag_hint);
        newTag.setSingleLine();
        addRow.addView(newTag, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button add = new Button(context);
        add.setText(R.string.fav_tag_add);
        add.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String tag = newTag.getText().toString().trim();
                // Does nothing when the text is empty or before bind has run.
                if (StringUtils.isEmpty(tag) || item == null) return;
                newTag.setText("");
                // A tag the item already has adds nothing. Otherwise the new box starts unchecked,
                // and performClick checks it and runs its listener, which adds the tag to the
                // item.
                if (!item.getTags().contains(tag)) addTagBox(tag).performClick();
            }
        });
        addRow.addView(add);
        addView(addRow);

        Button done = new Button(context);
        done.setText(R.string.fav_done);
        done.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.dismissTagSheet();
            }
        });
        addView(done);
    }

    /** Shows the sheet's tags with those of the item checked. */
    public void bind(List<String> tags, FavItemBase item, TagsEditCallback callback) {
        this.item = item;
        this.callback = callback;
        // A null tag list is replaced so that later code can call contains, remove and add on it.
        if (item.getTags() == null) item.setTags(new ArrayList<String>());
        // A copy, so later edits to the item's list do not change the baseline.
        savedTags = new ArrayList<>(item.getTags());

        // Old boxes are removed so that a sheet reused for another item shows only that item's
        // tags.
        tagBoxes.removeAllViews();
        List<String> all = new ArrayList<>(tags);
        // Sheet tags come first in their own order, then any item tags the sheet lacks; e.g. sheet
        // [A, B] and item [C, A] give boxes A, B, C.
        for (Object tag : item.getTags()) {
            if (!all.contains(tag)) all.add((String) tag);
        }
        for (String tag : all) addTagBox(tag);
    }

    public CheckBox addTagBox(final String tag) {
        final CheckBox box = new CheckBox(getContext());
        box.setText(tag);
        box.setChecked(item.getTags().contains(tag));
        box.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> itemTags = item.getTags();
                // By the time this listener runs the box has already toggled, so when actions are
                // disabled it is reset to the item's current state.
                if (callback != null && !callback.isActionEnabled()) {
                    box.setChecked(itemTags.contains(tag));
                    return;
                }
                // Removing first means a tag is never added twice, and a newly checked tag goes to
                // the end of the list.
                itemTags.remove(tag);
                if (box.isChecked()) itemTags.add(tag);
            }
        });
        tagBoxes.addView(box);
        return box;
    }

    /**
     * True when the item's tags differ from those last reported, which become the new baseline.
     * An item that lost the tag the list is filtered by (selectedTag) is handed to onItemSelected.
     */
    public boolean checkTagsChanged(String selectedTag) {
        // List.equals also compares order, so the same tags in a different order count as a
        // change.
        if (item == null || item.getTags().equals(savedTags)) return false;
        // Copied so that later edits are compared against this state.
        savedTags = new ArrayList<>(item.getTags());
        // With a null selectedTag the callback is never called.
        if (selectedTag != null && !savedTags.contains(selectedTag) && callback != null) {
            callback.onItemSelected(item);
        }
        return true;
    }
}
