/*
 * Shows the member's stock items as a paged, checkable list and passes the checked ones to
 * PublishConfirmActivity for publishing. onCreate first requests the publish amount. Its callback
 * stores the returned product and quota, and only then starts the first list request. The list
 * callback appends items, writes the summary line and advances the page. Scrolling near the end
 * marks another page as pending, and the idle scroll state loads it. Row clicks add or remove
 * adapter positions in checkedPositions, capped by the quota, and the toolbar confirm button is
 * enabled only while that set is non-empty.
 */
package com.zennotia.mobile.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.util.AndroidUtils;

import com.andreabaccega.widget.FormEditText;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.BasicProduct;
import com.zennotia.mobile.data.EditItem;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.data.PubItemSearchResult;
import com.zennotia.mobile.data.SimpleItem;
import com.zennotia.mobile.ui.SrchBar;
import com.zennotia.mobile.ui.ToolbarHelper;

import com.google.gson.Gson;
import api.ApiUrls;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class StockItemListCheckedActivity extends PubItemActivity {
    /**
     * Next page to request; reset to 1 whenever the list is rebuilt and raised by one after each
     * successful page.
     */
    public int pageNum = 1;
    /**
     * Set once the adapter holds as many items as the server total, which stops onScroll from
     * scheduling more pages.
     */
    public boolean allLoaded = false;
    public boolean loading = false;
    /**
     * Set by onScroll near the end of the list and consumed when scrolling goes idle, so a page is
     * requested once rather than on every scroll callback.
     */
    public boolean loadMorePending = false;
    public String keyword;
    public ListView listView;
    public TextView messageView;
    public ItemAdapter itemAdapter;
    // 儲存有勾選的數據
    public HashSet<Integer> checkedPositions;
    // 控管加值
    public BasicProduct basicProduct;
    public ToolbarHelper titleBar = null;
    /**
     * Rebuilt on each confirm from the checked positions and sent in the intent.
     */
    public ArrayList<SimpleItem> pubItems;
    @BindView(2131363166)
    LinearLayout sortBar;
    @BindView(2131362274)
    SrchBar mSrchBar;

    /**
     * Must run after ButterKnife.bind, because it uses sortBar and mSrchBar. The click listener
     * reads checkedPositions, which onCreate creates right after this call.
     */
    private void initViews() {
        showRightMenu();
        sortBar.setVisibility(View.GONE);
        listView = (ListView)this.findViewById(R.id.list);
        itemAdapter = new ItemAdapter(this, R.layout.list_item_publish, new ArrayList());
        listView.setAdapter(itemAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 返回物件，讓checkbox可勾選
                CheckBox c = (CheckBox) view.findViewById(R.id.checkbox);

                // The row's checkbox is toggled by hand, then undone if the quota is reached. The
                // quota check runs only when at least one row is already checked and basicProduct
                // is set, so the first selection always goes through. With a quota of 3 and 3 rows
                // checked, a fourth click unchecks the box and shows a toast; a null quota counts
                // as 0.
                c.toggle();
                if (c.isChecked()) {
                    if (checkedPositions.size() != 0) {
                        if (basicProduct != null) {
                            if (checkedPositions.size() >= (basicProduct.getQuota() != null ? basicProduct.getQuota() : 0)) {
                                c.setChecked(false);
                                Toast.makeText(StockItemListCheckedActivity.this, "您挑選的物件數量超過可刊登額度", Toast.LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                    view.findViewById(R.id.rowView).setBackgroundColor(getResources().getColor(R.color.accent_dark));
                    checkedPositions.add(position);
                } else {
                    view.findViewById(R.id.rowView).setBackgroundColor(getResources().getColor(R.color.transparent));
                    checkedPositions.remove(position);
                }

                // The confirm button follows the set: when it is empty the button is disabled with
                // no listener, otherwise it is enabled with checkoutClickListener.
                if(checkedPositions.isEmpty()) {
                    titleBar.setButtonEnabled(false);
                    titleBar.setConfirmListener(null);
                } else {
                    titleBar.setButtonEnabled(true);
                    titleBar.setConfirmListener(checkoutClickListener);
                }
            }
        });
        listView.setOnScrollListener(scrollListener);
        listView.setOnTouchListener(new AndroidUtils.TouchHideKeyboardListener(this));
        messageView = (TextView) this.findViewById(R.id.message);

        mSrchBar.setHandle(new SrchBar.ActionListener() {
            @Override
            public void onSearch(FormEditText s) {
                // The trimmed text goes to search; onClear passes null, which search drops when
                // the current keyword is already empty.
                String str = s.getEditableText().toString().trim();
                search(str);
            }

            @Override
            public void onClear() {
                mSrchBar.clear();
                search(null);
            }
        });
    }

    public String getKeyword() {
        return this.keyword;
    }

    public int getPageOffset() {
        // Sent as pageOffset with every list request; fixed at 8.
        return 8;
    }

    public int getPageNumber() {
        return this.pageNum;
    }

    public Long getMemberId() {
        Member m = getMember();
        // Falls back to 0 when no member is available, so the uid parameter always has a value.
        return m == null ? 0L : m.getId();
    }

    /**
     * Builds one page request from the current page, sort and keyword, and hands the response to
     * listCallback. The keyword is sent only if it is non-blank after trimming, and the sort only
     * if it is non-empty.
     */
    public void loadItems() {
        Map<String, Object> params = new HashMap();
        params.put("uid", this.getMemberId().toString());
        params.put("listType", this.getListType());
        params.put("pageNum", this.getPageNumber());
        params.put("pageOffset", this.getPageOffset());
        params.put("src", this.getAccType());
        params.put("accType", this.getSrc());
        params.put("objind", this.getObjind());
        List<String> sortParams = this.getSortParams();
        if (sortParams != null && !sortParams.isEmpty()) {
            params.put("sort", sortParams);
        }

        String kw = this.getKeyword();
        if (kw != null) {
            kw = kw.trim();
        }

        if (StringUtils.isNotBlank(kw)) {
            params.put("keyword", kw.trim());
        }

        (new RequestTask(this.listCallback, ApiUrls.STOCK_ITEM_LIST, params)).execute();
    }

    /**
     * First request on create; amountCallback parses its result and then calls loadItems, so on
     * this path the list is not loaded before basicProduct is set. hid is sent only when present.
     */
    public void loadPublishAmount() {
        Map<String, Object> param = new HashMap();
        Long hid = this.getHid();
        if (hid != null) {
            param.put("hid", hid.toString());
        }

        (new RequestTask(this.amountCallback, "item.publish.get.amount", param)).execute();
    }

    public void search(String keyword) {
        // Runs only if the old or new keyword is non-empty, so clearing an already empty search
        // bar (null to null) is logged and dropped. Otherwise the list, page and checked positions
        // are reset, since stored positions would point at other items after reloading.
        if ((this.keyword != null && this.keyword.length() != 0) || (keyword != null && keyword.length() != 0)) {
            this.keyword = keyword;
            this.pageNum = 1;
            this.allLoaded = false;
            this.checkedPositions.clear();
            this.itemAdapter.clear();
            this.showLoadingDialog("下載庫存物件中，請稍後");
            this.loadItems();
        } else {
            this.logger.debug("kw keep empty,  drop");
        }
    }

    @Override
    public Integer getListType() {
        return 1;
    }

    @Override
    public Integer getAccType() {
        return 1;
    }

    @Override
    public void onSortChanged() {
        super.onSortChanged();
        // Returns without loading while the adapter is not yet created. Otherwise it resets paging
        // and selection as search does, but without a loading dialog.
        if (this.itemAdapter == null) {
            return;
        }

        this.itemAdapter.clear();
        this.checkedPositions.clear();
        this.loading = true;
        this.pageNum = 1;
        this.allLoaded = false;
        this.loadItems();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.logger.debug(">>>> StockItemListCheckedActivity callback");
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_list);
        ButterKnife.bind(this);
        this.initViews();
        this.showLoadingDialog("下載庫存物件中，請稍後");
        titleBar = new ToolbarHelper(this)
                .setTitle(getString(R.string.action_bar_publish_stock_list))
                .setButtonText("進行刊登");

        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });
        titleBar.setCloseVisibility(View.VISIBLE);
        titleBar.setButtonEnabled(false);
        titleBar.applyButtonTheme();
        // loading is set before the amount request so that onScroll does not schedule a page while
        // the first one is pending.
        this.loading = true;
        this.loadPublishAmount();
        this.showRightMenu();

        // Clears the flag so that onResume right after creation does not reload the list the
        // amount callback is about to load.
        EditItem.stockListUpdate = false;
        // 初始化checkbox清單
        checkedPositions = new HashSet<Integer>();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When EditItem.stockListUpdate is set, the list is rebuilt from page 1. loadMorePending
        // is also set, so the next idle scroll state requests another page.
        if(EditItem.stockListUpdate){
            EditItem.stockListUpdate = false;
            itemAdapter.clear();
            checkedPositions.clear();
            pageNum = 1;
            allLoaded = false;
            loading = true;
            loadMorePending = true;

            loadItems();
        } else {
            // Without a reload, notifyDataSetChanged redraws the rows, which picks up
            // checkedPositions having been cleared by the confirm listener.
            itemAdapter.notifyDataSetChanged();
        }
    }

    // 取兩個值、【物件總數、額度】
    public RequestTask.ContextCallback listCallback = new RequestTask.ContextCallback(this) {
        @Override
        public void onRequestSuccess(ApiResult res) {
            Gson m = new Gson();

            // Items are appended. On the first page, the header shows the server total and the
            // quota, or 0 when the quota is null.
            PubItemSearchResult s = m.fromJson(res.getJsonData(), PubItemSearchResult.class);
            itemAdapter.addAll(s.getItems());

            if (pageNum == 1) {
                String msg = String.format("共有 <font color='#ff8a00'>%d</font> 筆庫存物件，<font color='#ff8a00'>%d</font> 筆額度可刊登", s.getTotal(), basicProduct.getQuota() != null ? basicProduct.getQuota() : 0);
                messageView.setText(Html.fromHtml(msg), TextView.BufferType.SPANNABLE);
            }

            pageNum += 1;
            // allLoaded becomes true when the adapter count equals the total. With 20 items and 8
            // per page, this happens after the third page (8, 16, 20).
            if (itemAdapter.items.size() == s.getTotal() && !allLoaded) {
                allLoaded = true;
            }

            // Both outcomes clear loading and dismiss the dialog, so scrolling can schedule pages
            // again.
            loading = false;
            dismissLoadingDialog();
        }

        @Override
        public void onRequestFailed(ApiResult res) {
            loading = false;
            dismissLoadingDialog();
            Toast.makeText(StockItemListCheckedActivity.this, StockItemListCheckedActivity.this.getString(R.string.tmp_err), Toast.LENGTH_LONG).show();
        }
    };

    public RequestTask.RequestCallback amountCallback = new RequestTask.ContextCallback(this) {
        @Override
        public void onRequestSuccess(ApiResult res) {
            try {
                // The prods string holds the BasicProduct JSON, and the list request starts only
                // after it parses. A JSON error ends loading and shows a toast.
                JSONObject resultObj = new JSONObject(res.getJsonData());
                // throws when the response has no type
                resultObj.getString("type");
                String prods = resultObj.getString("prods");
                basicProduct = new Gson().fromJson(prods, BasicProduct.class);
                loadItems();
            } catch (JSONException e) {
                e.printStackTrace();
                loading = false;
                dismissLoadingDialog();
                Toast.makeText(StockItemListCheckedActivity.this, StockItemListCheckedActivity.this.getString(R.string.tmp_err), Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onRequestFailed(ApiResult res) {
            // On failure the list is never requested, and loading stays as onCreate set it.
            dismissLoadingDialog();
            Toast.makeText(StockItemListCheckedActivity.this, StockItemListCheckedActivity.this.getString(R.string.tmp_err), Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Caches row views in the row's tag so that getView does not repeat the lookups on recycled
     * rows.
     */
    public static final class ViewHolder {
        public TextView priceText;
        public TextView layoutText;
        public TextView hnameText;
        public TextView addressText;
        public TextView typecodeText;
        public TextView totalsizeText;
        public TextView typecodeAltText;
        public ImageView imageView;
        public CheckBox checkBox;
        public TextView extraText;
        public View rowView;
    }

    public class ItemAdapter extends ArrayAdapter<SimpleItem> {
        public LayoutInflater inflater;
        public int layoutResId;
        /**
         * ArrayAdapter keeps the list it is given, so items follows addAll and clear and is used
         * for the allLoaded check.
         */
        public List<SimpleItem> items;

        public ItemAdapter(Context context, int resource, List<SimpleItem> objects) {
            super(context, resource, objects);
            this.inflater = LayoutInflater.from(context);
            this.layoutResId = resource;
            this.items = objects;
        }

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void addAll(Collection<? extends SimpleItem> items) {
            // A response without an items list is ignored instead of being passed on.
            if (items == null) {
                return;
            }

            super.addAll(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = this.inflater.inflate(this.layoutResId, parent, false);
                holder = new ViewHolder();
                holder.rowView = convertView.findViewById(R.id.rowView);
                holder.priceText = (TextView) convertView.findViewById(R.id.price);
                holder.layoutText = (TextView) convertView.findViewById(R.id.layout);
                holder.hnameText = (TextView) convertView.findViewById(R.id.hname);
                holder.addressText = (TextView) convertView.findViewById(R.id.address);
                holder.typecodeText = (TextView) convertView.findViewById(R.id.typecode);
                holder.totalsizeText = (TextView) convertView.findViewById(R.id.totalsize);
                holder.typecodeAltText = (TextView) convertView.findViewById(R.id.typecode);
                holder.imageView = (ImageView) convertView.findViewById(R.id.img);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.extraText = (TextView) convertView.findViewById(R.id.extra);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            SimpleItem item = this.getItem(position);
            holder.priceText.setText(item.getPrice());
            holder.layoutText.setText(item.getLayout());
            holder.hnameText.setText(item.getHname());
            holder.addressText.setText(item.getAddress());
            holder.typecodeText.setText(item.getTypecode());
            holder.totalsizeText.setText(item.getTotalsize());
            holder.typecodeAltText.setText(item.getTypecode());
            // Any pending load is cancelled before the new image is shown or the view is cleared,
            // so a recycled ImageView does not show an earlier row's picture.
            if (!item.getImage().equals("")) {
                ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
                ImageLoader.getInstance().displayImage(item.getImage(), holder.imageView);
            } else {
                ImageLoader.getInstance().cancelDisplayTask(holder.imageView);
                holder.imageView.setImageDrawable(null);
            }

            // Check state and background come from checkedPositions, not from the recycled view,
            // so reused rows do not keep another row's selection.
            if (checkedPositions.contains(position)) {
                holder.checkBox.setChecked(true);
                holder.rowView.setBackgroundColor(getResources().getColor(R.color.accent_dark));
            } else {
                holder.checkBox.setChecked(false);
                holder.rowView.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            return convertView;
        }
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The pending page is requested only once scrolling stops.
            if (scrollState == SCROLL_STATE_IDLE &&
                    loadMorePending) {
                loading = true;
                loadItems();
                loadMorePending = false;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVsbItem, int vsbCount, int totalCount) {
            // Marks a page pending when the last visible row is within 6 of the end and no request
            // is running. For example, first row 10 with 8 visible and 24 total gives 10+8+6 = 24,
            // so a page becomes pending.
            if (!allLoaded) {
                boolean loadMore = firstVsbItem + vsbCount == totalCount;
                boolean loadMore2 = firstVsbItem + vsbCount + 6 >= totalCount;
                if ((loadMore || loadMore2) && totalCount > 0) {
                    if (!loading) {
                        loadMorePending = true;
                    }
                }
            }
        }
    };

    public View.OnClickListener checkoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 清空上一次回傳的陣列
            pubItems = new ArrayList<SimpleItem>();

            // Converts checked positions into adapter items; because HashSet iteration order is
            // not list order, pubItems may be ordered differently from the rows.
            for (int i : checkedPositions) {
                SimpleItem item = itemAdapter.getItem(i);
                pubItems.add(item);
            }
            if (pubItems.size() > 0) {
                Intent confrimIntent = new Intent(StockItemListCheckedActivity.this.getActivity(), PublishConfirmActivity.class);
                Bundle extras = new Bundle();
                // The confirm screen receives the product and the selected items; checkedPositions
                // is then cleared, and onResume redraws the rows.
                extras.putSerializable("basicProduct", basicProduct);
                confrimIntent.putExtra("bundle", extras);
                confrimIntent.putParcelableArrayListExtra("pubItems", pubItems);
                StockItemListCheckedActivity.this.logger.debug(">>>> pubItems size: " +
                        pubItems.size());
                StockItemListCheckedActivity.this.startActivity(confrimIntent);
                // 清空已經被點選的物件
                checkedPositions.clear();
            } else {
                Toast.makeText(StockItemListCheckedActivity.this, "您尚未挑選刊登物件", Toast.LENGTH_LONG).show();
            }
        }
    };
}
