/*
 * Maps each label kind to its word and a rounded-corner background drawable. getRkyTags works out
 * a listing's labels from its flags and keyword tags, and getRkyTag builds a small white-text
 * TextView for one label. getRkyTags decides only which labels there are and how many; the caller
 * picks the text of a special label through the two-argument getRkyTag.
 */
package com.zennotia.mobile.data;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.zennotia.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The small labels on a listing in a result list. A special label shows one of the listing's
 * keyword tags as its text.
 */
public enum RkyTag {
    newArrival("新上架", R.drawable.rounded_corner_border_tag_newarrival),
    hot("熱銷", R.drawable.rounded_corner_border_tag_hot),
    curated("精選", R.drawable.rounded_corner_border_tag_curated),
    special("特色", R.drawable.rounded_corner_border_tag_special);

    private final String label;

    private final int backgroundRes;

    RkyTag(String label, int backgroundRes) {
        this.label = label;
        this.backgroundRes = backgroundRes;
    }

    /**
     * The labels of a listing, in order: new, hot selling, curated, then one special label for each
     * keyword tag.
     */
    public static List<RkyTag> getRkyTags(Item item) {
        List<RkyTag> tags = new ArrayList<>();
        if (item.isNew()) tags.add(newArrival);
        if (item.isHotSell()) tags.add(hot);
        if (item.isRecom()) tags.add(curated);
        if (item.getKeywordTags() != null) {
            // Adds one special entry per keyword tag, not per distinct tag; e.g. isNew with two
            // keyword tags gives [newArrival, special, special].
            for (int i = 0; i < item.getKeywordTags().size(); i++) tags.add(special);
        }
        return tags;
    }

    public TextView getRkyTag(Context context) {
        return getRkyTag(context, null);
    }

    /** A label view; text replaces the label's own word when given. */
    public TextView getRkyTag(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text != null ? text : label);
        view.setTextColor(Color.WHITE);
        // The SP unit makes the size of 11 follow the user's font scale.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        view.setSingleLine(true);
        view.setBackgroundResource(backgroundRes);
        // Converts 4dp to pixels for the screen's density and rounds; on a 3x screen pad is 12px,
        // and the vertical padding pad / 4 is 3px by integer division.
        int pad = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics()));
        view.setPadding(pad, pad / 4, pad, pad / 4);
        return view;
    }
}
