/*
 * Shows search options as a vertical RecyclerView in a white vertical panel, built from two inputs
 * supplied by OptionListener. loadOptions provides option definitions and data provides a JSON
 * string. buildOptions turns these into adapter items, each carrying a key, a set of codes, a
 * description and a title. The constructor builds them once, logging any exception and leaving
 * options null, while refreshOptions rebuilds and swaps them into the adapter without catching. A
 * tap on an item forwards its key and codes to onOptionSelected.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.zennotia.mobile.data.ItemSearchOption2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.reflect.TypeToken;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class SearchOptionView extends LinearLayout {

    public static final Logger LOG = LoggerFactory.getLogger(SearchOptionView.class);

    public List<SrchOptAlterAdapter.Item2> options;
    public OptionListener listener;
    public RecyclerView list;
    public SrchOptAlterAdapter adapter;


    public SearchOptionView(Context context, OptionListener listener) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        this.listener = listener;

        try {
            options = buildOptions();
        }
        catch (Exception e) {
            LOG.error(e.getMessage());
        }
        setupList(this);
    }

    /**
     * SrchView.buildOptionMap supplies a description for each key, and Gson parses the same JSON
     * into a map from key to a set of codes. One item is made per description key, in that map's
     * iteration order.
     */
    public List<SrchOptAlterAdapter.Item2> buildOptions() {
        List<ItemSearchOption2> loadedOptions = listener.loadOptions();
        String data = listener.data();
        Map<String, String> descs = SrchView.buildOptionMap(getContext(), loadedOptions, data);
        LOG.debug("data2Map callback - desc: " + descs);

        Gson gson = new Gson();
        Type type = new TypeToken<Map<String, Set<String>>>() {
        }.getType();
        // A key absent from the JSON gives null codes for its item.
        Map<String, Set<String>> codes = gson.fromJson(data, type);

        List<SrchOptAlterAdapter.Item2> items = new ArrayList<>();
        for (String key : descs.keySet()) {
            ItemSearchOption2 option = findOption(loadedOptions, key);
            // The title falls back to an empty string when no loaded option has this key.
            final String title = option == null ? "" : option.getValue();
            items.add(new SrchOptAlterAdapter.Item2(key, codes.get(key), descs.get(key), title));
        }
        return items;

    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel; e.g. 22 dp at density 1.5 gives 33.5,
     * truncated to 33.
     */
    public int dp(float px_rate) {
        return (int) (px_rate * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Linear scan that returns the first option whose key name equals the key, or null if none
     * matches.
     */
    public ItemSearchOption2 findOption(List<ItemSearchOption2> options, String key) {
        for (ItemSearchOption2 option : options) {
            if (option.getKeyName().equals(key)) {
                return option;
            }
        }
        return null;
    }

    public RecyclerView createRecyclerView(Context ctx) {
        RecyclerView recyclerView = new RecyclerView(ctx);
        // Disabling change animations avoids cross-fades when rows are rebound after
        // notifyDataSetChanged.
        RecyclerView.ItemAnimator anim = recyclerView.getItemAnimator();
        if (anim instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }
        return recyclerView;
    }

    /**
     * Unlike the constructor, this does not catch exceptions thrown by buildOptions.
     */
    public void refreshOptions() {
        List<SrchOptAlterAdapter.Item2> opt = buildOptions();
        this.adapter.replaceItems(opt);
        this.adapter.notifyDataSetChanged();
    }

    public void setupList(ViewGroup vw_top) {
        LinearLayout.LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        param.topMargin = dp(22);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());

        // This local is the item-click handler and shadows the field of the same name, which is
        // why the field is reached through SearchOptionView.this.
        SrchOptAlterAdapter.OnItemClickListener listener = new SrchOptAlterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, SrchOptAlterAdapter.Item2 data) {
                LOG.debug("onClick callback: " + data.toString());
                if (SearchOptionView.this.listener == null) {
                    return;
                }
                SearchOptionView.this.listener.onOptionSelected(data.key, data.codes);
            }
        };
        this.adapter = new SrchOptAlterAdapter(options, listener);

        list = createRecyclerView(getContext());
        list.setLayoutManager(manager);
        list.setLayoutParams(param);
        list.setAdapter(adapter);
        list.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // With nested scrolling off, a scrolling parent handles the scroll instead of this list.
        list.setNestedScrollingEnabled(false);
        vw_top.addView(list);
    }

    public interface OptionListener {
        List<ItemSearchOption2> loadOptions();

        void onOptionSelected(String key, Set<String> codes);

        /**
         * Returns the JSON used both for the descriptions and for the key-to-codes map.
         */
        String data();
    }
}
