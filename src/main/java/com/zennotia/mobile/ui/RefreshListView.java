/*
 * Shows a scrollable list of link items with optional pull-to-refresh and lets an outside Listener
 * supply the data and handle clicks. The constructor builds a white vertical container and then
 * calls initListView, which creates the PullToRefreshListView, the ItemAdapter and the refresh and
 * click handlers. Data reaches the adapter in two ways: setDat replaces it directly, or the
 * Listener fills the adapter it is handed in onDataRequested. Refresh stays off until
 * setRefreshEnabled(true), and each pull asks the Listener for data. Without a Listener set
 * through setHan, data requests and clicks are dropped and row arrows depend only on each item's
 * href.
 */
package com.zennotia.mobile.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zennotia.mobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

// 項目列表
public class RefreshListView extends RelativeLayout {
    public static final Logger log =
            LoggerFactory.getLogger(RefreshListView.class);

    // 相關物件
    public Context context;
    /**
     * Outer vertical layout that holds the list; initListView adds the list to it, so it must be
     * set first.
     */
    public LinearLayout container;
    /**
     * Set by initListView; callers reach the inner ListView through getRefreshableView.
     */
    public PullToRefreshListView listView;
    public ItemAdapter adapter;
    /**
     * Null until setHan is called; every use checks for null first.
     */
    public Listener listener;

    public RefreshListView(Context context) {
        super(context);
        this.context = context;

        // 元件配置
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );

        // 最外圍容器
        LinearLayout container = new LinearLayout(this.context);
        container.setLayoutParams(layoutParams);
        container.setBackgroundColor(this.context.getResources()
                .getColor(android.R.color.white));
        container.setOrientation(LinearLayout.VERTICAL);
        // The container is stored in this.container before initListView runs, because initListView
        // adds the list to this.container and would fail on null.
        addView(container);

        // 保存容器
        this.container = container;

