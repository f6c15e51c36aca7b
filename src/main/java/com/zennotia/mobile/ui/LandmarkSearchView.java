/*
 * Stacks a search bar above a scrolling list of landmarks on a light grey background and relays
 * their events to one Callback. The list data comes from Callback.data() once, at construction;
 * later changes go through the adapter's add and clear methods and notifyListChanged. Row clicks
 * reach Callback.onItemSelected and search actions from the bar reach Callback.onSearch, while the
 * bar handles clearing itself.
 */
package com.zennotia.mobile.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.andreabaccega.widget.FormEditText;
import com.zennotia.mobile.data.Landmark;

import app.util.AndroidUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.List;

public class LandmarkSearchView extends LinearLayout {
    public static final Logger log = LoggerFactory.getLogger(LandmarkSearchView.class);
    public String searchKeyword = "keyword";
    public final boolean searchEnabled = true;
    public Callback listener;

    public LandmarkAdapter adapter;
    public RecyclerView list;
    public SrchBar searchBar;

    public LandmarkSearchView(Context context, Callback caller) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#F2F2F2"));
        // listener must be set before the two setup calls, because setupList reads its data from
        // the listener and returns early when it is null.
        listener = caller;
        // Because the search bar is added first, it sits above the list in the vertical layout.
        setupSrchBar(this);
        setupList(this);
    }

    /**
     * This method, refreshList and notifyListChanged all use the adapter, which exists only when a
     * callback was given at construction.
     */
    public void setLandmarks(List<Landmark> landmarks) {
        adapter.addLandmarks(landmarks);
    }

    public void refreshList() {
        adapter.clearLandmarks();
    }

    public boolean isSearchBlank() {
        return searchBar.isBlank();
    }

    public void notifyListChanged() {
        adapter.notifyDataSetChanged();
    }

    public interface Callback {
        List<Landmark> data();

        void onItemSelected(Landmark item, int position);

        void onSearch(FormEditText editText);
    }

    public void onLandmarkClick(Landmark lm, int position) {
        if (listener == null) {
            return;
        }
        listener.onItemSelected(lm, position);
    }

    public boolean isSearchShowing() {
        return searchBar.requestInput();
    }

    public void setSearchBarText(String txt) {
        searchBar.setText(txt);
    }

    public void setupList(ViewGroup parent) {
        // Without a callback, no list or adapter is created, and both fields stay null.
        if (listener == null) {
            return;
        }

        // Setup layout
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Creating recyclerview
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list = new RecyclerView(getContext());
        list.setLayoutManager(layoutManager);
        list.setLayoutParams(mLayoutParams);
        list.setOverScrollMode(View.OVER_SCROLL_NEVER);
        adapter = new LandmarkAdapter(
                listener.data(),
                new LandmarkAdapter.OnLandmarkClickListener() {
                    @Override
                    public void onItemClick(View v, Landmark item, int pos) {
                        // Row clicks come back through onLandmarkClick, which checks the callback
                        // again before passing the click on.
                        onLandmarkClick(item, pos);
                    }
                }
        );
        list.setAdapter(adapter);
        // The cast requires the view to be built with an Activity context; any other context makes
        // construction throw a ClassCastException.
        list.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener((Activity) getContext()));
        // The divider direction follows the layout manager, which is vertical by default.
        list.addItemDecoration(new DividerItemDecoration(getContext(), layoutManager.getOrientation()));
        parent.addView(list);
    }

    public void setupSrchBar(ViewGroup parent) {
        log.debug("setupSrchBar callback");
        searchBar = new SrchBar(
                getContext(),
                new SrchBar.ActionListener() {
                    @Override
                    public void onClear() {
                        // The field is read when the bar is cleared, and by then the assignment
                        // around this constructor call has set it.
                        searchBar.clear();
                    }

                    @Override
                    public void onSearch(FormEditText editText) {
                        // Passes the bar's own edit field to the callback unchanged.
                        listener.onSearch(editText);
                    }
                },
                true
        );
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        searchBar.setLayoutParams(mLayoutParams);
        // searchEnabled is a final true, so the bar is always made editable here.
        searchBar.setEditable(searchEnabled);
        parent.addView(searchBar);
    }
}
