/*
 * Shows the in-stock list of published items on top of PubItemListActivity. onCreate builds the
 * sort bar from SortItem: time and price, plus potential buyers in sell mode. Each tap rewrites
 * the shared sortParams, moves the arrow icon, shows a loading dialog and calls onSortChanged to
 * reload. updateEmptyState sets hasPriorityItem from the first item of the first page under the
 * default time-descending sort, and onBackPressed reads it to decide whether to ask before
 * leaving. The "from" or "gaCode" intent extra is logged both on creation and on each new intent.
 */
package com.zennotia.mobile.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import app.core.EventNames;

import com.zennotia.mobile.R;
import com.zennotia.mobile.data.SimpleItem;
import com.zennotia.mobile.ui.PubItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PubInStockItemListActivity extends PubItemListActivity {

    /**
     * Bound from R.id.instock_ad_block. setupInStockAdBlock shows it and its close button hides
     * it, but updateEmptyState makes it visible again on every update in sell mode.
     */
    @BindView(R.id.instock_ad_block) protected View mInStockAdBlockView;

    /**
     * Written only by updateEmptyState and read by onBackPressed; it stays false until a loaded
     * page qualifies.
     */
    public boolean hasPriorityItem = false;

    private String getStockTitle() {
        // In sell mode the title ignores baseTitle; otherwise baseTitle is prefixed, so an unset
        // baseTitle of "" yields just the suffix.
        return isSellMode() ? "可售庫存" : baseTitle + "庫存中物件";
    }

    private String getStockSubtitle() {
        return isSellMode() ? "可售庫存" : baseTitle + "庫存中";
    }

    private void addSortButtons() {
        // add and setup sort buttons (icon, text)
        boolean isSellMode = isSellMode();
        // The list order is the order the buttons appear in sortBar; buyer is appended only in
        // sell mode.
        List<SortItem> sortItems = new ArrayList<>();
        sortItems.add(SortItem.modtime);
        sortItems.add(SortItem.price);
        if (isSellMode) {
            sortItems.add(SortItem.buyer);
        }

        for (SortItem c : sortItems) {
            addSortButton(c);
        }
    }
    /**
     * Inflates one sort_button into sortBar and wires its click. Only the modtime button is marked
     * as the default, which also sets sortParams to {"modtime","desc"} while the bar is built, so
     * a list loaded afterward starts newest-first unless something else changes sortParams.
     */
    public final void addSortButton(SortItem c) {
        // the modification time button is the default sort
        boolean isDefaultSort = c == SortItem.modtime;
        String text = c.label;
        View.OnClickListener listener = null;

        // price label depends on sale or rent
        if (c == SortItem.modtime) {
            text = c.label;
        } else if (c == SortItem.price) {
            // Any listType other than "S", including null, gets the rent label, so the enum's own
            // label for price is never shown.
            text = "S".equals(listType) ? "售價" : "租金";
        }

        // set listener of click action
        final SortItem sortTab = c;
        // Price taps go to the inherited sortByListprice, which toggles on the "listprice" arrays,
        // so SortItem.price's own "price" arrays are not used by this button. Modtime and buyer
        // taps go to applySort.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sortTab == SortItem.price) {
                    sortByListprice(view);
                } else {
                    applySort(view, sortTab);
                }
            }
        };

        LayoutInflater li = getLayoutInflater();
        // Inflated with attachToRoot false, so layout params come from sortBar while the view is
        // added explicitly a few lines below.
        View sortButton = li.inflate(R.layout.sort_button, sortBar, false);
        ((TextView)sortButton.findViewById(R.id.label)).setText(text);
        sortButton.setOnClickListener(listener);
        sortBar.addView(sortButton);
        if (isDefaultSort) {
            // mark the default sort as descending
            setSortButtonIcon(sortButton.findViewById(R.id.label), R.drawable.ic_arrow_down_white_24dp);
            // Holds the enum's own array instance; later toggles compare with Arrays.equals, so
            // matching works on content either way.
            sortParams = c.sortDESC;
        }
    }

    /**
     * "from" takes precedence: when it is present but not "notice", nothing is logged and any
     * "gaCode" extra is ignored.
     */
    public final void handleIntentTracking(Intent intent) {
        if (intent.hasExtra("from")) {
            String fromType = intent.getStringExtra("from");
            if ("notice".equals(fromType)) {
                // if this activity start from notice
                logAnalyticsEvent(EventNames.messageSellItemOnsale);
            }
        } else if (intent.hasExtra("gaCode")) {
            String gaCode = intent.getStringExtra("gaCode");
            logAnalyticsEvent(gaCode);
        }
    }

    /**
     * Lets the dialog's leave button reach the superclass back handling directly; calling
     * onBackPressed there would show the priority dialog again while hasPriorityItem is still
     * true.
     */
    public void callSuperBackPressed() {
        super.onBackPressed();
    }

    /**
     * Starts PopularAnalysisActivity for one item, passing its hid as a long under the "hid" key.
     */
    public void openPopularAnalysis(long hid) {
        Intent it = new Intent(this, PopularAnalysisActivity.class);
        it.putExtra("hid", hid);
        startActivity(it);
    }

    /**
     * Fills the block's title and message through Html.fromHtml so the bold tags render, then
     * shows it. The close tap logs an analytics event before hiding the block.
     */
    public final void setupInStockAdBlock() {
        final View adBlock = mInStockAdBlockView;
        View close = adBlock.findViewById(R.id.close);
        TextView title = (TextView)adBlock.findViewById(R.id.title);
        TextView message = (TextView)adBlock.findViewById(R.id.message);

        title.setText(Html.fromHtml("<b>庫存是什麼?</b>"));
        message.setText(Html.fromHtml("建議你將手上<b>『可銷售』物件放進庫存中</b>，進行\"潛在買家\"優勢分析！若非『可銷售』物件，請移至關閉中。"));

        adBlock.setVisibility(View.VISIBLE);

        close.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                logAnalyticsEvent(EventNames.btnSellItemOnsaleInfo);
                adBlock.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Buyer is one-way: it always sets ascending, and the clearSortDrawables call after
     * setSortButtonIcon strips the arrow from every tagged button, this one included. Every other
     * item toggles its direction.
     */
    public void applySort(View view, SortItem st) {
        if (st == SortItem.buyer) {
            logAnalyticsEvent(EventNames.btnSellItemOnsaleProspectiveBuyerListSort);
            sortParams = st.sortASC;
            // findViewWithTag searches the tapped button and its children, so the icon lands only
            // on that button's tagged label.
            setSortButtonIcon(
                    view.findViewWithTag("sortButton"),
                    R.drawable.ic_arrow_up_white_24dp);

            clearSortDrawables();
            showLoadingDialog(String.format("%s排序", st.label));
        } else {
            // toggle between descending and ascending
            if(Arrays.equals(sortParams, st.sortDESC)) {
                // Example: right after onCreate sortParams is {"modtime","desc"}, so the first
                // modtime tap switches to ascending, while a modtime tap after a price sort finds
                // no match and goes descending.
                sortParams = st.sortASC;
                setSortButtonIcon(
                        view.findViewWithTag("sortButton"),
                        R.drawable.ic_arrow_up_white_24dp);
                showLoadingDialog(String.format("%s由舊到新排序", st.label));
            } else {
                sortParams = st.sortDESC;
                setSortButtonIcon(
                        view.findViewWithTag("sortButton"),
                        R.drawable.ic_arrow_down_white_24dp);
                showLoadingDialog(String.format("%s由新到舊排序", st.label));
            }
        }
        // Runs on every branch, so the list reloads with the new sortParams after the loading
        // dialog is shown.
        onSortChanged();

    }   // end applySort

    @Override
    public Integer getListType() {
        // This value is also returned as the adapter's date mode below.
        return 1;
    }

    @Override public String getObjind() {
        // The same listType that selects the card layout and the price label.
        return listType;
    }

    @Override
    public ArrayAdapter<SimpleItem> createAdapter() {
        // A listType of "S" picks the in-sale card layout; any other value uses the plain card.
        PubItemAdapter lineAdapter = new PubItemAdapter(
                getActivity(),
                "S".equals(listType) ? R.layout.card_pub_item_in_sale :
                        R.layout.card_pub_item
        ) {
            @Override
            public Integer getDateMode() {
                return PubInStockItemListActivity.this.getListType();
            }

            @Override
            public boolean isSelectable() {
                // Cards cannot be selected in this list.
                return false;
            }
        };

        lineAdapter.setListener(new PubItemAdapter.ItemActionListener() {
            @Override
            public void onDetailClick(View view, SimpleItem item) {
                logger.debug("==>han callback");
                logger.debug("===> han callback: " + item.geteHid() + " > " + item.getObjind());
                // Detail taps open the popularity analysis for the item's hid; extend taps do
                // nothing.
                openPopularAnalysis(item.getHid());
            }

            @Override
            public void onExtendClick(View view, SimpleItem item) {
                // nothing
            }
        });

        return lineAdapter;
    }

    @Override
    public void onBackPressed() {
        // With no priority item, back behaves normally. Otherwise the non-cancelable dialog makes
        // the user choose: the positive button only dismisses and keeps the screen, and the
        // neutral one leaves through callSuperBackPressed.
        if (!hasPriorityItem) {
            callSuperBackPressed();
            return;
        }

        final AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(Html.fromHtml("<b>目前您<font color='#E37C21'>庫存擁有優勢物件</font>！</b><br>符合範例網買家偏好，建議『<font color='#477CD9'>開啟物件</font>』功能上架物件，有機會獲得較好瀏覽唷！"))
                .setCancelable(false)
                .setPositiveButton("返回管理", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setNeutralButton("離開", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callSuperBackPressed();
                    }
                }).create();

        // Button colors and message gravity are set in the show listener because the AlertDialog
        // buttons and message view are available only once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface arg0) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.parseColor("#477CD9"));
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#477CD9"));
                ((TextView)dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
            }
        });

        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // listTitleBar, sortBar and mInStockAdBlockView are dereferenced below, so they must
        // already be set when super.onCreate returns.
        super.onCreate(savedInstanceState);

        // toolbar: switch title for particular mode
        listTitleBar.setTitle(getStockSubtitle());
        // When hasRightMenu is true, the inherited title is kept; onNewIntent, by contrast, always
        // replaces it with the stock title.
        title = hasRightMenu ? title : getStockTitle();

        // setup sort bar buttons
        addSortButtons();

        // add contextual UI controller for in-stock mode
        setupInStockAdBlock();

        // The arrow is swapped for a menu icon whose tap toggles slidingMenu, which must already
        // have been built by initRightMenu.
        listTitleBar.setArrowIcon(R.drawable.ic_menu_white_24dp);
        listTitleBar.setMenuListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                slidingMenu.toggle();
            }
        });
        // Close goes through onBackPressed, so the priority-item dialog still applies.
        listTitleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // behavior upon where it started
        Intent it = getIntent();
        handleIntentTracking(it);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that any later getIntent() call, readIntentExtras included,
        // sees the new intent instead of the launching one.
        setIntent(intent);
        readIntentExtras();

        // refresh the titles for the new intent
        listTitleBar.setTitle(getStockSubtitle());
        title = getStockTitle();
        // Reloads with the current sortParams, so the sort chosen before the new intent is kept.
        onSortChanged();

        // for handle new intent
        handleIntentTracking(intent);
    }

    @Override
    public String getItemTypeName() {
        // Returns title, so it changes whenever onCreate, onNewIntent or switchDownloadSource
        // rewrites that field.
        return title;
    }

    @Override
    public void updateEmptyState() {
        super.updateEmptyState();

        if (isSellMode()) {
            // always show the advertisement block for in-stock item mode
            mInStockAdBlockView.setVisibility(View.VISIBLE);
            // check if the first item is a 'priority promotion' object
            boolean isFirstPage = (pageNum - 1) == 1;
            boolean isEmpty = itemAdapter.isEmpty();
            // Only the default newest-first time order counts, since any other order changes which
            // item comes first.
            boolean isDesc = Arrays.equals(sortParams, SortItem.modtime.sortDESC);
            if (isFirstPage && isDesc && !isEmpty) {
                // A flag of 1 marks a priority item and any other value clears it. On later pages
                // or under other sorts, hasPriorityItem keeps its previous value.
                int flag = itemAdapter.getItem(0).getIsBuyerFavorUp();
                hasPriorityItem = (flag == 1);

            }
            // An empty list always clears the flag, so a back press then leaves without a dialog.
            if (isEmpty)
                hasPriorityItem = false;
        }
    }

    /**
     * Each constant builds its own two-element {field, direction} arrays from its field name;
     * buyer, for example, gives {"buyer","asc"} and {"buyer","desc"}. The label is the button text
     * except for price.
     */
    public enum SortItem {
        modtime("庫存時間", "modtime"),
        price("售價or租金", "price"),
        buyer("潛在買家","buyer");

        protected String label;         //text pattern
        protected String[] sortASC;
        protected String[] sortDESC;

        SortItem(String _label, String _field) {
            label = _label;
            sortASC = new String[] { _field, "asc" };
            sortDESC = new String[] { _field, "desc" };
        }

        public static SortItem[] getAll() {
            // Returns a new array in declaration order, so callers may change it without touching
            // the enum.
            SortItem[] arr = { modtime, price, buyer };

            return arr;
        }
    }
}   // end class
