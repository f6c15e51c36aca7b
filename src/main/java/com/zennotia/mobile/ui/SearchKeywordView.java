/*
 * Search panel: a white vertical container that, once setDat supplies the keyword list, gets a
 * single-line text field with a trailing clear icon above a list of matching keywords. Each text
 * change is passed to the adapter's filter, which keeps the items containing any of the typed
 * words, ignoring case, and replaces the adapter's contents with them. Tapping a row reports its
 * text through onKeywordSelected, and tapping the clear icon calls onClear; both go to the
 * listener set by setHan and are ignored while it is null. setDat adds a new field and list on
 * every call.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andreabaccega.widget.FormEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchKeywordView extends RelativeLayout {
    public static final Logger LOG = LoggerFactory.getLogger(SearchKeywordView.class);

    public interface SearchListener {
        void onClear();
        void onKeywordSelected(String keyword);
    }

    /**
     * Stays null until setDat is called; the text watcher skips filtering while it is null.
     */
    public KeywordAdapter adapter;
    public Context context;
    public LinearLayout container;
    public ListView resultList;
    public EditText searchField;

    public SearchListener listener;

    public SearchKeywordView(Context context) {
        super(context);

        this.context = context;
        this.setBackgroundColor(context.getResources().getColor(android.R.color.white));

        LayoutParams relativeParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        LinearLayout layout = new LinearLayout(this.context);
        layout.setLayoutParams(relativeParams);
        layout.setBackgroundColor(this.context.getResources().getColor(android.R.color.white));
        layout.setOrientation(LinearLayout.VERTICAL);

        this.addView(layout);
        container = layout;
    }

    public int dpToPx(int dp) {
        return ViewFactory.dpToPx(this.context, dp);
    }

    public void setupSearchField() {
        ViewFactory.createEditText(context);

        FormEditText keyword = ViewFactory.createEditText(context);

        keyword.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        keyword.setImeOptions(EditorInfo.IME_ACTION_DONE);
        keyword.setSingleLine(true);
        // Input is capped at 10 characters, so a filter constraint is never longer than that.
        keyword.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10), });
        keyword.setHint("請輸入關鍵字");

        Drawable imgClose = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        imgClose.setBounds(0, 0, imgClose.getIntrinsicWidth(), imgClose.getIntrinsicHeight());
        keyword.setCompoundDrawables(null, null, imgClose, null);

        keyword.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A release counts as a tap on the clear icon when its screen X is at or past the
                // field's right edge minus the icon's width. searchField is assigned at the end of
                // this method, before any touch can arrive. The event is consumed even when no
                // listener is set.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Touch released over the trailing clear icon
                    if (event.getRawX() >= (searchField.getRight() - searchField.getCompoundDrawables()[2]
                            .getBounds().width())) {
                        if (listener == null) return true;
                        listener.onClear();
                        return true;
                    }
                }
                return false;
            }
        });

        keyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter == null) return;
                // Filter.filter runs performFiltering on a worker thread and then publishResults
                // on the UI thread.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        container.addView(keyword);
        searchField = keyword;
    }

    public void setupResultList() {
        ListView resultList;

        resultList = new ListView(context);
        resultList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        resultList.setAdapter(adapter);

        container.addView(resultList);

        this.resultList = resultList;
    }

    /**
     * Order matters: the adapter must exist before setupResultList attaches it to the list.
     */
    public void setDat(List<String> itemList) {
        adapter = new KeywordAdapter(this.context, itemList);

        setupSearchField();
        setupResultList();
    }

    public void setHan(SearchListener listener) {
        this.listener = listener;
    }

    public class KeywordAdapter extends ArrayAdapter<String> implements Filterable {
        public List<String> allItems;
        public List<String> visibleItems;

        public class ViewHolder {
            public TextView label;
        }

        public KeywordAdapter(Context context, List<String> items) {
            // The superclass gets its own copy, which clear and add in publishResults change.
            // allItems is a separate copy those calls never touch, so every filter pass starts
            // from the full list.
            super(context, 0, new ArrayList<String>(items));

            this.allItems = new ArrayList<String>(items);
            this.visibleItems = this.allItems;
        }

        /**
         * Each keyword is quoted so regex characters match literally, and prefixed with (?i) so
         * case is ignored. find() accepts a match anywhere in the item, and the first hit ends the
         * loop. For example, the keywords ["ap", "zz"] match "Apple" on the first keyword.
         */
        public boolean matchesAny(String item, String[] keywords) {
            boolean matches = false;

            for (int i = 0; i < keywords.length; i++) {
                Pattern pattern = Pattern.compile(String.format("(?i)%s", Pattern.quote(keywords[i])));

                Matcher matcher = pattern.matcher(item);
                if (matcher.find()) {
                    matches = true;
                    break;
                }
            }

            return matches;
        }

        public String[] splitKeywords(String rawKeywords) {
            // Splits on runs of hyphens, whitespace, commas, equals signs, plus signs and colons;
            // for example, "red, blue+green" becomes ["red", "blue", "green"].
            String[] keywords = rawKeywords.split("[-\\s,=+:]+");
            return keywords;
        }

        @Override
        public Filter getFilter() {
            return new Filter() {
                @Override
                public FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();

                    String rawKeywords = constraint.toString().trim();

                    // Input that is empty or only whitespace restores the whole list.
                    if (rawKeywords.length() == 0) {
                        results.count = visibleItems.size();
                        results.values = visibleItems;
                    } else {
                        List<String> matches = new ArrayList<String>();

                        String[] keywords = splitKeywords(rawKeywords);
                        for (int i = 0; i < visibleItems.size(); i++) {
                            String item = visibleItems.get(i);

                            if (!matchesAny(item, keywords)) continue;
                            matches.add(item);
                        }

                        results.count = matches.size();
                        results.values = matches;
                    }
                    return results;
                }

                @Override
                public void publishResults(CharSequence constraint, FilterResults results) {
                    List<String> items = (List<String>) results.values;

                    KeywordAdapter.this.clear();

                    if (items != null) {
                        for (String item : items) {
                            KeywordAdapter.this.add(item);
                        }
                    }

                    KeywordAdapter.this.notifyDataSetChanged();
                }
            };
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String item = getItem(position);

            ViewHolder holder = null;
            // Rows are recycled through convertView. The click handler reads the label's current
            // text at tap time, so it reports the right keyword after the row is rebound to
            // another item.
            if (convertView == null) {
                convertView = new LinearLayout(context);
                convertView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

                final TextView label = ViewFactory.createTextView(context);
                label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                label.setPadding(dpToPx(10), dpToPx(15), dpToPx(10), dpToPx(15));
                label.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener == null) return;
                        SearchKeywordView.this.listener.onKeywordSelected(label.getText().toString());
                    }
                });

                ((LinearLayout) convertView).addView(label);

                holder = new ViewHolder();
                holder.label = label;

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.label.setText(item);

            return convertView;
        }
    }
}
