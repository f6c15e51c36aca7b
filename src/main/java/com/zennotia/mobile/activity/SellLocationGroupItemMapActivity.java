/*
 * Shows real-estate listings as clustered count badges on a Google map and, when a badge is
 * tapped, fetches and lists the listings behind it in a sortable bottom sheet. Listings come
 * either as JSON in the launching extras or from a RequestTask that uses a stored search code, and
 * onRequestSuccess tells the replies apart by task name. The map must be ready first, because
 * onMapReady sets the static mMap that showItemsOnMap, setupClusterManager and applyMapSettings
 * all use. The renderer records each marker in markerClusters or markerItems so that
 * onMarkerClicked can collect the listing ids, and the group-list reply feeds showItemListSheet.
 * objInd of "S" or "R" selects the sale or rent task names, sheet layout, price sort and detail
 * screen.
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
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Config;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.data.ItemSearchCondition;
import com.zennotia.mobile.data.ItemSearchResult;
import com.zennotia.mobile.ui.SpinnerGlideLoader;
import com.zennotia.mobile.ui.ToolbarHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

/**
 * onRequestSuccess and onRequestFailed receive the replies to the RequestTask calls started here,
 * and the task name on each result decides how it is handled.
 */
public class SellLocationGroupItemMapActivity extends BaseActivity2
{
   /**
    * Set only in onMapReady and nulled in onDestroy; because it is static, setup code must not run
    * before the map callback has fired.
    */
   public static GoogleMap mMap;

   /**
    * showItemsOnMap points this at the same list object as items, so clearing it in onDestroy also
    * empties items.
    */
   public static List<Item> allItems = new ArrayList<Item>();

   /**
    * Takes the same list as items when objInd is "S"; otherwise it keeps its previous contents.
    */
   public static List<Item> sellItems = new ArrayList<Item>();

   public static List<Item> rentItems = new ArrayList<Item>();

   /**
    * Used only for the mutable copy of the circle drawable; the finished badge bitmap is always
    * ARGB_8888.
    */
   public static Bitmap.Config iconBitmapConfig = Bitmap.Config.ARGB_4444;

   /**
    * Replaced by a new manager on every showItemsOnMap call.
    */
   public ClusterManager<Item> mClusterManager;

   /**
    * One value shared by all sort buttons, so switching to a different criterion always starts
    * that criterion in its first direction.
    */
   public String sortOrder = "";

   public LocationManager locationManager;

   /**
    * Filled by ItemClusterRenderer.onClusterItemRendered, read by onMarkerClicked, and cleared
    * only in onDestroy.
    */
   public HashMap<Marker, Item> markerItems = new HashMap<Marker, Item>();

   /**
    * Filled by onClusterRendered; onMarkerClicked checks this map before markerItems, so a cluster
    * marker yields all of its listing ids.
    */
   public HashMap<Marker, Cluster<Item>> markerClusters = new HashMap<Marker, Cluster<Item>>();

   /**
    * Second-level cache of descriptors keyed by item count, checked before countIcons in
    * getCountMarkerIcon.
    */
   public LruCache<Integer, BitmapDescriptor> iconCache;

   public boolean searching = false;

   /**
    * Badge bitmaps keyed by count, kept so a descriptor can be rebuilt after an iconCache
    * eviction; onDestroy recycles every entry.
    */
   public Map<Integer, Bitmap> countIcons = new HashMap<>();

   /**
    * Listings to place on the map, parsed from the data extra or replaced by a search reply; it
    * stays empty when neither supplies any.
    */
   public List<Item> items = new ArrayList<>();

   /**
    * A null value means no listings were passed in, and onMapReady then calls searchStoredListings
    * instead of showItemsOnMap.
    */
   public String rawData;
   public String logTag = SellLocationGroupItemMapActivity.class.getName();
   public Location lastLocation = null;
   public int totalCount;
   public boolean locationUpdating = false;
   public String searchKeyword = "";
   /**
    * These two sale defaults are swapped for the rent names in onCreate when objInd is "R".
    */
   public String searchCodeKey = "sellSearchCode";
   public String searchTaskName = "sellItem.search.map.new";
   public String objInd = "S";
   public Toast sortToast;
   public Dialog sortSheet;
   public ArrayAdapter listAdapter;
   /**
    * Records each new fix in lastLocation, which showItemsOnMap uses to centre the camera; onPause
    * unregisters it only while locationUpdating is true.
    */
   public LocationListener locationListener = new LocationListener()
   {
      @Override
      public void onLocationChanged(Location location)
      {
         lastLocation = location;

         String latLng = "latlng: " + lastLocation.getLatitude()
            + ", " + lastLocation.getLongitude();
      }

      @Override
      public void onStatusChanged(String provider, int status, Bundle extras) {}
      @Override
      public void onProviderEnabled(String provider) {}
      @Override
      public void onProviderDisabled(String provider) {}
   };

