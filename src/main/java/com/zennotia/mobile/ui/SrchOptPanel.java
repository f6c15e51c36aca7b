/*
 * Builds a vertical, light-grey panel holding a RecyclerView of search options supplied by a
 * Callback. The constructor stores the callback, converts its getItems result through
 * SrchAdapter.toItems into options, and builds the list with a SrchOptChildAlterAdapter that also
 * receives the callback's data string. It then refreshes the adapter. That order matters, because
 * setupList reads options and refresh needs the adapter that setupList creates. submitSelection
 * passes the adapter's trimmed picked ids, grouped under string keys, to onSubmit.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennotia.mobile.data.ItemSearchOption2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import model.SearchItem;
import androidx.recyclerview.widget.SimpleItemAnimator;

public class SrchOptPanel extends LinearLayout {

	public static final Logger LOG = LoggerFactory.getLogger(SrchOptPanel.class);

	public RecyclerView recyclerView;
	public List<SearchItem> options;

	public SrchOptChildAlterAdapter adapter;

	/**
	 * getItems and data are read once, while the panel is built; onSubmit receives the selection
	 * when submitSelection runs.
	 */
	public static interface Callback {
		public List<ItemSearchOption2> getItems();

		public String data();

		public void onSubmit(Map<String, Set<String>> items);
	}

	public Callback listener;

	public SrchOptPanel(Context ctx, Callback listener) {
		super(ctx);

		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.parseColor("#F2F2F2"));

		this.listener = listener;

		loadOptions();
		setupList(this);
		refresh();
	}

	public void refresh() {
		adapter.refreshItems();
	}

	/**
	 * Turns off change animations when the default SimpleItemAnimator is used, so an updated row
	 * is redrawn in place rather than cross-faded.
	 */
	public RecyclerView createRecyclerView(Context ctx) {
		RecyclerView recyclerView = new RecyclerView(ctx);
		RecyclerView.ItemAnimator itemAnimator = recyclerView
				.getItemAnimator();

		if (itemAnimator instanceof SimpleItemAnimator) {
			((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
		}

		return recyclerView;
	}

	public void loadOptions() {
		if (listener != null)
			options = toAdapterItems(listener.getItems());
	}

	public static List<SearchItem> toAdapterItems(
			List<ItemSearchOption2> items) {
		return SrchAdapter.toItems(items, false);
	}

	public void submitSelection() {
		Map<String, Set<String>> checkedIds = adapter.getTrimmedPicked();

		if (listener == null)
			return;

		listener.onSubmit(checkedIds);
	}

	public void setupList(ViewGroup content) {
		List<SearchItem> items;
		// Without a listener, options was never loaded, so an empty list stands in for it.
		if (listener == null)
			items = new ArrayList<SearchItem>();
		else
			items = options;

		LinearLayout.LayoutParams visible = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayoutManager llm = new LinearLayoutManager(getContext());

		adapter = new SrchOptChildAlterAdapter(items,
				new SrchOptChildAlterAdapter.Handle(),
				listener == null ? null : listener.data());

		recyclerView = createRecyclerView(getContext());
		recyclerView.setLayoutManager(llm);
		recyclerView.setLayoutParams(visible);
		recyclerView.setAdapter(adapter);
		recyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
		// With nested scrolling off, the list moves with its enclosing scroll container instead of
		// scrolling on its own.
		recyclerView.setNestedScrollingEnabled(false);

		content.addView(recyclerView);
	}
}
