/*
 * Shows each search-filter item as a single-line button in a RecyclerView and highlights the items
 * whose selection differs from the state at construction. The constructor clones the incoming list
 * into snapshot, then splits items in place: entries keyed by a pairedKeys value move to
 * innerItems, and entries keyed in singleKeys move to landmarkItems, so items keeps only the
 * displayed rows. formatLabel merges a row with its paired inner entry, and isChanged compares
 * labels and code sets against snapshot. replaceItems merges new values into the rows and repeats
 * the split, and clicks report the bound item through OnItemClickListener.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class SrchOptAlterAdapter extends RecyclerView.Adapter {

    public final static Logger log = LoggerFactory.getLogger(SrchOptAlterAdapter.class);

    /**
     * This is the caller's list object, which the extract methods shorten in place.
     */
    public List<Item2> items;
    /**
     * Clones taken before any extraction, so the baseline also holds the inner and landmark
     * entries.
     */
    public List<Item2> snapshot;
    public OnItemClickListener listener;

    public List<Item2> innerItems;
    public List<Item2> landmarkItems;
    public String cityKey = "city";
    public String zipcodeKey = "zipcode";
    public String usecodeKey = "usecode";
    public String typecodeKey = "typecode";
    public String landmarkKey = "landmark";
    /**
     * Maps each displayed key to the key of its inner entry. The initializer block runs after the
     * key fields above, because field initializers run in source order.
     */
    public Map<String, String> pairedKeys = new TreeMap<String, String>() {
        {
            this.put(cityKey, zipcodeKey);
            this.put(usecodeKey, typecodeKey);
        }
    };

    /**
     * Keys whose entries are moved out of the rows into landmarkItems.
     */
    public List<String> singleKeys = new ArrayList<String>() {
        {
            this.add(landmarkKey);
        }
    };

    public interface OnItemClickListener {

        public void onItemClick(View view, Item2 item);
    }

    /**
     * key identifies the filter, value is the displayed choice, title appears in placeholder
     * labels, and codes holds the selected codes.
     */
    public static class Item2 implements Cloneable {
        public String key;
        public String value;
        public String title;
        public Set<String> codes;

        public Item2(String key, Set<String> codes, String value, String summary) {
            this.key = key;
            this.codes = codes;
            this.value = value;
            this.title = summary;
        }

        /**
         * super.clone copies the fields shallowly, and the codes set is then copied, so later
         * changes to the live codes do not reach snapshot.
         */
        @Override
        public Object clone() {
            Item2 obj = null;
            try {
                obj = (Item2) super.clone();

            } catch (CloneNotSupportedException e) {
                obj = new Item2(key, this.codes, value, title);
            }

            if (this.codes != null)
                obj.codes = new LinkedHashSet<>(this.codes);

            return obj;
        }

        @Override
        public String toString() {
            return new ToStringBuilder(this).toString();
        }
    }

    /**
     * snapshot must be copied before either extraction, because both extractions remove entries
     * from the same list.
     */
    public SrchOptAlterAdapter(final List<Item2> items, OnItemClickListener l) {
        this.items = items;

        log.debug("data: " + items);

        snapshot = copyItems(this.items);
        innerItems = extractInnerItems(this.items);
        log.debug("inner items: " + innerItems.toString());

        landmarkItems = extractLandmarkItems(this.items);
        this.listener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ItemView itemView = new ItemView(context);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));

        ItemHolder holder = new ItemHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    /**
     * Each row is a 40dp-tall button with 16dp side margins and 8dp vertical margins, coloured by
     * pressed and selected state.
     */
    public class ItemView extends LinearLayout {
        public Button button;

        public ItemView(Context context) {
            super(context);
            setOrientation(VERTICAL);

            int margin = dpToPx(context, 16);
            int vMargin = dpToPx(context, 8);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    dpToPx(context, 40)
            );
            lp.setMargins(margin, vMargin, margin, vMargin);

            this.button = new Button(context);
            this.button.setLayoutParams(lp);

            this.button.setTextSize(14);
            this.button.setTextColor(createTextColors());
            this.button.setEllipsize(TextUtils.TruncateAt.END);
            this.button.setSingleLine();

            Drawable d = SrchOptAlterAdapter.this.createItemBackground();
            AndroidUtils.setViewBackground(this.button, d);
            addView(this.button);
        }
    }

    public int dpToPx(Context context, float d) {
        float density = context.getResources().getDisplayMetrics().density;
        int intValue = ((int) (d * density + 0.5f));
        return intValue;
    }

    /**
     * The position is read at click time; NO_POSITION, during pending layout changes, is ignored.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {

        public ItemHolder(View itemView) {
            super(itemView);
            ItemView iv = (ItemView) itemView;
            iv.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SrchOptAlterAdapter adapter = SrchOptAlterAdapter.this;
                    if (adapter.listener == null)
                        return;

                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION)
                        return;

                    log.debug("onClick callback - position: " + position);
                    adapter.listener.onItemClick(v, adapter.items.get(position));
                }
            });
        }
    }

    /**
     * Adds nothing for a null item or for null or empty codes.
     */
    public void collectCodes(Item2 item, Set<String> out) {
        if (item == null)
            return;

        if (item.codes == null || item.codes.isEmpty())
            return;

        out.addAll(item.codes);
    }

    /**
     * Uses the first snapshot entry whose key matches. A different label means changed. For a
     * paired key, it next compares the inner entry's codes in snapshot with the current inner
     * entry's codes, and then the row's own codes, both as sets. For example, city codes {A}
     * before and after, but zipcode codes {1} changing to {1,2}, returns true. With no matching
     * snapshot entry, the result is false.
     */
    public boolean isChanged(Context context, Item2 item) {

        for (Item2 i : snapshot) {
            if (i.key != item.key)
                continue;

            String cur = formatLabel(item);
            String old = formatLabel(i);

            if (!cur.equals(old))
                return true;

            Set<String> oldCodes = new LinkedHashSet<>();
            Set<String> newCodes = new LinkedHashSet<>();

            collectCodes(i, oldCodes);
            collectCodes(item, newCodes);

            String innerKey = this.pairedKeys.get(item.key);
            boolean containsInner = innerKey != null;

            if (containsInner) {
                log.debug("contains inner");
                log.debug("ink: " + innerKey);

                Set<String> oldInnerCodes = new LinkedHashSet<>();
                Set<String> newInnerCodes = new LinkedHashSet<>();

                Item2 innerItem = findInnerByKey(innerKey);
                collectCodes(findItemByKey(innerKey), oldInnerCodes);
                collectCodes(innerItem, newInnerCodes);
                // Mutual containsAll is an order-independent set comparison; oldCodes and newCodes
                // are compared the same way below.
                if (!(oldInnerCodes.containsAll(newInnerCodes) && newInnerCodes.containsAll(oldInnerCodes))) {
                    return true;
                }
            }
            return !(oldCodes.containsAll(newCodes) && newCodes.containsAll(oldCodes));
        }
        return false;
    }

    /**
     * Returns null when the item's key has no pair, because equals(null) never matches.
     */
    public Item2 findPairedItem(Item2 i1) {
        String pk = this.pairedKeys.get(i1.key);
        for (Item2 i2 : this.innerItems) {
            if (i2.key.equals(pk))
                return i2;
        }
        return null;
    }

    public Item2 findInnerByKey(String key) {
        for (Item2 item : this.innerItems) {
            if (item.key.equals(key))
                return item;
        }
        return null;
    }

    /**
     * Searches snapshot, so it returns the baseline version of an entry.
     */
    public Item2 findItemByKey(String key) {
        for (Item2 item : this.snapshot) {
            if (item.key.equals(key))
                return item;
        }
        return null;
    }

    public Item2 findByKey(List<Item2> items, String key) {
        for (Item2 item : items) {
            if (item.key.equals(key))
                return item;
        }
        return null;
    }

    /**
     * Without a pair, the value "不限" becomes "title：不限" and any other value shows as is. With a
     * pair, the two values go into a LinkedHashSet to drop duplicates, so "不限" for both joins to
     * "不限" and gives the title form. Otherwise the label is "value/innerValue"; for example, "不限"
     * with "Y" joins to "不限,Y" and shows "不限/Y".
     */
    public String formatLabel(Item2 item) {
        Item2 i2 = findPairedItem(item);
        if (i2 == null) {
            String value = item.value;
            if(value.equals("不限")) {
                String label = String.format("%s：%s", item.title, value);
                return label;
            }
            return value;
        }

        Set<String> container = new LinkedHashSet<>();
        container.add(item.value);
        container.add(i2.value);
        String value = StringUtils.join(container, ",");
        String label;

        if(value.equals("不限")) {
            label = String.format("%s：%s", item.title, value);
        } else {
            label = String.format("%s/%s", item.value, i2.value);
        }
        return label;
    }

    public void bindItem(RecyclerView.ViewHolder holder, int position, Item2 item) {
        ItemView iv = (ItemView) (holder.itemView);
        Button btn = iv.button;

        // Each bind sets the label text, then refreshes the selected state from isChanged.
        String label = formatLabel(item);
        btn.setText(label);

        boolean changed = isChanged(iv.getContext(), item);
        // The selected state drives both the accent text colour and the highlighted background.
        if (btn.isSelected() != changed) {
            btn.setSelected(changed);
        }
    }

    /**
     * The first matching state wins, so pressed and selected share the accent colour and the empty
     * state is the fallback.
     */
    public ColorStateList createTextColors() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };

        int[] colors = new int[]{
                Color.parseColor("#FF7D0A"),
                Color.parseColor("#FF7D0A"),
                Color.parseColor("#666666")
        };

        ColorStateList csl = new ColorStateList(states, colors);

        return csl;
    }

    /**
     * Pressed and selected rows use the light fill, and all others use the grey fill; the empty
     * state must come last.
     */
    public StateListDrawable createItemBackground() {
        GradientDrawable active = new GradientDrawable();
        active.setShape(GradientDrawable.RECTANGLE);
        active.setColor(Color.parseColor("#FFF6EB"));

        GradientDrawable inactive = new GradientDrawable();
        inactive.setShape(GradientDrawable.RECTANGLE);
        inactive.setColor(Color.parseColor("#F5F5F5"));
        StateListDrawable states = new StateListDrawable();

        states.addState(new int[]{android.R.attr.state_pressed}, active);
        states.addState(new int[]{android.R.attr.state_selected}, active);
        states.addState(new int[]{}, inactive);

        return states;
    }

    public List<Item2> copyItems(List<Item2> src) {

        List<Item2> dest = new ArrayList<Item2>();

        for (Item2 i2 : src) {
            Item2 clone = (Item2) i2.clone();
            dest.add(clone);
        }
        return dest;
    }

    /**
     * Each current row that is missing from the new list has its codes cleared and its value set
     * to "不限". A matched row takes the new codes set by reference and the new value, but keeps its
     * title. New entries with unknown keys are appended as the same objects, and the split is then
     * recomputed, so inner and landmark entries from the new list move out of items again.
     */
    public void replaceItems(final List<Item2> items) {

        for (Item2 item2 : this.items) {
            Item2 item3 = findByKey(items, item2.key);
            if (item3 == null) {
                if (item2.codes != null)
                    item2.codes.clear();
                item2.value = "不限";
                continue;
            }

            item2.codes = item3.codes;
            item2.value = item3.value;
        }

        for (Item2 item2 : items) {
            Item2 item3 = findByKey(this.items, item2.key);
            if (item3 != null)
                continue;

            this.items.add(item2);
            log.debug(">>> add xxxxx: " + item2);
        }
        this.innerItems = extractInnerItems(this.items);
        this.landmarkItems = extractLandmarkItems(this.items);

        log.debug(">>> setAll after: " + this.items);
    }

    /**
     * Returns an empty list without touching srcItems when singleKeys is empty; otherwise srcItems
     * must support iterator removal.
     */
    public List<Item2> extractLandmarkItems(final List<Item2> srcItems) {

        List<Item2> items = new ArrayList<>();
        if(this.singleKeys==null || this.singleKeys.isEmpty())
            return items;

        Iterator<Item2> it = srcItems.iterator();
        while (it.hasNext()) {
            Item2 item = it.next();

            if (!this.singleKeys.contains(item.key)) {
                continue;
            }

            it.remove();
            items.add(item);
        }

        return items;
    }

    /**
     * Matches on the values of pairedKeys, the inner keys, so the paired outer rows such as city
     * stay in srcItems.
     */
    public List<Item2> extractInnerItems(final List<Item2> srcItems) {

        List<Item2> items = new ArrayList<>();
        Map<String, String> keyPairs = this.pairedKeys;
        if(keyPairs==null || keyPairs.isEmpty())
            return items;

        Iterator<Item2> it = srcItems.iterator();
        while (it.hasNext()) {
            Item2 item = it.next();

            if (!keyPairs.containsValue(item.key)) {
                continue;
            }

            it.remove();
            items.add(item);
        }

        return items;
    }

}