        // 初始化內容
        initListView();
    }

    // 尺寸轉換
    public int dpToPx(float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel instead of truncating: 10dp at density 1.75 gives 17.5 + 0.5
        // = 18, where a plain cast of 17.5 would give 17.
        return (int) (dp * density + 0.5f); // 加 0.5f 等同於 round 運行 px 近似值
    }

    // 設定是否啟用下拉更新功能
    public void setRefreshEnabled(boolean enabled) {
        // 判斷是否須關閉更新模式
        if (!enabled) {
            // Ends any refresh in progress before the mode becomes DISABLED, so the loading
            // indicator does not stay on screen.
            listView.onRefreshComplete();
        }

        // 設定更新模式
        listView.setMode(
                enabled ?
                        PullToRefreshBase.Mode.PULL_FROM_END :
                        PullToRefreshBase.Mode.DISABLED
        );
    }

    // 向外部要求資料
    public void notifyDataRequested() {
        if (listener != null) {
            // Unlike resetAdapter, this keeps the current rows and lets the Listener add to or
            // change them.
            listener.onDataRequested(adapter);
        }
    }

    // 重置 Adapter 資料
    public void resetAdapter(boolean rawCleanOnly) {
        // 判斷是否需要清空列表資料
        if (adapter == null) {
            // Nothing to clear before initListView has created the adapter.
            return;
        }

        // Rows are cleared even with no Listener, so the list is left empty in that case.
        adapter.clear();
        if (listener == null) {
            return;
        }

        // 取得更新後資料
        listener.onDataRequested(adapter);
    }

    // 初始化列表元件
    public void initListView() {
        // 列表元件配置
        PullToRefreshListView listView = new PullToRefreshListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        ));

        // 設定 Pull-To-Refresh 模式
        listView.setMode(PullToRefreshBase.Mode.DISABLED);

        listView.getRefreshableView().setSmoothScrollbarEnabled(true);

        // 設定過度捲動模式
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);

        // 下拉更新事件
        listView.setOnRefreshListener(
                new PullToRefreshBase.OnRefreshListener<ListView>() {
                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        log.debug("onRefresh callback");

                        // 向外部要求更新資料
                        if (listener != null) {
                            // The Listener may load data on another thread; the refresh indicator
                            // is ended on a timer either way, not when the data arrives.
                            listener.onDataRequested(adapter);
                        }

                        // 延遲一秒呼叫完成更新
                        new Handler(context.getMainLooper())
                                .postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                // Skips completion if the refresh has already ended,
                                                // for example through setRefreshEnabled(false)
                                                // during the one-second wait.
                                                if (RefreshListView.this.listView.isRefreshing()) {
                                                    RefreshListView.this.listView.onRefreshComplete();
                                                }
                                            }
                                        },
                                        1000 // 延遲時間(毫秒)
                                );
                    }
                }
        );

        // 取得 ListView 元件
        ListView inListView = listView.getRefreshableView();
        inListView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 按下列表時取消背景色
        inListView.setVerticalScrollBarEnabled(false); // 移除垂直捲軸
        inListView.setHorizontalScrollBarEnabled(false); // 移除水平捲軸

        // 列表被選取時的監聽器
        inListView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(
                            AdapterView<?> parent, View view, int position, long id) {
                        // 判斷資訊此連結是否為空
                        Item2 item =
                                (Item2)parent.getItemAtPosition(position);
                        // StringUtils.isEmpty is true for both null and "", so items with no link
                        // are never passed to the Listener.
                        if (StringUtils.isEmpty(item.href)) {
                            log.debug("href is empty.");
                            return;
                        }

                        // 通知外部選取事件
                        if (listener == null) {
                            return;
                        }
                        listener.onItemSelected(item);
                    }
                }
        );

        // Adapter 設定
        this.listView = listView;
        // The adapter starts with an empty list; rows come later from setDat or the Listener.
        this.adapter = new ItemAdapter(context, new ArrayList<Item2>());
        this.listView.setAdapter(this.adapter);

        // 將元件加入容器內
        this.container.addView(listView);

        //提示改為中文
        this.listView.getLoadingLayoutProxy().setPullLabel("下拉更新");
        this.listView.getLoadingLayoutProxy().setRefreshingLabel("正在更新...");
        this.listView.getLoadingLayoutProxy().setReleaseLabel("放開以更新");
    }

    /**
     * Builds a two-state color list: the fixed color while pressed and defColor otherwise. State
     * lists are matched in order, so the empty set at index 1 must come last to act as the
     * fallback. Color.parseColor throws IllegalArgumentException if defColor is not a valid color
     * string.
     */
    public ColorStateList createTextColor(String defColor) {
        int[][] states = new int[2][1];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{};

        int[] colors = new int[2];
        colors[0] = Color.parseColor("#ff8a00");
        colors[1] = Color.parseColor(defColor);

        return new ColorStateList(states, colors);
    }

    // 設定資料
    public void setDat(List<Item2> items) {
        // Replaces the contents; since addItems ignores null, setDat(null) just empties the list.
        adapter.clear();
        adapter.addItems(items);
    }

    // 設定監聽器
    public void setHan(Listener listener) {
        this.listener = listener;
    }

    // 設定焦點
    public void setSelection(int position) {
        // Selection is set on the inner ListView, because the pull-to-refresh wrapper is not a
        // ListView itself.
        ListView listView2 = listView.getRefreshableView();
        listView2.setSelection(position);
    }

    // 自訂 Adapter
    public class ItemAdapter extends ArrayAdapter<Item2> {
        public Context context;
        public List<String> names;

        /**
         * The resource id 0 is never used for layout, because getView builds each row in code.
         */
        public ItemAdapter(Context context, List items) {
            super(context, 0, items);
            this.context = context;
            this.names = new ArrayList<>(items);
        }

        public void addItems(List<Item2> items) {
            if (items == null) {
                return;
            }

            // ArrayAdapter.addAll appends every item in one call and by default notifies the list
            // to redraw.
            super.addAll(items);
        }

        // 判斷是否隱藏連結符號
        public boolean isHidden(Item2 item) {
            // 有 key 且有監聽器時，依外部清單判斷
            if (item.key != null && listener != null) {
                // 取得清單
                String[] blockedList = listener.getHandledKeys();
                // Binary search needs a sorted array. The sort is in place, so the array returned
                // by getHandledKeys is reordered.
                Arrays.sort(blockedList);

                // 執行二分搜尋法
                boolean founded = Arrays.binarySearch(blockedList, item.key) >= 0;
                if (founded && item.href != null && !item.href.isEmpty()) {
                    return false;
                }

                return true;
            } else {
                return item.href == null || item.href.isEmpty();
            }
        }

        /**
         * Each row is a vertical cell holding one horizontal row: a title and summary column on
         * the left and an arrow image on the right. New cells store a ViewHolder in their tag, and
         * recycled cells reuse it, so the text views are not built again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 取得物件
            final Item2 item = getItem(position);

            // ViewHolder (增進效率)
            ViewHolder viewHolder;

            // 是否建立新物件
            if (convertView == null) {
                // 物件初始化
                View cellView = new LinearLayout(context);

                // 元件配置
                cellView.setLayoutParams(new AbsListView.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                ));
                // 16dp of padding on the left and 8dp on the right, with no vertical padding; the
                // text margins set the row height.
                cellView.setPadding(dpToPx(16), 0, dpToPx(8), 0);

                // 內容物件容器
                LinearLayout container = (LinearLayout) cellView;
                container.setGravity(Gravity.CENTER_VERTICAL);
                container.setOrientation(LinearLayout.VERTICAL);

                // 標題、內容、箭頭
                {
                    LinearLayout.LayoutParams itemLayoutParameters =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );

                    // 容器元件
                    LinearLayout ll = new LinearLayout(context);
                    ll.setGravity(Gravity.CENTER_VERTICAL);
                    ll.setLayoutParams(itemLayoutParameters);
                    container.addView(ll);
                    // From here on, container is the horizontal row, so the title column and arrow
                    // sit side by side; cellView still refers to the outer vertical cell.
                    container = ll; // 取代變數

                    // 標題元件
                    LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(
                            0,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    );

                    // Zero width with weight 1 gives the title column all the width the arrow does
                    // not use, which keeps the arrow at the right edge.
                    layoutParameters.weight = 1.0f;

                    LinearLayout titleContainer = new LinearLayout(context);
                    titleContainer.setGravity(Gravity.CENTER_VERTICAL);
                    titleContainer.setOrientation(LinearLayout.VERTICAL);
                    titleContainer.setLayoutParams(layoutParameters);
                    container.addView(titleContainer);

                    // 標題文字
                    TextView titleTextView = new TextView(context);

                    layoutParameters =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                    layoutParameters.setMargins(0, dpToPx(8), 0, 0);

                    titleTextView.setLayoutParams(layoutParameters);
                    titleTextView.setTextSize(15);
                    // Lets long titles wrap onto more lines instead of scrolling on one line.
                    titleTextView.setHorizontallyScrolling(false);
                    titleContainer.addView(titleTextView);

                    // 內容文字
                    layoutParameters =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );
                    layoutParameters.setMargins(0, 0, 0, dpToPx(8));

                    TextView descriptionTextView = new TextView(context);
                    descriptionTextView.setLayoutParams(layoutParameters);
                    descriptionTextView.setTextSize(12);
                    descriptionTextView.setTextColor(Color.parseColor("#666666"));
                    titleContainer.addView(descriptionTextView);

                    // 箭頭圖片
                    layoutParameters =
                            new LinearLayout.LayoutParams(
                                    LinearLayout.LayoutParams.WRAP_CONTENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT
                            );

                    ImageView linkImageView = new ImageView(context);
                    linkImageView.setLayoutParams(layoutParameters);
                    linkImageView.setImageResource(R.drawable.img_hotnews_realestate);
                    container.addView(linkImageView);

                    viewHolder = new ViewHolder();
                    viewHolder.titleView = titleTextView;
                    viewHolder.subtitleView = descriptionTextView;
                    viewHolder.iconView = linkImageView;
                    cellView.setTag(viewHolder);
                }

                // 接收物件
                convertView = cellView;
            } else {
                // A recycled cell always comes from this method, so its tag is a ViewHolder.
                viewHolder = (ViewHolder)convertView.getTag();
            }

            // 標題
            viewHolder.titleView.setText(item.title);
            viewHolder.titleView.setTag(item.href);
            viewHolder.titleView.setTextColor(createTextColor("#333333"));

            // 連結符號
            viewHolder.iconView.setVisibility(View.VISIBLE);

            // 描述文字
            viewHolder.subtitleView.setText(item.summary);
            viewHolder.subtitleView.setTextColor(createTextColor("#666666"));

            // 判斷是否隱藏連結符號
            if (isHidden(item)) {
                // Hidden rows get plain colors in place of the state lists, so they show no
                // pressed color.
                viewHolder.titleView.setTextColor(Color.parseColor("#333333"));
                viewHolder.subtitleView.setTextColor(Color.parseColor("#666666"));
                viewHolder.iconView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        // 記錄各大項元件，提升效能用
        public class ViewHolder {
            public TextView titleView;
            public ImageView iconView;
            public TextView subtitleView;
        }
    }

    // 外部實作使用
    public interface Listener {
        /**
         * Called only for items whose href is non-empty.
         */
        void onItemSelected(Item2 item);
        /**
         * Receives the adapter itself; the implementation fills or changes rows through it.
         */
        void onDataRequested(ItemAdapter adapter);
        /**
         * Called from getView for each item with a key, so it runs on every row render; the
         * returned array is sorted in place.
         */
        String[] getHandledKeys();
    }

    // 列表的自訂物件
    public static class Item2 {
        public String key;
        public String title;
        public String href;
        public String summary;

        public void setHref(String href) {
            this.href = href;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public void setKey(String key) {
            this.key = key;
        }

        @Override
        public boolean equals(Object object) {
            // Also false for null, since instanceof fails for null.
            if (!(object instanceof Item2)) {
                return false;
            }

            Item2 item = (Item2)object;
            // Equality uses title, href and summary only; two items differing only in key are
            // equal.
            return title.equals(item.title) &&
                    href.equals(item.href) &&
                    summary.equals(item.summary);
        }

        @Override
        public String toString() {
            // Lists the object's fields and values through reflection, which is useful for debug
            // logs.
            return new ReflectionToStringBuilder(this).toString();
        }
    }
}
