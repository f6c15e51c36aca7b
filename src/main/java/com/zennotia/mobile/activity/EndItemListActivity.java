/*
 * Shows PubItemListActivity's item list with two sort controls: one toggles the "endtime" sort
 * between descending and ascending, and the other calls sortByListprice. List type 3 also serves
 * as the adapter's date mode, and its item cards cannot be selected. A new intent re-reads the
 * extras, resets the titles and reloads with the current sort.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.SimpleItem;
import com.zennotia.mobile.ui.PubItemAdapter;

import java.util.Arrays;

public class EndItemListActivity extends PubItemListActivity {
    public String[] ascSort = new String[]{"endtime", "asc"};
    public String[] descSort = new String[]{"endtime", "desc"};

    /**
     * The first control starts as descending with a down arrow, so sortParams must be descSort
     * here; sortByCloseTime compares against it to know which way to flip.
     */
    private void addSortBar() {
        // add sort bar
        View sortView = getLayoutInflater().inflate(R.layout.sort_bottom, sortBar, false);
        ((TextView) sortView.findViewById(R.id.sort_title)).setText("關閉時間");
        sortView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortByCloseTime(v);
            }
        });
        sortBar.addView(sortView);
        setSortButtonIcon(sortView.findViewById(R.id.sort_title), R.drawable.ic_arrow_down);
        sortParams = descSort;

        // add 2nd sort bar
        View sortView2 = getLayoutInflater().inflate(R.layout.sort_bottom, sortBar,
                false);
        // The second control's label depends on whether listType is "S" or anything else.
        String sortTitle =
                "S".equals(listType) ? "售價" : "租金";
        ((TextView) sortView2.findViewById(R.id.sort_title))
                .setText(sortTitle);
        sortView2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sortByListprice(v);
            }
        });
        sortBar.addView(sortView2);
    }

    @Override
    public Integer getListType() {
        // The same value also becomes the adapter's date mode through getDateMode.
        return 3;
    }

    @Override
    public String getObjind() {
        return listType;
    }

    @Override
    public ArrayAdapter<SimpleItem> createAdapter() {
        return new PubItemAdapter(getActivity(), R.layout.card_pub_item) {

            @Override
            public Integer getDateMode() {
                return EndItemListActivity.this.getListType();
            }

            @Override
            public boolean isSelectable() {
                return false;
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listTitleBar.setTitle(baseTitle + "關閉中");

        // With a right menu, the title set by the superclass is kept.
        title = hasRightMenu ? title
                : (baseTitle + "關閉中物件");
        addSortBar();
        listTitleBar.setArrowIcon(R.drawable.arrow_left);
        listTitleBar.setMenuListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

        readIntentExtras();
        listTitleBar.setTitle(baseTitle + "關閉中");
        // Unlike onCreate, this sets the title no matter what hasRightMenu is.
        title = baseTitle + "關閉中物件";

        // Reloads with whatever sortParams is current, so a new intent keeps the chosen order.
        onSortChanged();
    }

    @Override
    public String getItemTypeName() {
        return title;
    }

    public void sortByCloseTime(View view) {
        // Arrays.equals compares contents, so any {"endtime","desc"} array matches, not only the
        // same instance; from descending the sort becomes ascending with an up arrow, and any
        // other state goes back to descending.
        if (Arrays.equals(sortParams, descSort)) {
            sortParams = ascSort;
            // The icon view is found by its tag inside the clicked control, unlike addSortBar,
            // which passes the title view.
            setSortButtonIcon(view.findViewWithTag("sortButton"),
                    R.drawable.ic_arrow_up);
            showLoadingDialog("關閉時間由舊到新排序");
        } else {
            sortParams = descSort;
            setSortButtonIcon(view.findViewWithTag("sortButton"),
                    R.drawable.ic_arrow_down);
            showLoadingDialog("關閉時間由新到舊排序");
        }
        onSortChanged();
    }
}
