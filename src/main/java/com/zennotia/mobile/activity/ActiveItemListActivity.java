/*
 * Lists the member's currently published items as a variant of PubItemListActivity. It supplies
 * list type 2, a title that depends on sell mode, two sort buttons and an adapter whose detail tap
 * calls showLoadError with the item's objind and eHid. onCreate sets up the title bar and sort
 * bar; when getMemberId() is 0 it then posts a redirect to StartActivity and finishes. onNewIntent
 * rereads the extras, refreshes both titles and reloads through onSortChanged.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.SimpleItem;
import com.zennotia.mobile.ui.PubItemAdapter;

public class ActiveItemListActivity extends PubItemListActivity {
    /**
     * In sell mode the title is a fixed string; otherwise it is baseTitle followed by a fixed
     * suffix.
     */
    public final String getListingTitle() {
        return isSellMode() ? "曝光上架" : baseTitle + "上架中物件";
    }

    public final String getListingLabel() {
        return isSellMode() ? "曝光上架" : baseTitle + "上架中";
    }

    /**
     * The first button starts active with a down arrow, and sortParams is set to modification time
     * descending, so that order drives the initial load. The second button's label depends on
     * whether listType is "S".
     */
    public final void addSortBars() {
        View sortButton1 = getLayoutInflater().inflate(R.layout.view_sort_button, sortBar, false);
        ((TextView) sortButton1.findViewById(R.id.item_label)).setText("上架時間");
        sortButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByModTime(view);
            }
        });
        sortBar.addView(sortButton1);
        setSortButtonIcon(sortButton1.findViewById(R.id.item_label), R.drawable.ic_down_arrow);
        sortParams = PubItemActivity.SORT_MODTIME_DESC;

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
        return 2;
    }

    @Override
    public String getObjind() {
        return listType;
    }

    @Override
    public ArrayAdapter<SimpleItem> createAdapter() {
        PubItemAdapter adapter = new PubItemAdapter(getActivity(), R.layout.card_pub_item) {
            @Override
            public Integer getDateMode() {
                // The adapter's date mode follows the list type, 2 here.
                return ActiveItemListActivity.this.getListType();
            }

            @Override
            public boolean isSelectable() {
                return false;
            }
        };
        adapter.setListener(new PubItemAdapter.ItemActionListener() {
            @Override
            public void onDetailClick(View view, SimpleItem item) {
                showLoadError(item.getObjind(), item.geteHid());
            }

            @Override
            public void onExtendClick(View view, SimpleItem item) {
            }
        });
        adapter.setExtendEnabled(true);
        return adapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate callback");
        // Any exception during setup is logged and swallowed, so the member check below still
        // runs.
        try {
            super.onCreate(savedInstanceState);
            listTitleBar.setTitle(getListingLabel());
            // When a right menu exists, the title set by the superclass is kept.
            title = hasRightMenu ? title : getListingTitle();
            addSortBars();
            listTitleBar.setArrowIcon(R.drawable.ic_arrow);
            listTitleBar.setMenuListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    slidingMenu.toggle();
                }
            });
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        // With member id 0 the activity does not stay. The redirect is posted to the main looper
        // so it runs after onCreate returns, and it carries "updateItemList" and the original
        // objind extra.
        if (getMemberId() == 0) {
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ActiveItemListActivity.this, StartActivity.class);
                    intent.putExtra("redirect", "updateItemList");
                    intent.putExtra("objind", getIntent().getStringExtra("objind"));
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        logger.debug("onNewIntent callback");
        super.onNewIntent(intent);
        // setIntent comes first so that readIntentExtras reads the new extras rather than the
        // launching ones.
        setIntent(intent);
        readIntentExtras();
        listTitleBar.setTitle(getListingLabel());
        // Unlike onCreate, this replaces the title even when a right menu exists.
        title = getListingTitle();
        onSortChanged();
    }

    @Override
    public String getItemTypeName() {
        return title;
    }
}
