/*
 * Shows a search's items as clustered markers on a Google map, and shows the items behind a tapped
 * marker in a sortable bottom-sheet list. onCreate reads objind and the search condition from the
 * intent and waits for the map. When it is ready, searchItems sends one map search. Results come
 * back by task name to onRequestSuccess or onRequestFailed. A map-search success fills items and
 * builds the ClusterManager, whose ClusterRenderer records each rendered marker in clusterItems or
 * markerItems. A marker tap uses those maps in loadGroupItems to request the group list, which
 * showSortSheet parses into groupListAdapter for the sort methods to reorder.
 */
package com.zennotia.mobile.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.mgr.SrchMgr;
import com.zennotia.mobile.ui.SpinnerGlideLoader;
import com.zennotia.mobile.ui.ToolbarHelper;
import androidx.collection.LruCache;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Screen state is kept in public fields that the inner renderer, adapter and click listener read
 * and write directly, so they must run on this activity instance.
 */
public class GroupItemMapActivity extends BaseActivity2 {

    /**
     * GoogleMap物件
     */
    public GoogleMap map;

    /**
     * Set only from the intent extras in onCreate and may stay null. In searchItems "S" picks the
     * sellItem task and any other non-null value the rentItem task; null sends nothing.
     */
    public String objind;
    /**
     * cluster 及群體的相關物件
     */
    public ClusterManager<Item> clusterManager;
    /**
     * Taken from the "condition" serializable extra. searchItems sets the previous unique id on
     * this same object before each send.
     */
    public ItemSearchCondition searchCondition;

    /**
     * 排序資料元件
     */
    public String sortOrder = "";
    /**
     * Map-search results are appended here by addAll, never replaced, and the whole list is handed
     * to each new ClusterManager; only onDestroy clears it.
     */
    public ArrayList<Item> items = new ArrayList<>();
    /**
     * Filled by ClusterRenderer.onClusterItemRendered and read by loadGroupItems to find the
     * single item behind a tapped marker.
     */
    public HashMap<Marker, Item> markerItems = new HashMap<Marker, Item>();
    /**
     * Filled by ClusterRenderer.onClusterRendered; loadGroupItems checks this map before
     * markerItems, so a cluster marker sends every item of its cluster.
     */
    public HashMap<Marker, Cluster<Item>> clusterItems = new HashMap<Marker, Cluster<Item>>();
    /**
     * Shared by onMapReady and onResume: whichever first sees a ready map with this still false
     * sends the search and sets it, so the search is sent once per activity instance.
     */
    public Boolean mapInitialized = false;
    public Dialog bottomSheetDialog;
    public Toast toast;
    public String emptyText = "";
    /**
     * Descriptor cache keyed by the number drawn on the icon. It is created in onCreate and
     * emptied with evictAll in onDestroy.
     */
    public LruCache<Integer, BitmapDescriptor> bitmapCache;
    /**
     * Keeps the drawn bitmaps by the same key, so a descriptor dropped from bitmapCache can be
     * rebuilt without drawing again; onDestroy recycles every bitmap here.
     */
    public Map<Integer, Bitmap> iconCache = new HashMap<Integer, Bitmap>();
    /**
     * Only the mutable copy of the cluster drawable uses this config; the bitmap that gets the
     * number drawn on it is always ARGB_8888.
     */
    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_4444;
    /**
     * Replaced each time showSortSheet runs and null until the first group list arrives, which is
     * why every sort method checks it before sorting.
     */
    public ItemListAdapter groupListAdapter;

