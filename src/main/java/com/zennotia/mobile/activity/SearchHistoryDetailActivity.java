/*
 * Shows the saved conditions of one search history entry as label and value rows, followed by a
 * row with two buttons. The entry, its type and its option list come from the launching intent.
 * The options are sorted by their sort key, then those with no value or the no-limit value are
 * skipped. MRT and school options become two rows each, and input ranges are collected along the
 * way. Both buttons reopen the sell or rent search screen with the same bundle. They differ only
 * in whether the search runs at once.
 */
package com.zennotia.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotia.mobile.R;
import app.core.MainApplication;
import com.zennotia.mobile.data.ItemSearchOptonInputRange;
import com.zennotia.mobile.data.SearchHistory;
import com.zennotia.mobile.data.SearchHistoryDetail;
import com.zennotia.mobile.ui.ToolbarHelper;

import app.util.AndroidUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SearchHistoryDetailActivity extends BaseActivity {

    public String className = SearchHistoryDetailActivity.class.getName();
    public SearchHistory searchHistory;
    public String objind;
    /**
     * Set only when the intent has extras; hasSchoolOption and hasMrtOption iterate it, and their
     * button listeners exist only in that case.
     */
    public ArrayList<SearchHistoryDetail> options;
    /**
     * Collects the input range of each shown option; it is forwarded to the search screen only
     * when non-empty.
     */
    public ArrayList<ItemSearchOptonInputRange> rangeList = new ArrayList<>();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_history_detail);

        new ToolbarHelper(this)
                .setProgressVisibility(View.GONE)
                .setTitle(getString(R.string.title_favorite_recommend_search_conditions));

        try {
            Bundle b = getIntent().getExtras();
            // With no extras nothing is read and no rows or buttons are added, leaving the screen
            // empty below the toolbar.
            if (b != null) {
                searchHistory = (SearchHistory) b.getSerializable("searchHistory");

                objind = b.getString("objind");

                options = (ArrayList<SearchHistoryDetail>) b.getSerializable("optionsList");

                // Sorting before the loop fixes the display order of rows to ascending getSort
                // values.
                Collections.sort(options, new DetailSortComparator());//排序

                LinearLayout llView = (LinearLayout) findViewById(R.id.ll_history_detail_option);
                LayoutInflater inflater = getActivity().getLayoutInflater();
                for (SearchHistoryDetail item : options) {
                    // Options with an empty description or the no-limit value get no row and add
                    // nothing to rangeList.
                    if (!item.getDesc().equals("") && !item.getDesc().equals("不限")) {
                        View option = inflater.inflate(R.layout.search_history_entry, null);
                        TextView tvVal1 = option.findViewById(R.id.search_history_val1);
                        TextView tvVal2 = option.findViewById(R.id.search_history_val2);

                        // MRT and school descriptions hold two parts separated by "/"
                        if (item.getKeyName().equals("mrt_l")) {
                            String[] parts = item.getDesc().split("/");
                            // A description such as "A/B" splits into two parts; the first row
                            // shows "title: A". Any other part count leaves both text views with
                            // their layout defaults.
                            if (parts.length == 2) {
                                tvVal1.setText(item.getTitle() + ": ");
                                tvVal2.setText(parts[0]);
                            }

                        } else if (item.getKeyName().equals("sch_l")) {
                            String[] parts = item.getDesc().split("/");
                            if (parts.length == 2) {
                                tvVal1.setText(item.getTitle() + ": ");
                                tvVal2.setText(parts[0]);
                            }
                        } else {
                            tvVal1.setText(item.getTitle() + ": ");
                            tvVal2.setText(item.getDesc());
                        }

                        LinearLayout.LayoutParams contactInfoParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // One params object is reused for every row added in this iteration.
                        llView.addView(option, contactInfoParam);

                        // second row with the station or school name
                        if (item.getKeyName().equals("mrt_l")) {
                            View option1 = inflater.inflate(R.layout.search_history_entry, null);
                            TextView tvVal1_1 = option1.findViewById(R.id.search_history_val1);
                            TextView tvVal2_1 = option1.findViewById(R.id.search_history_val2);
                            String[] parts = item.getDesc().split("/");
                            if (parts.length == 2) {
                                tvVal1_1.setText("捷運站名: ");
                                tvVal2_1.setText(parts[1]);
                            }
                            llView.addView(option1, contactInfoParam);
                        } else if (item.getKeyName().equals("sch_l")) {
                            View option1 = inflater.inflate(R.layout.search_history_entry, null);
                            TextView tvVal1_1 = option1.findViewById(R.id.search_history_val1);
                            TextView tvVal2_1 = option1.findViewById(R.id.search_history_val2);
                            String[] parts = item.getDesc().split("/");
                            if (parts.length == 2) {
                                tvVal1_1.setText("學校名稱: ");
                                tvVal2_1.setText(parts[1]);
                            }
                            llView.addView(option1, contactInfoParam);
                        }

                        if (item.getItemSearchOptonInputRange() != null) {
                            rangeList.add(item.getItemSearchOptonInputRange());
                        }
                    }
                }

                // Added after all option rows so the buttons sit at the bottom of the list.
                LinearLayout reSearchLayout = createButtonRow(this);
                llView.addView(reSearchLayout);


            }
        } catch (IndexOutOfBoundsException ie) {
            ie.printStackTrace();
            Toast.makeText(MainApplication.getAppContext(), "物件發生點小問題 無法開啟物件", Toast.LENGTH_SHORT).show();
        }


    }

    public final LinearLayout createButtonRow(Context context) {
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The 16dp top and bottom margins separate the button row from the last option row and the
        // screen edge.
        lParams.topMargin = lParams.bottomMargin = dpToPx(16);

        LinearLayout llLayout = new LinearLayout(context);
        llLayout.setLayoutParams(lParams);
        llLayout.setOrientation(LinearLayout.HORIZONTAL);

        //re-edit btn
        LinearLayout.LayoutParams reEditBtnLp = new LinearLayout.LayoutParams(0, dpToPx(40));
        // Width 0 with weight 0.5 on both buttons splits the row width equally between them.
        reEditBtnLp.weight = 0.5f;
        reEditBtnLp.leftMargin = dpToPx(16);
        Button reEditBtn = new Button(context);
        reEditBtn.setLayoutParams(reEditBtnLp);
        reEditBtn.setTextSize(16);
        reEditBtn.setBackgroundColor(Color.parseColor("#999999"));
        reEditBtn.setTextColor(getResources().getColor(R.color.white2));
        reEditBtn.setText(R.string.string_re_edit);
        reEditBtn.setMinWidth(dpToPx(155));
        reEditBtn.setOnClickListener(new SearchEditListener());
        llLayout.addView(reEditBtn, reEditBtnLp);

        //re-search btn
        LinearLayout.LayoutParams reSearchBtnLp = new LinearLayout.LayoutParams(0, dpToPx(40));
        reSearchBtnLp.weight = 0.5f;
        // With the edit button's left margin, this gives 16dp at both outer edges and 16dp between
        // the buttons.
        reSearchBtnLp.leftMargin = reSearchBtnLp.rightMargin = dpToPx(16);

        Button reSearchBtn = new Button(context);
        reSearchBtn.setLayoutParams(reSearchBtnLp);
        reSearchBtn.setTextSize(16);

        int[] colorArray = new int[] {
                Color.parseColor("#FF6100"),
                Color.parseColor("#FF9F00")
        };
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colorArray);
        AndroidUtils.setViewBackground(reSearchBtn,gd);
        reSearchBtn.setTextColor(getResources().getColor(R.color.white2));
        reSearchBtn.setText(R.string.string_re_search);
        reSearchBtn.setMinWidth(dpToPx(155));
        reSearchBtn.setOnClickListener(new SearchOpenListener());
        llLayout.addView(reSearchBtn, reSearchBtnLp);



        return llLayout;
    }

    /**
     * Reopens the search screen with the saved conditions and "search" false, so the user can
     * change them before searching.
     */
    public class SearchEditListener implements View.OnClickListener {

        public SearchEditListener() {
        }

        @Override
        public void onClick(View view) {
            try {
                Intent i;
                // Type "S" opens the sell search screen; any other value opens the rent one.
                if (objind.equals("S")) {
                    i = new Intent(SearchHistoryDetailActivity.this, SellSearchActivity2.class);
                } else {
                    i = new Intent(SearchHistoryDetailActivity.this, RentSearchActivity2.class);
                }
                // CLEAR_TOP makes an existing instance of the target screen come to the top, with
                // the screens above it cleared, instead of stacking a second copy.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putSerializable("searchHistory", searchHistory);
                bundle.putBoolean("search", false);

                // School takes priority: when both school and MRT options are present, only the
                // school type is sent.
                if (hasSchoolOption()) {
                    bundle.putString(ItemSearchActivity.typeKey, ItemSearchActivity.schoolType);
                } else if (hasMrtOption()) {
                    bundle.putString(ItemSearchActivity.typeKey, ItemSearchActivity.mrtType);
                }

                if (!rangeList.isEmpty()){
                    bundle.putSerializable("rangeList", rangeList);
                }

                i.putExtras(bundle);
                // This screen finishes before the search screen starts, so back navigation does
                // not return to it.
                finish();
                startActivityOptional(i, false);
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
                Toast.makeText(MainApplication.getAppContext(), "物件發生點小問題 無法開啟物件", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Same bundle as SearchEditListener except "search" is true.
     */
    public class SearchOpenListener implements View.OnClickListener {

        public SearchOpenListener() {
        }

        @Override
        public void onClick(View view) {
            try {
                Intent i;
                if (objind.equals("S")) {
                    i = new Intent(SearchHistoryDetailActivity.this, SellSearchActivity2.class);
                } else {
                    i = new Intent(SearchHistoryDetailActivity.this, RentSearchActivity2.class);
                }
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Bundle bundle = new Bundle();
                bundle.putSerializable("searchHistory", searchHistory);
                bundle.putBoolean("search", true);

                if (hasSchoolOption()) {
                    bundle.putString(ItemSearchActivity.typeKey, ItemSearchActivity.schoolType);
                } else if (hasMrtOption()) {
                    bundle.putString(ItemSearchActivity.typeKey, ItemSearchActivity.mrtType);
                }

                if (!rangeList.isEmpty()){
                    bundle.putSerializable("rangeList", rangeList);
                }

                i.putExtras(bundle);
                finish();
                startActivityOptional(i, false);
            } catch (IndexOutOfBoundsException ie) {
                ie.printStackTrace();
                Toast.makeText(MainApplication.getAppContext(), "物件發生點小問題 無法開啟物件", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Uses the same empty and no-limit filter as the display loop, so it reports true only for a
     * school option that was shown.
     */
    public boolean hasSchoolOption() {
        for (SearchHistoryDetail item : options) {
            if ((!item.getDesc().equals("")) && (!item.getDesc().equals("不限"))) {
                if (item.getKeyName().equals("sch_l")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Mirrors hasSchoolOption for the MRT key; it is consulted only when no school option is
     * present.
     */
    public boolean hasMrtOption() {
        for (SearchHistoryDetail item : options) {
            if ((!item.getDesc().equals("")) && (!item.getDesc().equals("不限"))) {
                if (item.getKeyName().equals("mrt_l")) {
                    return true;
                }
            }
        }
        return false;
    }

    public class DetailSortComparator implements Comparator<SearchHistoryDetail> {
        @Override
        public int compare(SearchHistoryDetail arg0, SearchHistoryDetail arg1) {
            // Delegates to the sort value's own compareTo, so the order follows that type's
            // natural ordering.
            return arg0.getSort().compareTo(arg1.getSort());
        }
    }

}