   /**
    * Each pair of comparators reads the same raw field and differs only in operand order: Asc
    * compares lhs to rhs and Desc swaps them.
    */
   public Comparator<Item> rentalAscComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return lhs.rentalraw.compareTo(rhs.rentalraw);
      }
   };

   public Comparator<Item> rentalDescComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return rhs.rentalraw.compareTo(lhs.rentalraw);
      }
   };

   public Comparator<Item> totalPriceDescComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return rhs.priceraw.compareTo(lhs.priceraw);
      }
   };

   public Comparator<Item> totalPriceAscComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return lhs.priceraw.compareTo(rhs.priceraw);
      }
   };

   /**
    * Score ordering relies on getSortScore returning a Comparable value, not on a raw field.
    */
   public Comparator<Item> scoreDescComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return rhs.getSortScore().compareTo(lhs.getSortScore());
      }
   };

   public Comparator<Item> scoreAscComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return lhs.getSortScore().compareTo(rhs.getSortScore());
      }
   };

   public Comparator<Item> singlePriceDescComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return rhs.singlepriceraw.compareTo(lhs.singlepriceraw);
      }
   };

   public Comparator<Item> singlePriceAscComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return lhs.singlepriceraw.compareTo(rhs.singlepriceraw);
      }
   };

   public Comparator<Item> sizeAscComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return lhs.totalsizeraw.compareTo(rhs.totalsizeraw);
      }
   };

   public Comparator<Item> sizeDescComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return rhs.totalsizeraw.compareTo(lhs.totalsizeraw);
      }
   };

   public Comparator<Item> updateAscComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return lhs.modtimeraw.compareTo(rhs.modtimeraw);
      }
   };

   public Comparator<Item> updateDescComparator = new Comparator<Item>()
   {
      public int compare(Item lhs, Item rhs)
      {
         return rhs.modtimeraw.compareTo(lhs.modtimeraw);
      }
   };

   public ToolbarHelper titleBar;



   /**
    * Binds the group-list reply's items to the bottom-sheet rows, casting each element to Item.
    */
   public class ItemListAdapter extends ArrayAdapter
   {
      public LayoutInflater inflater;

      public int layoutResource;

      public List<?> items;

      public ItemListAdapter(Context context, int resId, List<?> objects)
      {
         super(context, resId, objects);
         inflater = LayoutInflater.from(context);
         layoutResource = resId;
         items = objects;
      }

      @Override
      public View getView(int position, View itemView, ViewGroup parent)
      {
         // Reuses the recycled row when one is passed in and inflates a new one only when none is.
         if (itemView == null) {
            itemView = inflater.inflate(layoutResource, parent, false);
         }

         try {
            // The cover is not loaded once the activity is finishing, and the inner catch logs any
            // image failure so the text fields below are still filled.
            if (!isFinishing())
            {
               try {
                  SpinnerGlideLoader
                     .createSpinnerRequest(itemView.getContext())
                     .load(((Item) items.get(position)).getCover())
                     .into((ImageView) itemView.findViewById(R.id.imageView));
               }
               catch (Exception e) {
                  logger.error(e.getMessage());
               }
            }

            ((TextView) itemView.findViewById(R.id.communityName))
               .setText(((Item) items.get(position)).getHname());
            ((TextView) itemView.findViewById(R.id.layoutPart))
               .setText(((Item) items.get(position)).getLayout());
            ((TextView) itemView.findViewById(R.id.address))
               .setText(((Item) items.get(position)).getAddress());
            ((TextView) itemView.findViewById(R.id.usecode))
               .setText(((Item) items.get(position)).getUsecodeName());
            ((TextView) itemView.findViewById(R.id.totalSize))
               .setText(((Item) items.get(position)).getTotalSize());
            ((TextView) itemView.findViewById(R.id.price))
               .setText(((Item) items.get(position)).getPrice());

            ((ImageView) itemView.findViewById(R.id.newMarker))
                    .setVisibility(((Item) items.get(position)).isNewItem() ?
                            View.VISIBLE : View.GONE);
         }
         catch (RejectedExecutionException e) {
            e.printStackTrace();
         }

         return itemView;
      }
   }


   /**
    * Gives both clusters and lone listings a count badge and records which marker stands for what,
    * so taps can be resolved.
    */
   public class ItemClusterRenderer extends DefaultClusterRenderer<Item>
   {
      public ItemClusterRenderer(Context context, GoogleMap map,
                                 ClusterManager<Item> clusterManager)
      {
         super(context, map, clusterManager);
      }

      @Override
      public void onBeforeClusterRendered(Cluster<Item> cluster, MarkerOptions markerOptions)
      {
         // A cluster of 42 listings asks getCountMarkerIcon(42) and receives the badge that reads
         // "42".
         int itemCount = cluster.getSize();
         markerOptions.icon(
            getCountMarkerIcon(itemCount));
      }

      @Override
      public void onClusterRendered(Cluster<Item> cluster, Marker marker)
      {
         // Without this entry, a tap on the cluster would fall through to markerItems and find
         // nothing.
         markerClusters.put(marker, cluster);
      }

      @Override
      public boolean shouldRenderAsCluster(Cluster cluster)
      {
         // Any group of two or more listings becomes a cluster, so only a lone listing is drawn as
         // an item marker.
         return cluster.getSize() > 1;
      }

      @Override
      public void onBeforeClusterItemRendered(Item item, MarkerOptions markerOptions)
      {
         // A lone listing uses the count-1 badge, which shares its cache entries with any count of
         // 1.
         markerOptions.icon(
            getCountMarkerIcon(1));
      }

      @Override
      public void onClusterItemRendered(Item item, Marker marker)
      {
         markerItems.put(marker, item);
      }
   }


   /**
    * Returning true consumes the tap, so the map's default behaviour of centring on the marker and
    * opening its info window does not happen.
    */
   public class MarkerClickListener implements GoogleMap.OnMarkerClickListener
   {
      @Override
      public boolean onMarkerClick(Marker marker)
      {
         logger.debug(">> onMarkerClick callback");

         onMarkerClicked(marker);

         return true;
      }
   }


   /**
    * Returns the badge for a count from iconCache, else builds it from the countIcons bitmap, else
    * draws it fresh; it returns null if BitmapDescriptorFactory throws.
    */
   private BitmapDescriptor getCountMarkerIcon(int itemCount)
   {
      if (iconCache.get(itemCount) != null) {
         return iconCache.get(itemCount);
      }

      Bitmap bmp = null;

      if (countIcons.get(itemCount) == null)
      {
         DisplayMetrics dm = this.getResources().getDisplayMetrics();
         float dpF = dm.density;

         Bitmap markerIcon = BitmapFactory.decodeResource(
                 getResources(), R.drawable.circle);

         // Canvas needs a mutable bitmap, so the decoded circle is copied as mutable; markerCanvas
         // is only read for its width and height.
         Bitmap markerIconCopy = markerIcon.copy(iconBitmapConfig, true);
         Canvas markerCanvas = new Canvas(markerIconCopy);

         bmp = Bitmap.createBitmap(markerCanvas.getWidth(),
            markerCanvas.getHeight(), Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bmp);

         Paint p = new Paint();
         p.setColor(Color.WHITE);

         // Text shrinks as digits grow; on a density of 2.0 a count of 42 uses 16 * 2 = 32 px and
         // a count of 1500 uses 24 px.
         if (itemCount <= 9)  // one digit
            p.setTextSize((int) (18 * dpF));

         else if (itemCount <= 99)  // two digits
            p.setTextSize((int) (16 * dpF));

         else if (itemCount <= 999)  // three digits
            p.setTextSize((int) (14 * dpF));

         else  // four digits or more
            p.setTextSize((int) (12 * dpF));

         p.setTextAlign(Paint.Align.CENTER);
         int x = markerCanvas.getWidth() / 2;
         // ascent is negative and larger than descent, so subtracting their sum over six moves the
         // baseline down from centre; for example ascent -30 and descent 8 give 100/2 + 22/6 = 53
         // on a 100 px circle.
         int y = (int) (markerCanvas.getHeight() / 2 - ((p.descent() + p.ascent()) / 6.0f));

         canvas.drawBitmap(markerIconCopy, 0, 0, p);
         // The text is then drawn 3 dp higher than y, which is 6 px on a density of 2.0.
         canvas.drawText(String.valueOf(itemCount), (float) x, (float) y - 3 * dpF, p);

         // The badge is stored before the two source bitmaps are recycled, since its pixels were
         // already drawn into its own bitmap.
         countIcons.put(itemCount, bmp);

         markerIcon.recycle();
         markerIconCopy.recycle();
      }
      else {
         bmp = countIcons.get(itemCount);
      }

      try {
         BitmapDescriptor marker =
            BitmapDescriptorFactory.fromBitmap(bmp);
         iconCache.put(itemCount, marker);

         return marker;
      }
      catch (Exception e) {
         return null;
      }
   }


   /**
    * Walks the tree depth-first and adds a group's tagged descendants before the group itself; the
    * tag is matched with equals, so it must be the same String value.
    */
   private static ArrayList<View> findViewsByTag(ViewGroup root, String tag)
   {
      ArrayList<View> childViews = new ArrayList<View>();

      for (int i = 0; i < root.getChildCount(); i++)
      {
         View child = root.getChildAt(i);

         if (child instanceof ViewGroup) {
            childViews.addAll(findViewsByTag((ViewGroup)child, tag));
         }

         final Object tagObj = child.getTag();
         if (tagObj != null && tagObj.equals(tag)) {
            childViews.add(child);
         }
      }

      return childViews;
   }


   /**
    * The camera-idle listener lets the cluster manager re-cluster after each pan or zoom; items
    * come from allItems, so showItemsOnMap must assign it first.
    */
   private void setupClusterManager()
   {
      mClusterManager = new ClusterManager<Item>(this, mMap);

      ItemClusterRenderer clusterRenderer =
         new ItemClusterRenderer(this, mMap, mClusterManager);
      mClusterManager.setRenderer(clusterRenderer);
      mClusterManager.addItems(allItems);
      mClusterManager.cluster();

      mMap.setOnCameraIdleListener(mClusterManager);
   }


   /**
    * Runs after setupClusterManager, so the map's marker-click listener is MarkerClickListener.
    */
   private void applyMapSettings()
   {
      mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

      mMap.setOnMarkerClickListener(new MarkerClickListener());

      // Needs a granted location permission; without one the call throws SecurityException, which
      // showItemsOnMap's catch logs.
      mMap.setMyLocationEnabled(true);

      UiSettings uiSettings = mMap.getUiSettings();

      uiSettings.setZoomControlsEnabled(false);
      uiSettings.setMyLocationButtonEnabled(false);
      uiSettings.setMapToolbarEnabled(false);
   }


   /**
    * Removes the arrow from every view tagged "textView" in the sort menu, so setSortIndicator
    * leaves only the tapped button marked.
    */
   public void clearTextViewDrawables()
   {
      ViewGroup sortMenu = (ViewGroup) sortSheet.findViewById(R.id.layout_searchmenu);
      ArrayList<View> textViews =
         findViewsByTag(sortMenu, "textView");

      for (View textView : textViews) {
         ((TextView) textView)
            .setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
      }
   }


   /**
    * Publishes items to the static lists, then builds clusters, map settings and camera position
    * on the UI thread.
    */
   public void showItemsOnMap()
   {
      allItems = items;

      if (objInd.equals("S")) {
         sellItems = items;
      } else {
         rentItems = items;
      }

      // The map and cluster setup runs on the UI thread. dismissLoadingDialog sits in finally so the
      // loading dialog closes even when this fails. For example, a null lastLocation throws, and
      // the exception is caught and logged.
      runOnUiThread(new Runnable() {
         @Override
         public void run()
         {
            try {
               setupClusterManager();
               applyMapSettings();
               mMap.moveCamera(CameraUpdateFactory
                  .newCameraPosition(new CameraPosition.Builder()
                  .target(new LatLng(
                     lastLocation.getLatitude(),
                     lastLocation.getLongitude()
                  ))
                  .zoom(16f)
                  .build()));
            }
            catch (Exception e) {
                     logger.error(e.getMessage());
            }
            finally {
               dismissLoadingDialog();
            }
         }
      });
   }


   /**
    * A cluster marker sends every listing id it holds and an item marker sends its single id, all
    * in the "hid" condition of one group-list request.
    */
   public void onMarkerClicked(final Marker marker)
   {
      String task = "sellItem.search.map.groupList";
      if (objInd.equals("R")) {
         task = "rentItem.search.map.groupList";
      }

      List<String> hidList = new ArrayList<String>();
      if (markerClusters.containsKey(marker))
      {
         final Cluster<Item> cluster = markerClusters.get(marker);
         Collection<Item> clusterItems = cluster.getItems();

         for (Item item : clusterItems) {
            hidList.add(item.getHid().toString());
         }
      }
      else {
         Item item = markerItems.get(marker);
         hidList.add(item.getHid().toString());
      }

      try {
         ItemSearchCondition condition = new ItemSearchCondition();
         Map<String, Object> conditionMap = condition.getCondition();
         conditionMap.put("hid", hidList);

         // The loading dialog is closed by the finally blocks in onRequestSuccess or
         // onRequestFailed once the reply comes back.
         this.showLoadingDialog("下載物件資料中");
         RequestTask task2 = new RequestTask(this, task, condition);
         task2.execute();
      } catch (Exception e) {
         logger.error(e.getMessage());
      }
   }


   /**
    * Builds a new bottom sheet on each call; the sale layout wires sortByTotalPrice to the price
    * button and the rent layout wires sortByRental to the same id.
    */
   public void showItemListSheet(String resultData)
   {
      sortSheet = new BottomSheetDialog(this);

      View sheetView = null;
      if (objInd != null && objInd.equals("S"))
      {
         sheetView = getLayoutInflater()
            .inflate(R.layout.sortmenu, null);
         sortSheet.setContentView(sheetView);

         sortSheet.findViewById(R.id.sortByTotalPrice)
            .setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View view) {
                  sortByTotalPrice(view);
               }
            });
      }
      else {
         sheetView = getLayoutInflater()
            .inflate(R.layout.sortmenu_rent, null);
         sortSheet.setContentView(sheetView);

         sortSheet.findViewById(R.id.sortByTotalPrice)
            .setOnClickListener(new View.OnClickListener()
            {
               @Override
               public void onClick(View view) {
                  sortByRental(view);
               }
            });
      }

      // This must follow setContentView, because clearTextViewDrawables looks up the menu inside
      // sortSheet; the update button starts with the down arrow.
      setSortIndicator(
         sortSheet.findViewById(R.id.sortByUpdateText), R.drawable.arrow_down);

      sortSheet.findViewById(R.id.sortByScore)
         .setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view) {
               sortByScore(view);
            }
         });

      sortSheet.findViewById(R.id.sortBySize)
         .setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view) {
               sortBySize(view);
            }
         });

      sortSheet.findViewById(R.id.sortByUpdate)
         .setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View view) {
               sortByUpdate(view);
            }
         });

      // Passes the listing's hid, objind, fromType and fromId to the sale detail screen when
      // objind is "S" and to the rent detail screen otherwise.
      AdapterView.OnItemClickListener listener = new ListView.OnItemClickListener()
      {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id)
         {
            ListView listView = (ListView) parent;

            Bundle bundle = new Bundle();
            bundle.putString("hid",
               ((Item) listView.getItemAtPosition(position)).getHid().toString());
            bundle.putString("objind",
               ((Item) listView.getItemAtPosition(position)).getObjind());
            bundle.putString("fromType",
               ((Item) listView.getItemAtPosition(position)).getFromType());
            bundle.putString("fromId",
               ((Item) listView.getItemAtPosition(position)).getFromId());

            Intent intent = null;
            if (((Item) listView.getItemAtPosition(position))
               .getObjind().equals("S"))
            {
               intent = new Intent(SellLocationGroupItemMapActivity.this,
                  SellItemDetailActivity3.class).putExtras(bundle);
            }
            else {
               intent = new Intent(SellLocationGroupItemMapActivity.this,
                  RentItemDetailActivity3.class).putExtras(bundle);
            }

            startActivity(intent);
         }
      };

      ListView itemListView = (ListView) sortSheet
         .findViewById(R.id.itemListView);
      // Each sheet gets its own adapter, and listAdapter then points at it, so the sort methods
      // act on the newest sheet.
      ItemSearchResult result = new Gson().fromJson(resultData,
         ItemSearchResult.class);
      listAdapter =
         new ItemListAdapter(this, R.layout.location_groupby_map_item, result.getItems());
      itemListView.setAdapter(listAdapter);
      itemListView.setOnItemClickListener(listener);

      // peek height at two thirds of the screen
      BottomSheetBehavior<View> behavior =
         BottomSheetBehavior.from((View) sheetView.getParent());
      behavior.setPeekHeight(getResources().getDisplayMetrics().heightPixels * 2/3);

      sortSheet.setCanceledOnTouchOutside(true);
      sortSheet.show();
   }



   /**
    * Clears every arrow first, then sets the given drawable at the right end of the tapped
    * TextView.
    */
   public void setSortIndicator(View sortButton, Integer resId)
   {
      clearTextViewDrawables();

      TextView tv = (TextView) sortButton;
      tv.setCompoundDrawablesWithIntrinsicBounds(null,
         null, getResources().getDrawable(resId), null);
   }


   /**
    * Reads the extras, switches to the rent names when needed, takes the last location and starts
    * the map; the data work continues in onMapReady.
    */
   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      logger.debug("onCreate callback ....");

      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_location_groupby_map);

      if (iconCache == null) {
         // LruCache's default sizeOf counts each entry as one, so this limit is a count of
         // entries, not bytes.
         iconCache = new LruCache<Integer, BitmapDescriptor>(1048576);
      }

      Bundle bundle = getIntent().getExtras();
      if (bundle != null)
      {
         bundle = (Bundle) bundle.clone();
         objInd = bundle.getString("objind");
         // total must be present and numeric, because Integer.valueOf throws NumberFormatException
         // otherwise.
         totalCount = Integer.valueOf(bundle.getString("total"));

         rawData = bundle.getString("data");

         boolean isEmptyData = rawData == null;
         if (!isEmptyData) {
            items = new Gson()
                    .fromJson(rawData, new TypeToken<ArrayList<Item>>(){}.getType());
         }
      }

      titleBar = new ToolbarHelper(this)
         .setTitle(getString(R.string.title_items_groupby_map));
      // With no extras objInd keeps its default "S", so the sale names stay in force.
      if (objInd.equals("R"))
      {
         searchCodeKey = "rentSearchCode";
         searchTaskName = "rentItem.search.map.new";
         titleBar.setTitle(getString(R.string.title_rentitem_groupby_mapview));
      }
      titleBar.setTitle("");
      titleBar.hideHeader();

      lastLocation = getLastLocation();

      // Closed by the finally in showItemsOnMap or by onRequestFailed, whichever path the data
      // takes.
      this.showLoadingDialog("搜尋物件中");

      SupportMapFragment mapFragment = (SupportMapFragment) this
         .getSupportFragmentManager().findFragmentById(R.id.map);

      mapFragment.getMapAsync(new OnMapReadyCallback()
      {
         @Override
         public void onMapReady(GoogleMap googleMap)
         {
            mMap = googleMap;
            // The camera starts at a fixed point and is moved to lastLocation later by
            // showItemsOnMap.
            mMap.moveCamera(CameraUpdateFactory
               .newCameraPosition(new CameraPosition.Builder()
               .target(new LatLng(
                  23.62942727,
                  120.9814453))
               .zoom(16f)
               .build()));

            if (rawData == null) {
               searchStoredListings();
            } else {
               showItemsOnMap();
            }
         }
      });
   }

   /**
    * With no listings handed in (the sale form's nearby search), the map asks searchTaskName for
    * those of the search whose uniqueId the form stored under searchCodeKey.
    */
   public void searchStoredListings()
   {
      try {
         ItemSearchCondition condition = new ItemSearchCondition();
         // If no stored row matches searchCodeKey, get(0) throws; the catch then shows the map
         // with whatever items already holds, often an empty list.
         condition.setUniqueId(getMdHelper().getDao(Config.class).queryForEq("key", searchCodeKey).get(0).getValue());
         new RequestTask(this, searchTaskName, condition).execute();
      } catch (Exception e) {
         logger.error(e.getMessage());
         showItemsOnMap();
      }
   }


   /**
    * Each cleanup step has its own try, so a failure in one does not stop the later ones; the
    * static mMap is nulled because it outlives this activity.
    */
   @Override
   public void onDestroy()
   {
      titleBar.clearContext();

      try {
         markerClusters.clear();
      }
      catch (NullPointerException e) {
         logger.error(e.getMessage());
      }

      try {
         markerItems.clear();
      } catch (NullPointerException e) {
         logger.error(e.getMessage());
      }

      try {
         // Because allItems aliases items, this also empties the list the activity was showing.
         allItems.clear();
      }
      catch (NullPointerException e) {
         logger.error(e.getMessage());
      }

      try {
         rentItems.clear();
      }
      catch (NullPointerException e) {
         logger.error(e.getMessage());
      }


      try {
         sellItems.clear();
      }
      catch (NullPointerException e) {
         logger.error(e.getMessage());
      }

      try {
         iconCache.evictAll();
      }
      catch (Exception e) {
         logger.error(e.getMessage());
      }

      try {
         mClusterManager.clearItems();
      }
      catch (NullPointerException e) {
         logger.error(e.getMessage());
      }


      try {
         // The countIcons map itself is not cleared, so its entries remain but point at recycled
         // bitmaps.
         for (Integer key : countIcons.keySet()) {
            Bitmap bitmap = countIcons.get(key);
            bitmap.recycle();
         }
      }
      catch (Exception e) {
         logger.error(e.getMessage());
      }

      mMap = null;

      super.onDestroy();
   }


   @Override
   public void onPause()
   {
      super.onPause();

      if (locationUpdating) {
         locationManager.removeUpdates(locationListener);
      }
   }


   /**
    * Any failed request, search or group list, closes the loading dialog.
    */
   @Override
   public void onRequestFailed(ApiResult result)
   {
      try {
         logger.error(String.format("err: %s", result.getMessage()));
      }
      finally {
         dismissLoadingDialog();
      }
   }


   /**
    * The stored search's listings go on the map. Status 0 of a group list opens the list
    * sheet, and any other status shows an error toast. Dialogs are cleared either way.
    */
   @Override
   public void onRequestSuccess(ApiResult result)
   {
      logger.debug(">>>>>>> onRequestSuccess callback: " + result.getStatusCode());

      String task = result.getTask();
      // Gson returns null for empty JSON; in that case items keeps its earlier value and the map
      // is still shown.
      if (searchTaskName.equals(task)) {
         ItemSearchResult searchResult =
            new Gson().fromJson(result.getJsonData(), ItemSearchResult.class);
         if (searchResult != null) {
            items = searchResult.getItems();
         }
         showItemsOnMap();
      }
      if ("sellItem.search.map.groupList".equals(task) ||
          "rentItem.search.map.groupList".equals(task))
      {
         try {
            // Only status 0 opens the sheet, and a null status code would throw here before
            // finally closes the dialog.
            if (result.getStatusCode().intValue() == 0)
            {
               String jsonData = result.getJsonData();
               showItemListSheet(jsonData);
            }
            else {
               Toast.makeText(SellLocationGroupItemMapActivity.this,
                  getResources().getString(R.string.error_search_item_failed),
                  Toast.LENGTH_SHORT).show();
            }
         }
         finally {
            dismissLoadingDialog();
         }
      }
   }


   @Override
   public void onResume()
   {
      super.onResume();
   }


   @Override
   public void onStart()
   {
      super.onStart();
   }


   /**
    * Toggles between ascending and descending: an empty or other sortOrder gives ascending with an
    * up arrow, and a second tap gives descending with a down arrow.
    */
   public void sortByRental(View view)
   {
      // The previous toast is cancelled so quick taps do not queue their messages.
      if (sortToast != null) {
         sortToast.cancel();
      }

      if (sortOrder.equals("sortByRentPriceAsc"))
      {
         sortOrder = "sortByRentPriceDesc";
         setSortIndicator(
            view.findViewWithTag("textView"), R.drawable.arrow_down);

         sortToast = Toast.makeText(
            getActivity(), "租金由高到低排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(rentalDescComparator);
         }
      }
      else {
         sortOrder = "sortByRentPriceAsc";
         setSortIndicator(
                 view.findViewWithTag("textView"),
                 R.drawable.arrow_up);

         sortToast = Toast.makeText(
            getActivity(), "租金由低到高排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(rentalAscComparator);
         }
      }
   }

   /**
    * Starting from "", the first tap gives TotalPriceAsc, the second TotalPriceDesc and the third
    * TotalPriceAsc again, since only the exact Asc value flips to Desc.
    */
   public void sortByTotalPrice(View view)
   {
      if (sortToast != null) {
         sortToast.cancel();
      }

      if (sortOrder.equals("sortByTotalPriceAsc"))
      {
         sortOrder = "sortByTotalPriceDesc";
         setSortIndicator(
            view.findViewWithTag("textView"), R.drawable.arrow_down);

         sortToast = Toast.makeText(
            getActivity(), "總價由高到低排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(totalPriceDescComparator);
         }
      }
      else {
         sortOrder = "sortByTotalPriceAsc";
         setSortIndicator(
                 view.findViewWithTag("textView"),
                 R.drawable.arrow_up);

         sortToast = Toast.makeText(
            getActivity(), "總價由低到高排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(totalPriceAscComparator);
         }
      }
   }

   /**
    * Same toggle as the price sort, using the score comparators based on getSortScore.
    */
   public void sortByScore(View view)
   {
      if (sortToast != null) {
         sortToast.cancel();
      }

      if (sortOrder.equals("sortByScoreAsc"))
      {
         sortOrder = "sortByScoreDesc";
         setSortIndicator(
            view.findViewWithTag("textView"), R.drawable.arrow_down);

         sortToast = Toast.makeText(
            getActivity(), "分數由大到小排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(scoreDescComparator);
         }
      }
      else {
         sortOrder = "sortByScoreAsc";
         setSortIndicator(view.findViewWithTag("textView"), R.drawable.arrow_up);

         sortToast = Toast.makeText(
            getActivity(), "分數由小到大排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(scoreAscComparator);
         }
      }
   }

   /**
    * Same toggle pattern, ordering by the raw total size field.
    */
   public void sortBySize(View view)
   {
      if (sortToast != null) {
         sortToast.cancel();
      }

      if (sortOrder.equals("sortBySizeAsc"))
      {
         sortOrder = "sortBySizeDesc";
         setSortIndicator(
            view.findViewWithTag("textView"), R.drawable.arrow_down);

         sortToast = Toast.makeText(
            getActivity(), "坪數由大到小排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(sizeDescComparator);
         }
      }
      else {
         sortOrder = "sortBySizeAsc";
         setSortIndicator(view.findViewWithTag("textView"), R.drawable.arrow_up);

         sortToast = Toast.makeText(
            getActivity(), "坪數由小到大排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(sizeAscComparator);
         }
      }
   }

   /**
    * Unlike the other sorts, this one starts descending: any sortOrder other than UpdateDesc gives
    * newest-first with a down arrow.
    */
   public void sortByUpdate(View view)
   {
      if (sortToast != null) {
         sortToast.cancel();
      }

      if (sortOrder.equals("sortByUpdateDesc"))
      {
         sortOrder = "sortByUpdateAsc";
         setSortIndicator(view.findViewWithTag("textView"), R.drawable.arrow_up);

         sortToast = Toast.makeText(
            getActivity(), "更新時間由舊到新排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(updateAscComparator);
         }
      }
      else {
         sortOrder = "sortByUpdateDesc";
         setSortIndicator(view.findViewWithTag("textView"),R.drawable.arrow_down);

         sortToast = Toast.makeText(
            getActivity(), "更新時間由新到舊排序", Toast.LENGTH_LONG);
         sortToast.show();

         if (listAdapter != null) {
            listAdapter.sort(updateDescComparator);
         }
      }
   }

}
