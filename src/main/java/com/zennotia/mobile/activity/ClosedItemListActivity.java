/*
 * Lists the member's closed deals as a PubItemListActivity variant with list type 4 and an adapter
 * without selection. onCreate adds two sort buttons (close time, starting descending, and price),
 * wires the arrow to the sliding menu and sets the titles. onNewIntent rereads the extras, resets
 * the titles and reloads through onSortChanged. sortByCloseTime flips between the two closedate
 * orders, updates the arrow and shows a loading message before reloading.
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

public class ClosedItemListActivity extends PubItemListActivity {

    /**
     * Each order is a column name and a direction. sortByCloseTime compares them by content with
     * Arrays.equals, so any other sortParams, such as a price order, switches to descending.
     */
    public String[] sortAscending = new String[]{"closedate", "asc"};
    public String[] sortDescending = new String[]{"closedate", "desc"};


    private void addSortBar() {
        View sortButton1 = getLayoutInflater().inflate(R.layout.view_sort_button, sortBar, false);
        ((TextView) sortButton1.findViewById(R.id.item_label)).setText("成交時間");
        sortButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByCloseTime(view);
            }
        });
        sortBar.addView(sortButton1);
        setSortButtonIcon(sortButton1.findViewById(R.id.item_label), R.drawable.ic_down_arrow);
        // Close time descending is the starting order, so the first load shows the newest deals
        // first.
        sortParams = sortDescending;

        View sortButton2 = getLayoutInflater().inflate(R.layout.view_sort_button, sortBar, false);
        ((TextView) sortButton2.findViewById(R.id.item_label)).setText("S".equals(listType) ? "售價" : "租金");
        sortButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByListprice(view);
            }
        });
        sortBar.addView(sortButton2);
    }

    @Override
    public Integer getListType() {
        return 4;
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
                // The adapter's date mode follows the list type, 4 here.
                return ClosedItemListActivity.this.getListType();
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
        addSortBar();
        listTitleBar.setArrowIcon(R.drawable.ic_arrow);
        listTitleBar.setMenuListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                slidingMenu.toggle();
            }
        });
        listTitleBar.setTitle(baseTitle + "已成交");
        // When a right menu exists, the title set by the superclass is kept.
        title = hasRightMenu ? title : baseTitle + "已成交物件";
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // setIntent comes first so that readIntentExtras reads the new extras.
        readIntentExtras();
        listTitleBar.setTitle(baseTitle + "已成交");
        title = baseTitle + "已成交物件";
        onSortChanged();
    }

    @Override
    public String getItemTypeName() {
        return title;
    }

    public void sortByCloseTime(View sortButton) {
        if (Arrays.equals(sortParams, sortDescending)) {
            // desc --> asc
            sortParams = sortAscending;
            // The icon view is found by the tag "sortButton" inside the clicked button, while
            // addSortBar reached it through the item_label id.
            setSortButtonIcon(sortButton.findViewWithTag("sortButton"), R.drawable.ic_up_arrow);
            showLoadingDialog("成交時間由舊到新排序");
        } else {
            sortParams = sortDescending;
            setSortButtonIcon(sortButton.findViewWithTag("sortButton"), R.drawable.ic_down_arrow);
            showLoadingDialog("成交時間由新到舊排序");
        }
        // Runs after sortParams is set, so the reload uses the new order.
        onSortChanged();
    }

}
