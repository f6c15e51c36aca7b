/*
 * Builds a white keyword-search screen in code: a search field and a suggestion list stacked in a
 * vertical container at the top, and a confirm button pinned to the bottom. setDat must be called
 * before anything else touches the field or the list, because it creates the SuggestionAdapter and
 * then adds the field, list and bar in that order; getKeyword and setText fail until keywordField
 * exists. Each edit in the field runs the adapter's Filter, which narrows the shown suggestions to
 * those containing any typed word. Confirm, the clear icon and suggestion taps all report text
 * through the KeywordSearchListener set by setHan.
 */
package com.zennotia.mobile.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import app.util.AndroidUtils;

import com.andreabaccega.widget.FormEditText;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class KeywordSearchView extends RelativeLayout {

    public static final Logger log = LoggerFactory.getLogger(KeywordSearchView.class);
    private static final String DIVIDER_ORANGE = "#FF6100";
    private static final String DIVIDER_YELLOW = "#FF9F00";
    private static final String DIVIDER_TRANS = "#00000000";
    /**
     * Set by setHan; every callback site checks it for null first, so a view without a listener
     * simply swallows the click or touch.
     */
    public KeywordSearchListener listener;
    /**
     * Created by setDat; the text watcher skips filtering while it is still null.
     */
    public SuggestionAdapter adapter;
    /**
     * Vertical LinearLayout built in the constructor; the search field and result list go into it,
     * while the bottom bar and its shadow strip are added directly to this RelativeLayout.
     */
    public LinearLayout container;
    public EditText keywordField;
    public ListView resultList;
    public Context context;

    /**
     * Only lays down the white background and the empty top container; the content arrives later
     * through setDat.
     */
    public KeywordSearchView(Context context) {
        super(context);
        this.context = context;

        int bg = context.getResources().getColor(android.R.color.white);
        setBackgroundColor(bg);

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        LinearLayout layout = new LinearLayout(this.context);

        layout.setLayoutParams(lps);
        layout.setBackgroundColor(bg);
        layout.setOrientation(LinearLayout.VERTICAL);

        this.addView(layout);
        container = layout;
    }

    /**
     * Converts a dp value to pixels through ViewFactory.dpToPx with this view's context; every
     * size in this class goes through it.
     */
    public int toPixels(int value) {
        return ViewFactory.dpToPx(this.context, value);
    }

    /**
     * Returns a bare View whose background is a top-to-bottom gradient from transparent to a
     * translucent gray, so it reads like a shadow that darkens downward; with inverse the gradient
     * runs from gray to transparent. The caller sets its size and position.
     */
    public View createDivider(boolean inverse) {
        View shadow = new View(this.context);
        int transparent = Color.parseColor(DIVIDER_TRANS);
        int gray = Color.parseColor("#32ACACAC");
        int[] colors = {transparent, gray};
        if (inverse) {
            colors = new int[]{gray, transparent};
        }

        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        AndroidUtils.setViewBackground(shadow, drawable);
        return shadow;
    }

    /**
     * Pins a full-width TableLayout to the bottom of this view with 10dp side and bottom margins
     * and a height of at least 56dp; its single row holds the confirm button, stretched by
     * setStretchAllColumns. A 4dp shadow strip is then placed with ALIGN_TOP on the bar's id, so
     * the bar needs its generated id before the strip's rule refers to it.
     */
    public void addBottomBar() {
        int shadowGap = toPixels(8);
        int margin = toPixels(10);

        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lps.rightMargin = margin;
        lps.leftMargin = margin;
        lps.bottomMargin = margin;
        lps.addRule(ALIGN_PARENT_BOTTOM);

        TableLayout bottomBar = new TableLayout(this.context);
        bottomBar.setId(AndroidUtils.generateUniqueViewId());
        bottomBar.setStretchAllColumns(true);
        bottomBar.setLayoutParams(lps);
        bottomBar.setMinimumHeight(toPixels(56));

        this.addView(bottomBar);

        TableLayout.LayoutParams lpsTable = new TableLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        TableRow tableRow = new TableRow(this.context);

        tableRow.setLayoutParams(lpsTable);
        bottomBar.addView(tableRow);

        TableRow.LayoutParams lpsTableRow = new TableRow.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        Button button = new Button(this.context);

        button.setMinHeight(toPixels(40));
        button.setLayoutParams(lpsTableRow);
        button.setTextColor(Color.WHITE);
        button.setText("確 定");
        // Sends the field's current text to onConfirm; keywordField is read at click time, so this
        // relies on addSearchField having run first, as setDat ensures.
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (KeywordSearchView.this.listener == null) {
                    return;
                }
                KeywordSearchView.this.listener.onConfirm(keywordField.getText().toString());
            }
        });
        button.setTextSize(15.0F);

        // The button background is orange at the top fading to yellow at the bottom.
        AndroidUtils.setViewBackground(button, new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                new int[]{Color.parseColor(DIVIDER_ORANGE), Color.parseColor(DIVIDER_YELLOW)}));
        tableRow.addView(button);

        RelativeLayout.LayoutParams lps3 = new RelativeLayout.LayoutParams(MATCH_PARENT, toPixels(4));
        lps3.addRule(ALIGN_TOP, bottomBar.getId());
        lps3.bottomMargin = shadowGap;

        View divider = createDivider(false);
        divider.setId(AndroidUtils.generateUniqueViewId());
        divider.setLayoutParams(lps3);
        this.addView(divider);
    }

    /**
     * Adds the single-line search input, limited to 20 characters by LengthFilter, to the top
     * container and stores it in keywordField, which the touch listener and the other methods read
     * later.
     */
    public void addSearchField() {
        int margin = toPixels(10);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        lps.rightMargin = margin;
        lps.leftMargin = margin;
        lps.topMargin = margin;

        FormEditText searchField = ViewFactory.createEditText(this.context);
        searchField.setLayoutParams(lps);
        // The keyboard offers a done key on this single-line field.
        searchField.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchField.setSingleLine(true);
        searchField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        searchField.setHint("請輸入關鍵字或社區名稱");

        // The system clear icon gets bounds set to its intrinsic size, because
        // setCompoundDrawables, unlike the WithIntrinsicBounds variant, needs bounds already set
        // on the drawable.
        Drawable sign = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        sign.setBounds(0, 0, sign.getIntrinsicWidth(), sign.getIntrinsicHeight());
        searchField.setCompoundDrawables(null, null, sign, null);
        searchField.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Only the finger-up event is examined; returning false for every other action
                // leaves normal cursor and focus handling to the EditText.
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }

                // only touches on the trailing clear icon count
                Drawable sign = keywordField.getCompoundDrawables()[2];
                // A touch at or to the right of this x counts as a touch on the icon; for example,
                // a right edge of 500px and a 48px-wide icon give a limit of 452.
                float limit = (float) keywordField.getRight() - sign.getBounds().width();
                if (event.getRawX() < limit) {
                    return false;
                } else if (KeywordSearchView.this.listener == null) {
                    // With no listener the icon touch is still consumed, so the field does not
                    // also react to it.
                    return true;
                }

                // The field is not cleared here; the listener gets the current text and decides
                // what to do with it.
                KeywordSearchView.this.listener.onClearClick(keywordField.getText().toString());
                return true;
            }
        });
        searchField.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // Every change hands the whole new text to the adapter's Filter, which computes
            // matches off the UI thread and publishes them back on it.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (KeywordSearchView.this.adapter == null) {
                    return;
                }
                KeywordSearchView.this.adapter.getFilter().filter(charSequence);
            }
        });

        container.addView(searchField);
        keywordField = searchField;
    }

    /**
     * Fills the rest of the container with a ListView bound to adapter, so adapter must already
     * exist; the 62dp bottom margin leaves room at the bottom for the bar that addBottomBar adds
     * afterwards.
     */
    public void addResultList() {
        int margin = toPixels(10);
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT);
        lps.rightMargin = margin;
        lps.leftMargin = margin;
        lps.bottomMargin = toPixels(62);

        ListView lv = new ListView(this.context);
        lv.setLayoutParams(lps);
        lv.setAdapter(adapter);
        container.addView(lv);

        resultList = lv;
    }

    public String getKeyword() {
        return keywordField.getText().toString();
    }

    public void setText(String keyword) {
        keywordField.setText(keyword);
    }

    /**
     * Copies keywords into a new list for the adapter, so later changes to the caller's list do
     * not reach it, then builds the field, list and bar in the order the later steps depend on.
     */
    public void setDat(List<String> keywords) {
        adapter = new SuggestionAdapter(this.context, new ArrayList(keywords));
        addSearchField();
        addResultList();
        addBottomBar();
    }

    public void setHan(KeywordSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps two lists: allItems, a private copy of the starting keywords, and the ArrayAdapter's
     * own backing list, which publishResults clears and refills. filteredItems points at allItems
     * and is never reassigned, so each filter pass searches the full starting set rather than what
     * is currently displayed.
     */
    public class SuggestionAdapter extends ArrayAdapter<String> implements Filterable {

        public List<String> allItems = null;
        public List<String> filteredItems = null;
        public final Object lock = new Object();
        public boolean filtering = false;
        private Filter filter = null;

        /**
         * Returns true as soon as any keyword occurs anywhere in word, ignoring case; the \Q...\E
         * quoting makes characters such as '.' or '+' in a keyword match literally. Example: word
         * "板橋車站" with keywords ["捷運", "站"] matches on "站".
         */
        public boolean matchesAny(String word, String[] keywords) {

            for (int i = 0; i < keywords.length; i++) {
                String keyword = keywords[i];
                if (Pattern.compile(String.format("(?i)\\Q%s\\E", keyword)).matcher(word).find()) {
                    return true;
                }
            }

            return false;
        }

        public String[] splitKeywords(String phrase) {
            // Splits on '-', whitespace, ',', '=', '+' or ':'; "板橋 捷運,站" gives ["板橋", "捷運", "站"].
            // A run of adjacent separators counts as one.
            return phrase.split("[-\\s,=+:]+");
        }

        public SuggestionAdapter(Context context, List<String> list) {
            super(context, 0, list);
            this.allItems = new ArrayList<String>(list);
            this.filteredItems = this.allItems;
        }

        /**
         * Reuses convertView when one is given, reading its ViewHolder tag instead of rebuilding
         * the row; a new row is a LinearLayout holding one padded TextView.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            String option = getItem(position);

            ViewHolder holder;
            if (convertView == null) {
                LinearLayout root = new LinearLayout(KeywordSearchView.this.context);

                view = root;
                view.setLayoutParams(new AbsListView.LayoutParams(MATCH_PARENT, WRAP_CONTENT));

                final TextView label = ViewFactory.createTextView(KeywordSearchView.this.context);
                label.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
                label.setPadding(
                        toPixels(10),
                        toPixels(15),
                        toPixels(10),
                        toPixels(15)
                );
                // Reads the label's text at click time, so a recycled row reports the suggestion
                // it currently shows rather than the one it was built for.
                label.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {

                        if (KeywordSearchView.this.listener == null) {
                            return;
                        }

                        KeywordSearchView.this.listener.onItemClick(label.getText().toString());
                    }
                });

                root.addView(label);
                holder = new ViewHolder();
                holder.label = label;
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(option);
            return view;
        }

        public Filter getFilter() {
            // One Filter is created lazily and reused for every later filter call.
            if (filter == null) filter = new Filter() {
                public FilterResults performFiltering(CharSequence charSequence) {
                    FilterResults results = new FilterResults();
                    // The constraint is trimmed, so input made only of whitespace counts as empty
                    // and returns the full list.
                    String contraint = charSequence.toString().trim();

                    synchronized (SuggestionAdapter.this.lock) {

                        if (contraint.length() == 0) {
                            results.count = SuggestionAdapter.this.filteredItems.size();
                            results.values = SuggestionAdapter.this.filteredItems;
                            return results;
                        }

                        List<String> filtered = new ArrayList<String>();
                        String[] keywords = SuggestionAdapter.this.splitKeywords(contraint);

                        // Keeps the starting order; an item stays when any typed word matches it,
                        // so "板橋 站" keeps every item containing either word.
                        for (int i = 0; i < SuggestionAdapter.this.filteredItems.size(); i++) {
                            String item = SuggestionAdapter.this.filteredItems.get(i);
                            if (SuggestionAdapter.this.matchesAny(item, keywords)) {
                                filtered.add(item);
                            }
                        }

                        results.count = filtered.size();
                        results.values = filtered;
                        return results;
                    }
                }

                // Replaces the adapter's contents with the filtered list on the UI thread; null
                // values leave the list empty before the change is announced.
                public void publishResults(CharSequence charSequence, FilterResults results) {
                    List<String> values = (List<String>) results.values;
                    ArrayAdapter<String> adapter = SuggestionAdapter.this;
                    adapter.clear();
                    if (values != null) {
                        for (String v : values) {
                            adapter.add(v);
                        }
                    }

                    SuggestionAdapter.this.notifyDataSetChanged();
                }
            };
            return filter;
        }


        public class ViewHolder {
            public TextView label;
        }

    }

    /**
     * All three callbacks receive either the field's text or the tapped suggestion as a plain
     * string.
     */
    public interface KeywordSearchListener {

        void onConfirm(String keyword);

        void onClearClick(String keyword);

        void onItemClick(String keyword);

    }

}