    public ToolbarHelper titleBar;
    /**
     * Item 元件
     */
    public Comparator<Item> rentalAscComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object1.rentalraw.compareTo(object2.rentalraw);
        }
    };
    public Comparator<Item> rentalDescComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object2.rentalraw.compareTo(object1.rentalraw);
        }
    };
    public Comparator<Item> priceDescComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object2.priceraw.compareTo(object1.priceraw);
        }
    };
    public Comparator<Item> priceAscComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object1.priceraw.compareTo(object2.priceraw);
        }
    };
    public Comparator<Item> singlePriceDescComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object2.singlepriceraw.compareTo(object1.singlepriceraw);
        }
    };
    public Comparator<Item> singlePriceAscComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object1.singlepriceraw.compareTo(object2.singlepriceraw);
        }
    };
    /**
     * getSortScore is called again on every comparison instead of being read from a field.
     */
    public Comparator<Item> scoreDescComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object2.getSortScore().compareTo(object1.getSortScore());
        }
    };
    public Comparator<Item> scoreAscComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object1.getSortScore().compareTo(object2.getSortScore());
        }
    };
    public Comparator<Item> sizeAscComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object1.totalsizeraw.compareTo(object2.totalsizeraw);
        }
    };
    public Comparator<Item> sizeDescComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object2.totalsizeraw.compareTo(object1.totalsizeraw);
        }
    };
    public Comparator<Item> updateAscComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object1.modtimeraw.compareTo(object2.modtimeraw);
        }
    };
    public Comparator<Item> updateDescComparator = new Comparator<Item>() {
        public int compare(final Item object1, final Item object2) {
            return object2.modtimeraw.compareTo(object1.modtimeraw);
        }
    };

    /**
     * Looks up the icon for count n in two caches. A bitmapCache hit returns the stored
     * descriptor. An iconCache hit only wraps the stored bitmap. A miss in both draws n in white
     * over ic_map_cluster. Returns null when the descriptor factory throws, and callers then leave
     * markerOptions without an icon.
     */
    public final BitmapDescriptor createMarkerIcon(int n) {
        /**
         * 如果 bitmapCache 有 n（群聚物件量），直接從裡面取出
         */
        if (bitmapCache.get(n) != null) {
            return bitmapCache.get(n);
        }

        Bitmap bitmap;
        /**
         * iconCache 裡面沒有 n 的圖，就重新產生一個
         */
        if (iconCache.get(n) == null) {
            /**
             * 取得目前螢幕密度
             */
            float scale = this.getResources().getDisplayMetrics().density;
            /**
             * 將原始的圖片資源轉換成位映圖
             */
            Bitmap source = BitmapFactory.decodeResource(getResources(),
                                                          R.drawable.ic_map_cluster
            );
            /**
             * 建立重繪用原始媒介物 Input 用
             */
            Bitmap mutableCopy = source.copy(bitmapConfig, true);
            /**
             * 原始畫布 Input
             */
            Canvas canvas = new Canvas(mutableCopy);
            /**
             * 複製一張繪圖布，再畫上文字 output canvas
             */
            bitmap =
                Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
            // The drawable copy is drawn onto this new canvas first, then the centered number on
            // top. The baseline is half the height minus a sixth of (descent + ascent), raised by
            // 4 * scale. With height 100, ascent -30 and descent 8 it is (int)(50 + 22/6) = 53,
            // drawn at 45 when scale is 2.
            Canvas bitmapCanvas = new Canvas(bitmap);
            /**
             * 畫筆
             */
            Paint paint = new Paint();
            /**
             * 將文字設定成白色
             */
            paint.setColor(Color.WHITE);
            /**
             * 依數字位數設定文字大小
             */
            if (n <= 9) {
                // Text shrinks as the count gains digits. At density 2.0: 1 to 9 gives 36 px, 10
                // to 99 gives 32 px, 100 to 999 gives 28 px, and anything larger gives 24 px.
                paint.setTextSize((int) (18 * scale));
            } else if (n <= 99) {
                paint.setTextSize((int) (16 * scale));
            } else if (n <= 999) {
                paint.setTextSize((int) (14 * scale));
            } else {
                paint.setTextSize((int) (12 * scale));
            }
            /**
             * 將文字置中
             */
            paint.setTextAlign(Paint.Align.CENTER);
            /**
             * 文字中心 x 座標
             */
            int textX = canvas.getWidth() / 2;
            /**
             * 文字基線 y 座標
             */
            int textBaselineY = (int) ((canvas.getHeight() / 2) -
                ((paint.descent() + paint.ascent()) / 6));
            /**
             * 繪入原圖
             */
            bitmapCanvas.drawBitmap(mutableCopy, 0, 0, paint);
            /**
             * 繪入文字
             */
            bitmapCanvas.drawText(String.valueOf(n), textX, textBaselineY - (4 * scale), paint);
            /**
             * 存入 iconCache 供未來使用
             */
            iconCache.put(n, bitmap);
            /**
             * Cleanup
             */
            source.recycle();
            // Both intermediate bitmaps are recycled once drawn into bitmap, which alone is kept
            // in iconCache.
            mutableCopy.recycle();
        } else {
            // Reached when bitmapCache has dropped the descriptor but the bitmap is still stored,
            // so only a new descriptor is made below.
            bitmap = iconCache.get(n);
        }
        try {
            // On both branches the descriptor is cached under n only when creation succeeds; a
            // thrown exception caches nothing and returns null.
            BitmapDescriptor descriptor =  BitmapDescriptorFactory.fromBitmap(bitmap);
            bitmapCache.put(n, descriptor);
            return descriptor;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Called on each map-search success. It builds a new ClusterManager over all of items, and it
     * needs map already set by onMapReady.
     */
    public final void setupClusterManager() {
        /**
         * Point the map's listeners at the listeners implemented by the cluster manager.
         */
        clusterManager = new ClusterManager<>(this, this.map);
        // The renderer fills clusterItems and markerItems as markers appear, which marker taps
        // rely on later.
        ClusterRenderer renderer = new ClusterRenderer(this, this.map, this.clusterManager);
        clusterManager.setRenderer(renderer);
        clusterManager.addItems(items);
        // Camera-idle events go to the manager so it reclusters after each zoom or pan.
        map.setOnCameraIdleListener(clusterManager);
    }

    /**
     * Called right after setupClusterManager. Marker clicks go to MarkerClickListener, not to
     * clusterManager, so a tap on a cluster or on a single item both lead to loadGroupItems.
     */
    public final void configureMapUi() {
        this.map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.map.setOnMarkerClickListener(new GroupItemMapActivity.MarkerClickListener());
        UiSettings mapUiSettings = this.map.getUiSettings();
        /**
         * 關閉三項地圖介面設定
         */
        mapUiSettings.setZoomControlsEnabled(false);
        mapUiSettings.setMyLocationButtonEnabled(false);
        mapUiSettings.setMapToolbarEnabled(false);
    }

    /**
     * Sends the map search, whose result arrives through onRequestSuccess or onRequestFailed by
     * task name. Any exception, including one from a null searchCondition, is printed and nothing
     * is sent.
     */
    private void searchItems() {
        try {
            if (objind != null) {
                String task;
                if (objind.equals("S")) {
                    task = "sellItem.search.map.new";
                } else {
                    task = "rentItem.search.map.new";
                }
                SrchMgr srchMgr = new SrchMgr(this);
                // The previous unique id for this objind is written into the shared
                // searchCondition, so the condition object is changed before it is sent.
                String uniqueId = srchMgr.getPrevUniqueId(objind);
                searchCondition.setUniqueId(uniqueId);
                // Subclassed only to show the loading dialog as the task starts; the result
                // callbacks dismiss it.
                RequestTask requestTask = new RequestTask(this, task, searchCondition) {
                    @Override
                    public void onPreExecute() {
                        GroupItemMapActivity.this.showLoadingDialog("下載物件資料中");
                    }
                };
                requestTask.withTimeout(30000);
                requestTask.execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the group list for a tapped marker. Here "R" picks the rentItem task and any other
     * value the sellItem task. objind must be non-null, and the marker must be in clusterItems or
     * markerItems, or a lookup throws before any request is sent.
     */
    public void loadGroupItems(Marker marker) {
        String task;
        if (objind.equals("R")) {
            task = "rentItem.search.map.groupList";
        } else {
            task = "sellItem.search.map.groupList";
        }
        List<String> list = new ArrayList<>();
        // A cluster marker over 3 items sends a list of 3 hid strings; a single-item marker sends
        // a one-element list.
        if (clusterItems.containsKey(marker)) {
            for(Item item:clusterItems.get(marker).getItems()) {
                list.add(item.getHid().toString());
            }
        } else {
            list.add(markerItems.get(marker).getHid().toString());
        }
        try {
            ItemSearchCondition condition = new ItemSearchCondition();
            // The hids go under the "hid" key of a fresh condition, so searchCondition is left as
            // it was.
            condition.getCondition().put("hid", list);
            // Shown before the request; onRequestSuccess dismisses it in finally, and
            // onRequestFailed dismisses it first thing.
            showLoadingDialog("下載物件資料中");
            RequestTask requestTask = new RequestTask(this, task, condition);
            requestTask.execute();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * The sheet content comes from the group-list JSON, not from items. The sheet is rebuilt on
     * every marker tap, and groupListAdapter is replaced, so sort calls act on the latest list.
     */
    public void showSortSheet(String data) {
        // The field is reassigned before setSortIndicator runs, because that method finds
        // R.id.sort through this field and must reach the new sheet.
        bottomSheetDialog = new BottomSheetDialog(this);
        View view;
        // "S" inflates bottomsheet, whose price button sorts by total price; any other value, null
        // included, inflates bottomsheet_rent, whose price button sorts by rental. Both layouts
        // need the ids looked up below.
        if (objind != null && objind.equals("S")) {
            LayoutInflater layoutInflater = this.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.bottomsheet, null);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.findViewById(R.id.sortByPrice).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    sortByTotalPrice(view);
                }
            });
        } else {
            LayoutInflater layoutInflater = this.getLayoutInflater();
            view = layoutInflater.inflate(R.layout.bottomsheet_rent, null);
            bottomSheetDialog.setContentView(view);
            bottomSheetDialog.findViewById(R.id.sortByPrice).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    sortByRental(view);
                }
            });
        }
        // Only the arrow is set when the sheet opens. sortOrder is not reset, so the next button
        // tap toggles relative to the last order chosen in any earlier sheet.
        setSortIndicator(bottomSheetDialog.findViewById(R.id.updateTimeTextView), R.drawable.ic_arrow_up);
        bottomSheetDialog.findViewById(R.id.sortByScore).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sortByScore(view);
            }
        });
        ListView listView = (ListView) bottomSheetDialog.findViewById(R.id.itemList);
        bottomSheetDialog.findViewById(R.id.sortBySize).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sortBySize(view);
            }
        });
        bottomSheetDialog.findViewById(R.id.sortByUpdate).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                sortByUpdate(view);
            }
        });

        // A row tap opens a detail screen with hid, objind, fromType and fromId. The row item's
        // own objind, not the activity's, picks the sell screen for "S" and the rent screen
        // otherwise.
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                Bundle bundle = new Bundle();
                // getItemAtPosition reads through the adapter, so after a sort the position refers
                // to the sorted order.
                bundle.putString("hid", ((Item) listView.getItemAtPosition(position)).getHid().toString());
                bundle.putString("objind", ((Item) listView.getItemAtPosition(position)).getObjind());
                bundle.putString("fromType", ((Item) listView.getItemAtPosition(position)).getFromType());
                bundle.putString("fromId", ((Item) listView.getItemAtPosition(position)).getFromId());
                if (((Item) listView.getItemAtPosition(position)).getObjind().equals("S")) {
                    startActivity(new Intent(GroupItemMapActivity.this, SellItemDetailActivity3.class).putExtras(bundle));
                } else {
                    startActivity(new Intent(GroupItemMapActivity.this, RentItemDetailActivity3.class).putExtras(bundle));
                }
            }
        };
        Gson gson = new Gson();
        // Gson throws on malformed data; the sheet is then not shown, and the caller's finally
        // still dismisses the loading dialog.
        ItemSearchResult updatedResult = gson.fromJson(data, ItemSearchResult.class);
        // ArrayAdapter keeps the parsed list itself, and ItemListAdapter.itemList points at the
        // same list, so sort reorders exactly what getView reads.
        groupListAdapter = new ItemListAdapter(this, R.layout.simple_list_item_with_big_photo, updatedResult.getItems());
        listView.setAdapter(groupListAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        // BottomSheetBehavior.from needs a view whose layout params carry the behavior. After
        // setContentView, view's parent is the dialog's bottom-sheet container.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) view.getParent());
        // The multiplication comes before the integer division: on a 1920 px tall screen the peek
        // height is 2 * 1920 / 3 = 1280 px.
        bottomSheetBehavior.setPeekHeight(2 * getResources().getDisplayMetrics().heightPixels / 3);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        bottomSheetDialog.show();
    }

    /**
     * Removes the end drawable from every view tagged "textView" under R.id.sort, then sets
     * drawable on textView alone, so one header at most shows an arrow. Every tagged view must be
     * a TextView or the cast throws.
     */
    public void setSortIndicator(View textView, Integer drawable) {
        List<View> tagTextViews = findViewsByTag((ViewGroup) bottomSheetDialog.findViewById(R.id.sort), "textView");
        Iterator iterator;
        for (iterator = tagTextViews.iterator(); iterator.hasNext(); ) {
            View view = (View) iterator.next();
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        ((TextView) textView).setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(drawable), null);
    }

    /**
     * Depth-first walk: a group's matching descendants are added before the group itself is
     * tested. Tags are matched by equals, so only a String tag equal to tagName matches.
     */
    private static ArrayList<View> findViewsByTag(ViewGroup root, String tagName) {
        ArrayList<View> views = new ArrayList();
        int childCount = root.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                views.addAll(findViewsByTag((ViewGroup) child, tagName));
            }
            Object tag = child.getTag();
            if (tag != null && tag.equals(tagName)) {
                views.add(child);
            }
        }
        return views;
    }

    /**
     * Runs the same clearing pass as setSortIndicator but sets no arrow afterwards.
     */
    public void clearTextDrawables() {
        List<View> tagTextViews = findViewsByTag((ViewGroup) bottomSheetDialog.findViewById(R.id.sort), "textView");
        Iterator iterator;
        for (iterator = tagTextViews.iterator(); iterator.hasNext(); ) {
            View view = (View) iterator.next();
            ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * Activity 啟動時呼叫：主要是用來執行畫面繪製等設定
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("GroupItemMapActivity callback");
        this.setContentView(R.layout.group_item_map);
        ViewGroup root = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        // LruCache's default sizeOf counts each entry as 1, so this maximum allows up to 1,048,576
        // descriptors before eviction.
        if (this.bitmapCache == null) {
            this.bitmapCache = new LruCache<>(1024 * 1024);
        }
        if (getIntent().getExtras() != null) {
            // The extras are cloned and only objind is read from the copy.
            Bundle extras = (Bundle) getIntent().getExtras().clone();
            objind = extras.getString("objind");
        }
        logger.debug(String.format("objind: %s", objind));
        // Null when the intent has no "condition" extra; searchItems then stops inside its try and
        // sends nothing.
        searchCondition = (ItemSearchCondition) getIntent().getSerializableExtra("condition");
        titleBar = new ToolbarHelper(this);
        titleBar.setProgressVisibility(View.GONE);
        if (objind != null && objind.equals("S")) {
            titleBar.setTitle(getString(R.string.map_item_sample_title_text));
        } else if (objind != null && objind.equals("R")) {
            titleBar.setTitle(getString(R.string.map_rent_item_sample_title_text));
        }
        titleBar.setTitle("");
        titleBar.hideHeader();
        // getMapAsync delivers the map on the main thread; everything that touches map waits for
        // this callback or checks it for null.
        SupportMapFragment mapFragment = (SupportMapFragment) this.getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                try {
                    GroupItemMapActivity.this.map = googleMap;
                    CameraPosition taiwanCameraPosition =
                            new CameraPosition
                                    .Builder()
                                    // 台灣中心位置
                                    .target(new LatLng(23.62942727, 120.9814453))
                                    .zoom(7)
                                    .build();

                    // The camera starts at this fixed position; a map-search success later moves
                    // it to fit the items.
                    GroupItemMapActivity.this.map.moveCamera(CameraUpdateFactory.newCameraPosition(taiwanCameraPosition));

                    // The search is sent only once map is set, because setupClusterManager and
                    // configureMapUi use map when the result arrives.
                    if (!GroupItemMapActivity.this.mapInitialized && GroupItemMapActivity.this.map != null) {
                        GroupItemMapActivity.this.searchItems();
                        GroupItemMapActivity.this.mapInitialized = Boolean.TRUE;
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Activity 結束時呼叫
     */
    @Override
    public void onDestroy() {
        // Each cleanup step has its own try, so one failure doesn't skip the rest. For example,
        // map is null if the map never became ready, and clusterManager is null before any
        // map-search success. super.onDestroy runs last.
        titleBar.clearContext();
        try {
            this.map.clear();
        } catch (NullPointerException nullPointerException) {
            logger.error(nullPointerException.getMessage());
        }
        try {
            clusterItems.clear();
        } catch (NullPointerException e) {
            logger.error(e.getMessage());
        }
        try {
            markerItems.clear();
        } catch (NullPointerException e) {
            logger.error(e.getMessage());
        }
        try {
            items.clear();
        } catch (NullPointerException e) {
            logger.error(e.getMessage());
        }
        try {
            bitmapCache.evictAll();
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        try {
            clusterManager.clearItems();
        } catch (NullPointerException e) {
            logger.error(e.getMessage());
        }
        try {
            // Every cached icon bitmap is recycled after evictAll has already dropped the
            // descriptors built from them.
            Iterator iterator = iconCache.keySet().iterator();
            while (iterator.hasNext()) {
                Integer clusterSize = (Integer) iterator.next();
                Bitmap iconBitmap = iconCache.get(clusterSize);
                iconBitmap.recycle();
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
        super.onDestroy();
    }

    /**
     * Activity 從背景重新回到前景時呼叫：如果地圖已就緒且 mapInitialized 是 false，就載入物件資料
     */
    @Override
    public void onResume() {
        super.onResume();
        // Same guard as in onMapReady, so a search already sent there is not sent again here.
        if (!this.mapInitialized && this.map != null) {
            this.searchItems();
            mapInitialized = true;
        }
    }

    /**
     * Every failure dismisses the loading dialog. A timeout of a detail or contact task shows the
     * connection error. A timeout of a map-search or group-list task shows a network toast and
     * finishes after 1500 ms, and a timeout of any other task does nothing more. Any failure that
     * is not a timeout toasts and finishes at once, whatever the task.
     */
    @Override
    public void onRequestFailed(ApiResult apiResult) {
        String task = apiResult.getTask();
        this.dismissLoadingDialog();
        // Calling equals on the constant sends a null status code to the non-timeout branch
        // instead of throwing.
        if (api.ApiStatus.TIMEOUT.equals(apiResult.getStatusCode())) {
            if (task.equals("itemCache.listDetail") || task.equals("itemContact.getItemContactInfo")) {
                this.showConnectionError();
            } else if (task.equals("sellItem.search.map.new") || task.equals("rentItem.search.map.new") || task.equals("sellItem.search.map.groupList") || task.equals("rentItem.search.map.groupList")) {
                Toast.makeText(this, this.getString(R.string.main_error_network_message), Toast.LENGTH_LONG).show();
                // A main-looper Handler delays finish by 1500 ms after the toast is shown.
                Handler handler = new Handler(this.getMainLooper());
                handler.postDelayed(new Runnable() {
                    public void run() {
                        GroupItemMapActivity.this.getActivity().finish();
                    }
                }, 1500L);
            }
        } else {
            Toast.makeText(this, this.getString(R.string.main_error_network_message), Toast.LENGTH_LONG).show();
            this.getActivity().finish();
        }

    }

    /**
     * Map searches fill the map. Group-list results open the sort sheet only when the status code
     * is 0 and otherwise show the empty-data toast. dismissLoadingDialog runs in finally on both paths,
     * even if parsing or drawing throws.
     */
    @Override
    public void onRequestSuccess(ApiResult apiResult) {
        String successTask = apiResult.getTask();
        if ("itemCache.listItemsForMap".equals(successTask) || "sellItem.search.map.new".equals(successTask) || "rentItem.search.map.new".equals(successTask)) {
            ArrayList<Item> itemsNew = new ArrayList<>();
            Gson gson = new Gson();
            // Parsing happens before the try, so the finally below covers only the steps from
            // items.addAll onward.
            ItemSearchResult updatedResult = gson.fromJson(apiResult.getJsonData(), ItemSearchResult.class);
            itemsNew.addAll(updatedResult.getItems());
            logger.debug(">> itemSearchResult.getItems() : " + updatedResult.getItems().size());
            logger.debug("listOfSimpleItemSample + " + itemsNew.size());
            try {
                // New results are appended, and setupClusterManager then builds a fresh manager
                // over the whole accumulated list.
                items.addAll(itemsNew);
                this.setupClusterManager();
                this.configureMapUi();
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                for (Item item : items) {
                    // Items at exactly (0, 0) are left out of the camera bounds only; they are
                    // still added to the cluster manager.
                    if (!item.getPosition().equals(new LatLng(0, 0))) {
                        builder.include(item.getPosition());
                    }
                }
                logger.debug("listOfSimpleItem + " + items.size());
                this.dismissLoadingDialog();
                // The camera is fitted to the full screen size in pixels with zero padding. If
                // every item sits at (0, 0), builder.build() has no points and throws
                // IllegalStateException, which the catch below prints.
                if (items.size() != 0)
                    this.map.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), this.getResources().getDisplayMetrics().widthPixels, this.getResources().getDisplayMetrics().heightPixels, 0));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                this.dismissLoadingDialog();
            }
        } else if ("sellItem.search.map.groupList".equals(successTask) || "rentItem.search.map.groupList".equals(successTask)) {
            try {
                // Only status code 0 opens the sheet; any other code shows message_data_empty, and
                // the dialog is dismissed either way.
                if (apiResult.getStatusCode() == 0) {
                    showSortSheet(apiResult.getJsonData());
                } else {
                    Toast.makeText(this, this.getResources().getString(R.string.message_data_empty), Toast.LENGTH_SHORT).show();
                }
            } finally {
                dismissLoadingDialog();
            }
        }

    }

    /**
     * Holds a row's child views so findViewById runs once per inflated row; getView stores it as
     * the row's tag.
     */
    public final class ItemViewHolder {
        public TextView nameView;
        public TextView layoutView;
        public TextView addressView;
        public TextView priceView;
        public TextView usageView;
        public TextView sizeView;
        public ImageView coverView;
        public ImageView newBadge;
        public ItemViewHolder() {
        }
    }

    /**
     * Raw ArrayAdapter whose itemList is the same list given to super, so sorting through the
     * adapter also reorders itemList.
     */
    public class ItemListAdapter extends ArrayAdapter {
        public LayoutInflater inflater;
        public int resourceId;
        public List<?> itemList;

        public ItemListAdapter(Context context, int id, List<?> itemArrayList) {
            super(context, id, itemArrayList);
            this.inflater = LayoutInflater.from(context);
            this.resourceId = id;
            this.itemList = itemArrayList;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Keeps the recycled row; its tag supplies the holder only when a row is reused.
            View currentView = view;
            ItemViewHolder holder;
            // A row is inflated, and its views are looked up, only when the list has no recycled
            // view to hand over.
            if (view == null) {
                view = inflater.inflate(resourceId, parent, false);
                holder = new ItemViewHolder();
                holder.nameView = (TextView) view.findViewById(R.id.category);
                holder.addressView = (TextView) view.findViewById(R.id.address);
                holder.layoutView = (TextView) view.findViewById(R.id.layout);
                holder.priceView = (TextView) view.findViewById(R.id.price);
                holder.usageView = (TextView) view.findViewById(R.id.usage);
                holder.sizeView = (TextView) view.findViewById(R.id.size);
                holder.coverView = (ImageView) view.findViewById(R.id.cover);
                holder.newBadge = (ImageView) view.findViewById(R.id.newBadge);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) currentView.getTag();
            }
            try {
                // The cover load is skipped once the activity is finishing; the text fields below
                // are still set.
                if (!isFinishing()) {
                    SpinnerGlideLoader.createSpinnerRequest(GroupItemMapActivity.this)
                            .load(((Item) itemList.get(position)).getCover()).into(holder.coverView);
                }
                holder.nameView.setText(((Item) itemList.get(position)).getHname());
                holder.layoutView.setText(((Item) itemList.get(position)).getLayout());
                holder.addressView.setText(((Item) itemList.get(position)).getAddress());
                holder.usageView.setText(((Item) itemList.get(position)).getUsecodeName());
                holder.sizeView.setText(((Item) itemList.get(position)).getTotalSize());
                holder.priceView.setText(((Item) itemList.get(position)).getPrice());
                // A binding error is logged, and the row is still returned partly filled.
                holder.newBadge.setVisibility(((((Item) itemList.get(position)).isNewItem()) ? View.VISIBLE : View.GONE));
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
            return view;
        }
    }

    /**
     * <code>cluster</code> 自訂畫面
     */
    public class ClusterRenderer extends DefaultClusterRenderer<Item> {

        /**
         * Built with the activity's map and manager; the callbacks below write into the activity's
         * marker maps.
         */
        public ClusterRenderer(Context context, GoogleMap map, ClusterManager<Item> clusterManager) {
            super(context, map, clusterManager);
        }

        /**
         * Cluster icons come from createMarkerIcon with the value cluster.getSize() gives, so they share
         * the same caches as single-item icons.
         */
        @Override
        public void onBeforeClusterRendered(Cluster<Item> cluster, MarkerOptions markerOptions) {
            BitmapDescriptor icon = createMarkerIcon(cluster.getSize());
            // A null icon from createMarkerIcon leaves markerOptions without a custom icon.
            if (!(icon == null)) {
                markerOptions.icon(icon);
            }
        }

        @Override
        public void onClusterRendered(Cluster<Item> cluster, Marker marker) {
            // Each rendered cluster marker is recorded so a tap can find its items; entries are
            // removed only by clear in onDestroy.
            clusterItems.put(marker, cluster);
        }

        @Override
        public boolean shouldRenderAsCluster(Cluster cluster) {
            // Two or more items render as one cluster marker. A single item renders as an item
            // marker, which goes through onBeforeClusterItemRendered.
            return cluster.getSize() > 1;
        }

        @Override
        public void onBeforeClusterItemRendered(Item item, MarkerOptions markerOptions) {
            // Single items get the same drawn icon showing 1 and share the cache entry for key 1.
            BitmapDescriptor icon = createMarkerIcon(1);
            if (!(icon == null)) {
                markerOptions.icon(icon);
            }
        }

        @Override
        public void onClusterItemRendered(Item item, Marker marker) {
            // Records the item behind each single-item marker for loadGroupItems.
            markerItems.put(marker, item);
        }
    }

    public class MarkerClickListener implements GoogleMap.OnMarkerClickListener {

        public MarkerClickListener() {}

        @Override
        public boolean onMarkerClick(Marker marker) {
            logger.debug(">>>> onMarkerClick callback");
            loadGroupItems(marker);
            // Returning true consumes the click, so the map's default behavior of moving the
            // camera and opening an info window does not run.
            return true;
        }
    }

    /**
     * Toggles on the shared sortOrder. If it holds "sortByRentPriceAsc", the list sorts descending
     * with an up arrow. Any other value, such as "" or another button's order, sorts ascending
     * with a down arrow. The previous toast is cancelled first so toasts don't queue.
     */
    public void sortByRental(View view) {
        if (toast != null) {
            toast.cancel();
        }
        if (sortOrder.equals("sortByRentPriceAsc")) {
            sortOrder = "sortByRentPriceDesc";
            // view is the tapped button; its child tagged "textView" gets the arrow, and every
            // other tagged header is cleared.
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_up);
            toast = Toast.makeText(getActivity(), "租金由高到低排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(rentalDescComparator);
            }
        } else {
            sortOrder = "sortByRentPriceAsc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_down);
            toast = Toast.makeText(getActivity(), "租金由低到高排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(rentalAscComparator);
            }
        }
    }

    /**
     * Same toggle as sortByRental, over priceraw, with its own sortOrder values.
     */
    public void sortByTotalPrice(View view) {
        if (toast != null) {
            toast.cancel();
        }
        if (sortOrder.equals("sortByTotalPriceAsc")) {
            sortOrder = "sortByTotalPriceDesc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_up);
            toast = Toast.makeText(getActivity(), "總價由高到低排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(priceDescComparator);
            }
        } else {
            sortOrder = "sortByTotalPriceAsc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_down);
            toast = Toast.makeText(getActivity(), "總價由低到高排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(priceAscComparator);
            }
        }
    }

    /**
     * Same toggle over singlepriceraw, using the "sortByUnitTotalPrice" values of sortOrder.
     */
    public void sortByUnitPrice(View view) {
        if (toast != null) {
            toast.cancel();
        }
        if (sortOrder.equals("sortByUnitTotalPriceAsc")) {
            sortOrder = "sortByUnitTotalPriceDesc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_up);
            toast = Toast.makeText(getActivity(), "單價由高到低排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(singlePriceDescComparator);
            }
        } else {
            sortOrder = "sortByUnitTotalPriceAsc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_down);
            toast = Toast.makeText(getActivity(), "單價由低到高排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(singlePriceAscComparator);
            }
        }
    }

    /**
     * Same toggle over getSortScore: ascending first, descending on a repeat tap.
     */
    public void sortByScore(View view) {
        if (toast != null) {
            toast.cancel();
        }
        if (sortOrder.equals("sortByScoreAsc")) {
            sortOrder = "sortByScoreDesc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_up);
            toast = Toast.makeText(getActivity(), "分數由大到小排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(scoreDescComparator);
            }
        } else {
            sortOrder = "sortByScoreAsc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_down);
            toast = Toast.makeText(getActivity(), "分數由小到大排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(scoreAscComparator);
            }
        }
    }

    /**
     * Same toggle over totalsizeraw: ascending first, descending on a repeat tap.
     */
    public void sortBySize(View view) {
        if (toast != null) {
            toast.cancel();
        }
        if (sortOrder.equals("sortBySizeAsc")) {
            sortOrder = "sortBySizeDesc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_up);
            toast = Toast.makeText(getActivity(), "坪數由大到小排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(sizeDescComparator);
            }
        } else {
            sortOrder = "sortBySizeAsc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_down);
            toast = Toast.makeText(getActivity(), "坪數由小到大排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(sizeAscComparator);
            }
        }
    }

    /**
     * Reversed toggle: the first tap sorts newest first with the up arrow, the same arrow
     * showSortSheet puts on the update header when it opens. A repeat tap sorts oldest first with
     * the down arrow.
     */
    public void sortByUpdate(View view) {
        if (toast != null) {
            toast.cancel();
        }
        if (sortOrder.equals("sortByUpdateDesc")) {
            sortOrder = "sortByUpdateAsc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_down);
            toast = Toast.makeText(getActivity(), "更新時間由舊到新排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(updateAscComparator);
            }
        } else {
            sortOrder = "sortByUpdateDesc";
            setSortIndicator(view.findViewWithTag("textView"), R.drawable.ic_arrow_up);
            toast = Toast.makeText(getActivity(), "更新時間由新到舊排序", Toast.LENGTH_LONG);
            toast.show();
            if (!(groupListAdapter == null)) {
                groupListAdapter.sort(updateDescComparator);
            }
        }
    }
}
