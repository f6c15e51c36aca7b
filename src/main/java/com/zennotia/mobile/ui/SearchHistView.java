/*
 * Shows a search bar, added invisible, above a RecyclerView of search history, all built in code.
 * The constructor stores the callback, then adds the bar and the list; setupList reads
 * callback.data() once and skips building the list when the callback is null, leaving adapter and
 * recyclerView null. Row taps are forwarded to callback.onItemClick; the header's clear action
 * opens a confirmation dialog, and only its positive button calls callback.onClear. addHistory,
 * addClearMarker and clearAdapter change data without redrawing, so refresh has to follow them.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AndroidUtils;

import com.zennotia.mobile.data.ItemSearchHist;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.appcompat.app.AlertDialog;

public class SearchHistView extends LinearLayout {
    public static final Logger logger = LoggerFactory.getLogger(SearchHistView.class);
    public String searchKeyword = "keyword";
    public SearchHistCallback callback;

    public SearchHistAdapter adapter;
    public RecyclerView recyclerView;
    public SrchBar searchBar;

    /**
     * Uses adapter directly, so it throws NullPointerException if the view was built without a
     * callback.
     */
    public void addHistory(List<ItemSearchHist> items) {
        adapter.addHistory(items);
    }
    /**
     * Changes the list passed in, not the adapter's; the marker only acts as a header if it ends
     * up at index 0 of the adapter's list.
     */
    public void addClearMarker(List<ItemSearchHist> items) {
        adapter.insertClearItem(items);
    }
    public void clearAdapter() {
        adapter.clearItems();
    }
    public void refresh() {
        adapter.notifyDataSetChanged();
    }
    public interface SearchHistCallback {
        List<ItemSearchHist> data();
        void onClear();
        void onItemClick(ItemSearchHist item);
    }
    public SearchHistView(Context context, SearchHistCallback callback) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.parseColor("#F2F2F2"));

        // Assigned before setupList, which reads it to decide whether to build the list at all.
        this.callback = callback;
        setupSrchBar(this);
        setupList(this);
    }

    public void setupList(ViewGroup installDest) {
        if(callback == null) return;
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        RecyclerView recyclerView = new RecyclerView(getContext());
        this.recyclerView = recyclerView;
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.setLayoutParams(layoutParams);
        recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);

        // The adapter holds the callback's list itself, so later changes to that list show after
        // refresh.
        SearchHistAdapter adapter = new SearchHistAdapter(callback.data(), new SearchHistAdapter.HistoryActionListener() {
            @Override
            public void onItemClick(View view, ItemSearchHist item) {
                onItemSelected(item);
            }

            @Override
            public void onClearAll() {
                showClearConfirm();
            }
        });
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;
        // Casts the context to Activity, so this view must be created from an Activity.
        recyclerView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener((Activity) getContext()));
        installDest.addView(recyclerView);
    }
    public void showClearConfirm() {
        // The dialog is built on a light-themed wrapper of the view's context.
        new AlertDialog.Builder(AndroidUtils.createLightThemeWrapper(getContext()))
                .setMessage("是否確定要清除搜尋紀錄？")
                .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onClearConfirmed();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
    public void onClearConfirmed() {
        if(callback == null) return;
        callback.onClear();
    }
    public void onItemSelected(ItemSearchHist item) {
        if(callback == null) return;
        callback.onItemClick(item);
    }
    public void setupSrchBar(ViewGroup installDest) {
        logger.debug("setupSrchBar callback");
        SrchBar searchBar = new SrchBar(getContext(), null, false);
        this.searchBar = searchBar;
        LinearLayout.LayoutParams layoutParams = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        searchBar.setLayoutParams(layoutParams);
        // INVISIBLE keeps the bar's height in the layout, so the list still starts below the
        // hidden bar.
        searchBar.setVisibility(INVISIBLE);
        installDest.addView(searchBar);
    }
    /**
     * Throws NullPointerException only if setupSrchBar has not run, which the constructor always
     * does.
     */
    public void setSearchBarText(String text) {
        searchBar.setText(text);
    }
}
