/*
 * Shows a selectable list of the member's listed items for sale ("S") or rent ("R"), chosen by
 * listType, and submits an update request for them. Tapping a card toggles its checkbox and
 * records its adapter position in selectedPositions, and the title bar button switches between
 * "全部更新" and "更新已勾選" to match. Pressing the button maps the positions to hids and sends them
 * through saveSortOrder. On success the selection is cleared and the list is reloaded with
 * onSortChanged. When getMemberId() is 0 after setup, the screen hands off to StartActivity.
 */
package com.zennotia.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.SimpleItem;
import com.zennotia.mobile.mgr.ItemActionManager;
import com.zennotia.mobile.ui.PubItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 物件列表/更新排序
 */
public class UpdateItemListActivity extends PubItemListActivity implements AdapterView.OnItemClickListener {
    public String pageTitle;

    /**
     * Attached to the title bar's confirm button in onCreate.
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            submitUpdateRequest();
        }
    };

    /**
     * Adds the sort buttons to sortBar. Only the listing-time button gets the descending icon, and
     * sortParams is set to match, so the list starts sorted by listing time, newest first.
     */
    private void addSortOptions() {
        View sortButton = getLayoutInflater().inflate(R.layout.sort_button, sortBar, false);
        ((TextView) sortButton.findViewById(R.id.label)).setText("上架時間");
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByModTime(view);
            }
        });
        sortBar.addView(sortButton);
        setSortButtonIcon(sortButton.findViewById(R.id.label), R.drawable.icon_sort_desc);
        sortParams = PubItemActivity.SORT_MODTIME_DESC;

        // The update-time sort button is only offered outside sell mode.
        if (!isSellMode()) {
            sortButton = getLayoutInflater().inflate(R.layout.sort_button, sortBar, false);
            ((TextView) sortButton.findViewById(R.id.label)).setText("更新時間");
            sortButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sortBySortTime(view);
                }
            });
            sortBar.addView(sortButton);
        }

        sortButton = getLayoutInflater().inflate(R.layout.sort_button, sortBar, false);
        // The price button's label follows the mode: sale price for selling, rent otherwise.
        String wording = isSellMode() ? "售價" : "租金";
        ((TextView) sortButton.findViewById(R.id.label)).setText(wording);
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sortByListprice(view);
            }
        });
        sortBar.addView(sortButton);
    }

    public void submitUpdateRequest() {
        // The count in the reason falls back to total when nothing is ticked. For example, 3
        // ticked cards give 3, while no ticks with total 12 give 12 and an empty hid list.
        String reason = String.format("廣告物件： 共 %d 筆", selectedPositions.isEmpty() ? (int) total : selectedPositions.size());
        List<Long> mergeList = new ArrayList<>();
        try {
          // selectedPositions holds adapter positions, not hids, so each is mapped back to its
          // item here. An empty set sends an empty list.
          for(final int index : selectedPositions) {
            SimpleItem item = itemAdapter.getItem(index);
            mergeList.add(item.getHid());
          }
        } catch(Exception ex) {
           logger.error(ex.getMessage());
           showShortToast(getString(R.string.errmsg_640));
           return;
        }
        saveSortOrder(getObjind(), mergeList, getKeyword(), reason, new ItemActionManager.UpdateCallback() {
            @Override
            public void onDone(String errorMessage) {
                // A null errorMessage means success. Any other value is logged and shown as the
                // generic error.
                if (errorMessage != null) {
                    logger.error(errorMessage);
                    showShortToast(getString(R.string.errmsg_640));
                } else {
                    // After a successful submit, the ticks are dropped, the list is reloaded and
                    // the button goes back to the update-all label.
                    selectedPositions.clear();
                    onSortChanged();
                    listTitleBar.setButtonText("全部更新");
                    Toast.makeText(getApplicationContext(),
                            "更新需求已送出",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });//end saveSortOrder
    }

    /**
     * Fixed code 1. getListType's fixed 2 is also passed to the adapter as its date mode.
     */
    public Integer getPageModeCode() {
        return 1;
    }

    @Override
    public Integer getListType() {
        return 2;
    }

    @Override
    public String getObjind() {
        // The objind sent with the request is the listType value.
        return listType;
    }

    @Override
    public String getKeyword() {
        return keyword;
    }

    @Override
    public ArrayAdapter<SimpleItem> createAdapter() {
        // Every card can be ticked, and its date display uses getListType's value.
        return new PubItemAdapter(getActivity(), R.layout.card_pub_item) {
            @Override
            public Integer getDateMode() {
                return UpdateItemListActivity.this.getListType();
            }

            @Override
            public boolean isSelectable() {
                return true;
            }
        };
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate callback");
        // Setup errors are logged and swallowed, so the login check below still runs.
        try {
            super.onCreate(savedInstanceState);
            // Only "S" and "R" set a title. Any other listType leaves the title bar as the parent
            // set it.
            if ("S".equals(listType)) {
                pageTitle = "出售更新排序";
                listTitleBar.setTitle(pageTitle);
            } else if ("R".equals(listType)) {
                pageTitle = "出租更新排序";
                listTitleBar.setTitle(pageTitle);
            }
            addSortOptions();
            listView.setOnItemClickListener(this);
            listTitleBar.setButtonText("全部更新");
            listTitleBar.setConfirmListener(submitClickListener);
            listTitleBar.applyButtonTheme();
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage());
        }
        //未登入時經啟動頁重新導向
        if (getMemberId() == 0L) {
            // The redirect is posted to the main looper, so it runs after onCreate returns. It
            // carries a redirect tag and the original objind extra, and finish() removes this
            // screen from the back stack.
            new Handler(getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(UpdateItemListActivity.this, StartActivity.class);
                    intent.putExtra("redirect", "updateItemList");
                    intent.putExtra("objind", getIntent().getStringExtra("objind"));
                    startActivity(intent);
                    finish();
                }
            });//end post
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items with no manual updates left for today cannot be checked; this returns before the
        // checkbox or selectedPositions changes.
        if (itemAdapter.getItem(position).getRemainManualSortableNumber() == 0) {
            Toast.makeText(
                    getApplicationContext(),
                    "今日更新次數已使用完畢",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
        // The checkbox state after toggling decides whether the position is added to or removed
        // from selectedPositions.
        checkBox.toggle();
        if (checkBox.isChecked()) {
            view.setBackgroundColor(getResources().getColor(R.color.bg_report_item));
            selectedPositions.add(position);
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.bg_transparent));
            selectedPositions.remove(position);
        }
        //change button text
        if (selectedPositions.isEmpty()) {
            listTitleBar.setButtonText("全部更新");
        } else {
            listTitleBar.setButtonText("更新已勾選");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        logger.debug("onNewIntent callback");
        super.onNewIntent(intent);
        // setIntent must come before readIntentExtras so the new extras are the ones read. The
        // titles here use different wording from onCreate's.
        setIntent(intent);
        readIntentExtras();
        if ("S".equals(listType)) {
            pageTitle = "出售物件更新";
            listTitleBar.setTitle(pageTitle);
        } else if ("R".equals(listType)) {
            pageTitle = "出租物件更新";
            listTitleBar.setTitle(pageTitle);
        }
        onSortChanged();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getItemTypeName() {
        return pageTitle;
    }

    @Override
    public void onNotifListChanged(Intent intent) {
        //出售類型時重新下載清單
        if (listType.intern() == "S".intern()) {
            showLoadingDialog("下載物件清單中");
            onSortChanged();
        }
    }

    @Override
    public void updateEmptyState() {
        // With no items in the list, the submit button is disabled.
        listTitleBar.setButtonEnabled(total > 0L);
    }

    @Override
    public void clearSelection() {
        super.clearSelection();
        // The null check lets this run even when listTitleBar is not set yet.
        if (listTitleBar != null) {
            listTitleBar.setButtonText("全部更新");
        }
    }
}//end class
