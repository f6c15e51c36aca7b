/*
 * Shows the categories a listing can be posted under and opens the detail form for the chosen one,
 * carrying prefilled data into it. onCreate reads the intent extras, builds the toolbar and the
 * expandable list from CodeTables, then seeds rawData in one of two ways: from crawled data passed
 * in the intent, or from a server request keyed by uid and hid. selectInitialItem uses rawData's
 * usecode and typecode to preselect a row. A tap goes through dispatchSelection to
 * launchDetailDelayed, which merges member contact details with rawData into a TreeMap and starts
 * Post2Activity3 with request code 4. A RESULT_OK from that screen is passed straight back to this
 * activity's caller.
 */
package com.zennotia.mobile.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.ui.CategoryExpandableListView;
import com.zennotia.mobile.ui.CategoryListAdapter;
import com.zennotia.mobile.ui.CategoryListAdapter.CategoryGroup;
import com.zennotia.mobile.ui.CategoryListAdapter.ChildItem;
import com.zennotia.mobile.ui.CodeTables;
import com.zennotia.mobile.ui.CodeTables.TypeCodeItem;
import com.zennotia.mobile.ui.CodeTables.UseCodeItem;
import com.zennotia.mobile.ui.FormDataHolder;
import com.zennotia.mobile.ui.ToolbarHelper;
import com.zennotia.mobile.ui.ViewFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Post2Activity extends BaseActivity {

  public static final Logger log = LoggerFactory.getLogger(Post2Activity.class);

  public CategoryExpandableListView listView;
  public CategoryListAdapter categoryAdapter;
  /**
   * Built once in onCreate, with positions matching the list view's group positions, so an index
   * from findGroupIndex can be used directly on listView and categoryAdapter.
   */
  public List<CategoryGroup> groups;

  public String objectIndicator;
  public String userId;
  public String houseId;

  /**
   * Taken from the intent's "dat" extra and may be null. It is non-null only when crawled data was
   * handed in.
   */
  public Map<String, Object> initialData;
  /**
   * The prefill merged into the detail form's parameters; it stays null until crawled data or the
   * server response is loaded.
   */
  public Map<String, Object> rawData;

  public ToolbarHelper toolbar;
  /**
   * Timestamp passed to the detail form; either from the intent or the moment of creation.
   */
  public String editTime;
  public String pendingTag;

  /**
   * Delegates to isAllowed, which always returns false, so callers' negated checks always pass.
   */
  public static boolean isActivityAllowed(Post2Activity activity, String tag) {
    return activity.isAllowed(tag);
  }

  public static String getEditTime(Post2Activity activity) {
    return activity.editTime;
  }

  /** Replaces integral Double values with Integer or Long values. */
  public static void convertIntegralDoubles(Map<String, Object> dat) {
    // Only top-level entries are converted; nested maps and lists keep Gson's Double values.
    for (Map.Entry<String, Object> e : dat.entrySet()) {
      Object val = e.getValue();
      if (!(val instanceof Double)) {
        continue;
      }
      double d = (Double) val;
      // The int cast saturates for large values, so 3.0E10 becomes 2147483647, fails the equality,
      // and falls through to the long test where it becomes Long 30000000000; 3.0 becomes Integer
      // 3, while 2.5 and NaN stay Double.
      int i = (int) d;

      if (d == i) {
        e.setValue(i);
        continue;
      }

      long l = (long) d;
      if (d == l) {
        e.setValue(l);
      }
    }
  }

  /** Builds the list of usecode groups. */
  public List<CategoryGroup> buildGroups() {

    // Loads the code tables before they are read, which also makes this method usable outside
    // onCreate.
    CodeTables.init(this);

    List<UseCodeItem> usecodes = CodeTables.getUseCodes(objectIndicator);
    List<CategoryGroup> groups = new ArrayList<>();

    for (int i = 0; i < usecodes.size(); i++) {

      UseCodeItem ucgy = usecodes.get(i);

      // First layer ... Usecode
      CategoryGroup group = categoryAdapter.new CategoryGroup();
      // The group id is the usecode as a string; findGroupIndex later parses it back with
      // Integer.parseInt, so it must be numeric.
      group.setId(ucgy.getId());
      group.setTitle(ucgy.getTit());
      group.setIconName(ucgy.getIco());

      fillGroup(group, ucgy);
      groups.add(group);
    }

    return groups;
  }

  public void fillGroup(CategoryGroup group, UseCodeItem ucgy) {
    // Each group gets exactly one ChildItem, added before the null check, so children.get(0)
    // always exists; indexOfItem, selectInitialItem and the group click handler rely on this.
    ChildItem item = categoryAdapter.new ChildItem();
    group.addChild(item);

    List<TypeCodeItem> opts = ucgy.getTyc();
    // With no typecodes the group keeps an empty child, whose item count of 0 makes the group
    // click expand it instead of launching.
    if (opts == null) {
      return;
    }

    for (int i = 0; i < opts.size(); i++) {

      TypeCodeItem tyc = opts.get(i);

      // Second layer ... Typecode
      Map<String, Object> entry = new HashMap<>();
      entry.put("id", tyc.getId());
      entry.put("tit", tyc.getTit());

      item.addItem(entry);
    }
  }

  /**
   * Returns the position of typecode within the group's single child list, or -1 when either the
   * usecode group or the typecode is not found; typecode must be non-null.
   */
  public int indexOfItem(Integer usecode, String typecode) {
    int itemIndex = -1;

    int gidx = findGroupIndex(usecode);
    if (gidx == -1) {
      return itemIndex;
    }

    CategoryGroup group = groups.get(gidx);

    String wantedTypecode = typecode.intern();
    ChildItem item = group.getChildren().get(0);
    List<Map<String, Object>> items = item.getItems();

    for (int i = 0; i < items.size(); i++) {
      Map<String, Object> entry = items.get(i);
      if (((String) entry.get("id")).intern() == wantedTypecode) {
        itemIndex = i;
        break;
      }
    }

    return itemIndex;
  }

  public void finishWithResult() {
    setResult(RESULT_OK);
    finish();
  }

  /**
   * Posts on the main looper so the launch runs on the UI thread after delay milliseconds; with
   * delay 0 it still runs after the current message finishes.
   */
  public final void launchDetailDelayed(int delay,
          String objSubtype, String usecode, String typecode, int requestCode) {
    Handler h = new Handler(getMainLooper());
    h.postDelayed(new Runnable() {
      @Override public void run() {

        Map<String, Object> attrs = buildRequestParams(objSubtype, usecode, typecode);
        // Added after buildRequestParams, so this activity's editTime replaces any editTime copied
        // from rawData.
        attrs.put("editTime", editTime);

        Intent intent = new Intent(Post2Activity.this, Post2Activity3.class);
        // buildRequestParams always returns a TreeMap, so the cast holds and the map travels as a
        // Serializable extra.
        intent.putExtra("dat", (TreeMap<String, Object>) attrs);
        startActivityForResult(intent, requestCode);
      }
    }, delay);
  }

  /** Sets current category according to rawData and selection index onto listView. */
  public void selectInitialItem() {

    if (rawData == null) {
      return;
    }

    // These casts need usecode to be an Integer, which convertIntegralDoubles supplies for values
    // parsed by Gson; a missing usecode fails the unboxing in findGroupIndex.
    Integer usecode = (Integer) rawData.get("usecode");
    String typecode = (String) rawData.get("typecode");

    List<CategoryGroup> groups = this.groups;
    int groupIndex = findGroupIndex(usecode);

    if (groupIndex == -1) {
      return;
    }

    CategoryGroup group = groups.get(groupIndex);

    log.debug(" >>> " + group.getId() + " >>> " + groupIndex);
    // Group index doubles as the scroll position here, which matches only while groups before it
    // are collapsed.
    listView.smoothScrollToPosition(groupIndex);

    // 只有一個選項
    List<ChildItem> children = group.getChildren();
    // A group whose single child holds one typecode is not expanded; tapping it launches the form
    // directly.
    boolean single = children.get(0).getItems().size() == 1;

    if (!single) {
      // 直接選中預設項目
      int itemIndex = indexOfItem(usecode, typecode);
      if (itemIndex != -1) {
        categoryAdapter.setSelection(groupIndex, itemIndex);
      }

      listView.expandGroupWithAnimation(groupIndex);
    } else {
      // 為單一選項時需要 notify
      categoryAdapter.setSelection(groupIndex, 0);
      categoryAdapter.notifyDataSetChanged();
    }
  }

  /** Builds map of post item. */
  public Map<String, Object> buildRequestParams(
          String objind, String usecode, String typecode) {
    // Keys go into a TreeMap, so order is by key and later puts replace earlier ones.
    Map<String, Object> dat = new TreeMap<>();

    Map<String, Object> contact = buildContactMap();

    // 欲帶入之初始物件資訊： crawled-data / previous edited-data ...
    if (rawData != null) {
      // 帶入之初始資訊可能包含聯絡人資訊，注意 put 排序
      Map<String, Object> initialContact = (Map<String, Object>) rawData.get("contact");
      if (initialContact != null) {
        // Values from the prefill win over the member's own on shared keys; with member tel1 "A"
        // and prefill tel1 "B", the result holds "B".
        contact.putAll(initialContact);
      }
      // Copies rawData, including its own contact entry, which the next put replaces with the
      // merged map.
      dat.putAll(rawData);
    }

    dat.put("contact", contact);

    // These four are set last so they override any same-named values copied from rawData.
    dat.put("user_id", getMember().getId());
    dat.put("objind", objind);
    // usecode must be a numeric string or Integer.valueOf throws NumberFormatException.
    dat.put("usecode", Integer.valueOf(usecode));
    dat.put("typecode", typecode);

    return dat;
  }

  /** Builds contact map. */
  public Map<String, Object> buildContactMap() {

    // Built from the current member; both ident and franchise type must be numeric strings because
    // they are stored as Integers.
    Map<String, Object> contact = new TreeMap<>();

    Member mem = getMember();
    log.debug("mem: " + mem.toString());

    contact.put("ident", Integer.valueOf(mem.getIdent().intern()));
    contact.put("tel2", mem.getTel2());
    contact.put("tel1", mem.getTel1());
    // Telephone numbers are stored twice, under tel1/tel2 and mem_tel1/mem_tel2, and the franchise
    // name is stored under both branch and franchise_name.
    contact.put("mem_tel1", mem.getTel1());
    contact.put("mem_tel2", mem.getTel2());
    contact.put("name", mem.getNick());
    contact.put("company_name", mem.getCompanyName());
    contact.put("branch", mem.getFranchiseName());
    contact.put("franchise_name", mem.getFranchiseName());
    contact.put("franchise_type", Integer.valueOf(mem.getFranchiseType()));

    contact.put("has_sal_ver", mem.getHasSalVer());
    contact.put("has_ema_ver", mem.getHasEmaVer());
    contact.put("has_agt_ver", mem.getHasAgtVer());
    contact.put("has_sms_ver", mem.getHasSmsVer());

    contact.put("is_prtdphone", mem.getIsPrtdphone());
    contact.put("hide_phone", mem.getHidePhone());
    contact.put("line_url", mem.getLineUrl());

    return contact;
  }

  public void readIntentExtras() {
    Intent intent = getIntent();

    objectIndicator = intent.getStringExtra("objind");
    userId = intent.getStringExtra("uid");
    houseId = intent.getStringExtra("hid");

    editTime = intent.getStringExtra("editTime");
    if (editTime == null) {
      // With no editTime extra, the current local time in yyyy-MM-dd HH:mm:ss format is used.
      editTime = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")).format(new Date());
    }

    // Null when no "dat" extra was sent, which sends onCreate down the server-request path.
    initialData = (Map<String, Object>) intent.getSerializableExtra("dat");
  }

  /**
   * Returns the first group whose parsed id equals usecode, or -1; usecode must be non-null
   * because comparing it with an int unboxes it.
   */
  public int findGroupIndex(Integer usecode) {
    int index = -1;

    List<CategoryGroup> groups = this.groups;
    for (int i = 0; i < groups.size(); i++) {
      CategoryGroup g = groups.get(i);
      int id = Integer.parseInt(g.getId());
      if (id == usecode) {
        index = i;
        break;
      }
    }

    return index;
  }

  /** Returns {@code true} if both user id and house id are set. */
  public boolean hasUserAndHouse() {
    // Both uid and hid extras are needed before the item can be fetched or a RESULT_OK returned on
    // close.
    return userId != null && houseId != null;
  }

  /** Opens the detail form for the selected usecode and typecode. */
  public void selectItem(int delay, String objSubtype, String usecode, String typecode) {

    // Request code 4 is the one onActivityResult answers by finishing with the child's result.
    dispatchSelection(delay, objSubtype, usecode, typecode, 4);
  }

  public void dispatchSelection(final int delay, String objInd, String usecode, String typecode, int requestCode) {
    // Ignores the tap when isRepeatedTap reports true.
    if (isRepeatedTap()) {
      return;
    }

    // isAllowed always returns false, so every tap that passes the repeat check leads to a launch.
    if (!isAllowed(pendingTag)) {
      launchDetailDelayed(delay, objInd, usecode, typecode, requestCode);
    }
  }

  public void onLoadFailed(ApiResult result) {
    log.error(String.format("request failed: %s", result.getMessage()));
    showConnectionError();
  }

  public void onItemLoaded(ApiResult result) {

    log.debug("onItemLoaded callback");
    try {
      // Every early return and any exception still reach the finally block, so the loading dialog
      // is always dismissed.
      if (result.empty()) {
        log.error("empty data");
        onLoadFailed(result);
        return;
      }

      String json = result.getJsonData();
      Gson gson = new Gson();
      TypeToken<Map<String, Object>> tytag = new TypeToken<Map<String, Object>>() {};
      Map<String, Object> dat = gson.fromJson(json, tytag.getType());
      // Must run before reading "st", since Gson parses every number as Double and the Integer
      // cast would otherwise fail.
      convertIntegralDoubles(dat);

      log.debug("dat: " + dat.toString());

      int st = ((Integer) dat.get("st")).intValue();
      // A status of 0 is treated like a connection failure and no preselection happens.
      if (st == 0) {
        log.error("st is 0, drop");
        showConnectionError();
        return;
      }
      rawData = FormDataHolder.fromFormData(dat);
      log.debug("rawasdat: " + rawData.toString());
      selectInitialItem();

    } finally {
      dismissLoadingDialog();
    }
  }

  /** Requests the raw item by uid and hid, then selects its usecode. */
  public void requestItem() {
    // The loading dialog shown here is dismissed in onItemLoaded's finally block; on failure only
    // showConnectionError runs.
    showDefaultLoadingDialog();

    Map<String, Object> attrs = new TreeMap<>();
    attrs.put("uid", userId);
    attrs.put("hid", houseId);
    attrs.put("objind", objectIndicator);

    String tag = "item.publish.get.rentitem.raw";
    // Objind "S" selects the sell endpoint; any other value uses the rent endpoint.
    if (objectIndicator.equals("S")) {
      tag = "item.publish.get.sellitem.raw";
    }
    (new RequestTask(new RequestTask.ContextCallback(this) {
      @Override
      public void onRequestFailed(ApiResult result) {
        Post2Activity.this.onLoadFailed(result);
      }

      @Override
      public void onRequestSuccess(ApiResult result) {
        Post2Activity.this.onItemLoaded(result);
      }
    }, tag, attrs))
    .execute();
  }

  public void setupToolbar(ViewGroup parent) {
    LayoutInflater inflater = getLayoutInflater();
    // The toolbar layout is inflated into parent before ToolbarHelper looks up its views there.
    inflater.inflate(2131558428, parent);

    // objectIndicator must already be set from the intent, otherwise this call throws.
    objectIndicator = objectIndicator.intern();

    toolbar = new ToolbarHelper(parent)
            .setTitle(getString(2131952327))
            .setCloseListener(new View.OnClickListener() {
              @Override public void onClick(View widget) {
                // Finishes with RESULT_OK only when an existing item was being edited; otherwise
                // the caller gets the default result.
                if (hasUserAndHouse()) {
                  finishWithResult();
                } else {
                  finish();
                }
              }
            });

    toolbar.setProgressVisibility(View.GONE);
  }

  public final boolean isAllowed(String tag) {
    // Constant false regardless of tag.
    return false;
  }

  /** Handles activity result. */
  @Override
  public void onActivityResult(int requestCode, int result, Intent data) {

    super.onActivityResult(requestCode, result, data);

    // Canceled or failed child screens leave this list open.
    if (result != RESULT_OK) {
      return;
    }

    switch (requestCode) {

      // Forwards the detail form's data unchanged to this activity's caller and closes the list.
      case 4:
        setResult(RESULT_OK, data);
        finish();
        break;

    }

  }

  @Override public void onCreate(Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);

    // Must come first: setupToolbar reads objectIndicator and the later branches read initialData,
    // userId and houseId.
    readIntentExtras();

    // Show category-list ...
    LinearLayout root = new LinearLayout(this);
    root.setOrientation(LinearLayout.VERTICAL);
    root.setBackgroundColor(Color.WHITE);
    root.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
    ));

    setupToolbar(root);
    setContentView(root);

    // ---------- crawled-noti data ... ----------
    Map<String, Object> dat = initialData;
    boolean crwd = dat != null;

    if (crwd) {

      // Removing crawlDate keeps it out of the map that later becomes rawData.
      String crawlDate = (String) initialData.remove("crawlDate");
      if (!StringUtils.isEmpty(crawlDate)) {
        final View noticeView = getLayoutInflater().inflate(2131558761, null);
        LinearLayout.LayoutParams lp = ViewFactory.createMatchWidthWrapHeightParams();

        // Margins of 15 dp on left, right and top, converted to pixels for the device density.
        int marg = dpToPx(15.0F);
        lp.rightMargin = marg;
        lp.leftMargin = marg;
        lp.topMargin = marg;
        noticeView.setLayoutParams(lp);

        TextView timeView = (TextView) noticeView.findViewById(R.id.crawl_notice_time);
        timeView.setText(String.format("已成功複製 %s 的物件資訊", crawlDate));

        TextView contentView = (TextView) noticeView.findViewById(R.id.crawl_notice_content);
        contentView.setText(Html.fromHtml("<font color='#606166'>提醒您 請確認以下複製匯入的物件資訊，別忘了補上</font>" +
                "<font color='#333333'><b>特色描述及物件照片</b></font>" +
                "<font color='#606166'>喔～！</font>"));

        ImageView closeView = (ImageView) noticeView.findViewById(R.id.crawl_notice_close);
        closeView.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View widget) {
            noticeView.setVisibility(View.GONE);
          }
        });

        // Added before the list so the notice appears above it.
        root.addView(noticeView);
      }
    }

    CodeTables.init(this);

    categoryAdapter = new CategoryListAdapter(this);
    // categoryAdapter must exist first because buildGroups creates its inner CategoryGroup and
    // ChildItem instances from it.
    groups = buildGroups();
    categoryAdapter.setGroups(groups);

    // Handle selection on item.
    categoryAdapter.setItemClickListener(new CategoryListAdapter.OnItemClickListener() {
      // Child rows launch the form immediately with no delay.
      @Override public void onItemClick(View widget, String usecode, String typecode) {

        log.debug(String.format("clicked to usi: %s, tci: %s", usecode, typecode));
        selectItem(0, objectIndicator, usecode, typecode);
      }
    });

    listView = new CategoryExpandableListView(this);
    listView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
    ));
    listView.setAdapter(categoryAdapter);

    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
      @Override public boolean onGroupClick(ExpandableListView parent, View widget,
              int idx, long id) {

        CategoryGroup group = (CategoryGroup) categoryAdapter.getGroup(idx);
        String usecode = group.getId();

        List<ChildItem> children = group.getChildren();
        ChildItem childItem = children.get(0);
        List<Map<String, Object>> items = childItem.getItems();

        // A group with one typecode acts as a direct choice and launches the form instead of
        // expanding.
        if (items.size() == 1) {

          String typecode = (String) items.get(0).get("id");
          log.debug(String.format("only one clicked to usecode: %s, typecode: %s",
                  usecode, typecode));

          selectItem(0, objectIndicator, usecode, typecode);
          return true;
        }

        if (Post2Activity.this.listView.isGroupExpanded(idx)) {
          Post2Activity.this.listView.collapseGroupWithAnimation(idx);
        } else {
          Post2Activity.this.listView.expandGroupWithAnimation(idx);
        }

        // Returning true consumes the click so the default expand does not also run after the
        // animated toggle.
        return true;
      }
    });

    root.addView(listView);

    // Resets the list state once, after the view is attached and laid out.
    listView.post(new Runnable() {
      @Override public void run() {
        listView.resetState();
      }
    });

    // Also resets on every later layout pass, for example after group expansion changes the list
    // height.
    listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override public void onGlobalLayout() {
        if (listView != null) {
          listView.resetState();
        }
      }
    });

    // Refreshes the stored member; requestMediaPermissions always runs afterwards because
    // isActivityAllowed returns false.
    final MemberManager memberManager = new MemberManager(this);
    memberManager.reloginMember(new MemberManager.MemberResultHandler() {
      @Override public void onMemberResult(Member member, String message) {
        if (member != null) {
          memberManager.saveMemberKeepNotifications(member);
        }

        if (!isActivityAllowed(Post2Activity.this, message)) {
          requestMediaPermissions();
        }
      }
    });

    // Duplicated data input or request to server.
    if (crwd) {
      // ---------- crawled data ... ----------
      String crawlDate = (String) initialData.get("crawlDate");
      // Crawled values are converted so selectInitialItem's Integer cast on usecode works.
      convertIntegralDoubles(initialData);

      rawData = FormDataHolder.fromFormData(initialData);
      // The rest of the crawled data is kept, but buildRequestParams then fills contact only from
      // the member.
      rawData.remove("contact"); // 複製時不用加入 ID 等聯絡資訊

      // This must run after groups, categoryAdapter and listView are set above, because
      // selectInitialItem reads all three.
      selectInitialItem();

    } else {
      // Without both uid and hid the list is shown with nothing preselected and no request is
      // made.
      if (!hasUserAndHouse()) {
        return;
      }
      requestItem();
    }
  }

  @Override public void onRequestPermissionsResult(int code,
          String[] permissions, int[] grantResults) {

    // Returns with no dialog when checkGrantResults reports the results as granted.
    boolean granted = checkGrantResults(grantResults);
    if (granted) {
      return;
    }

    String[] perms = adapter.getPermissions();
    String content = null;

    // The message depends on whether camera was the only permission requested.
    if (perms.length == 1 && perms[0] == Manifest.permission.CAMERA) {
      content = "您尚未開啟相機權限，建議開啟以便刊登順利";
    } else {
      content = "您尚未開啟相機、檔案和媒體權限，建議開啟以便刊登順利";
    }

    AlertDialog dialog = new AlertDialog.Builder(this)
            .setTitle("提醒")
            .setMessage(content)
            .setPositiveButton("確定", new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

                // A package URI pointing at this app opens its own system settings page.
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);

                startActivity(intent);
              }
            })
            .setCancelable(true)
            .create();
    dialog.show();

  }

}
