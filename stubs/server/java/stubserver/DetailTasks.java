/*
 * Part of the stub backend (stubs/server): the listing detail tasks. The detail of a stored listing
 * with its owner's contact card, its community and the listings near it; what buyers do with a
 * listing (views, calls, shares, LINE, reports, reservations, questions), which the listing's
 * owner finds in the personal messages and the performance reports; recommendations from the
 * saved searches; the notification switches.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Registers the listing-detail tasks on the StubServer, each a lambda that reads the call's data
 * and answers from the shared Store, locking on the store while it walks the store's lists. Most
 * tasks first resolve the listing through listing(), which throws a Failure when neither hid nor
 * ehid finds one. A buyer's action then records an event on the store, and a question or a
 * reservation also leaves a note for the listing's owner. near() supplies both the nearby cards
 * and the isRecom flag, and recommend() reruns each saved search through SearchTasks.search,
 * keeping only the hits that the pick accepts.
 */
final class DetailTasks {
  /** The switches of recom.notify.set.open: func → key of recom.notify.get.list. */
  private static final Map<String, String> SWITCHES = Map.of("item", "item", "item_recommend", "item",
      "item_new", "newItem", "item_price", "itemPrice", "advance", "advance");
  /** Saved-search groups in one page of recommendations. */
  private static final int GROUPS = 5;

  private DetailTasks() {
  }

  static void register(StubServer s) {
    Store store = s.store;
    for (String task : new String[]{"itemCache.listDetail", "itemCache.listDetail2", "itemCache.listDetail3",
        "itemCache.listDetailExt"}) {
      s.add(task, c -> detail(store, c, false));
    }
    for (String task : new String[]{"itemContact.getItemContactInfo", "itemContact.getItemContactInfo2"}) {
      s.add(task, c -> Store.obj("contact", contact(store, listing(store, c))));
    }
    s.add("item.inform.add", c -> {
      JsonObject l = listing(store, c);
      if (c.str("reason").isEmpty()) {
        return MemberTasks.result(false);
      }
      JsonObject e = store.event("report", l.get("hid").getAsLong(), c);
      for (String k : new String[]{"reason", "content", "name", "mobile"}) {
        e.addProperty(k, c.str(k));
      }
      return MemberTasks.result(true);
    });
    s.add("item.advance.contact", c -> advanceContact(store, c));
    s.add("item.advance.question", c -> {
      JsonObject l = listing(store, c);
      if (c.str("name").isEmpty() || c.str("tel").isEmpty()) {
        return MemberTasks.result(false);
      }
      JsonObject e = store.event("question", l.get("hid").getAsLong(), c);
      e.addProperty("message", c.str("message"));
      store.note(l.get("ownerId").getAsLong(), "advance_call", String.format("%s 詢問「%s」：%s",
          c.str("name"), Store.str(l, "hname"), c.str("message")), "https://" + c.host + "/advance/list");
      return Store.obj("result", true, "flowNo", "Q" + store.nextId());
    });
    s.add("item.behavior.call", c -> {
      JsonObject l = listing(store, c);
      store.event("phoneCall", l.get("hid").getAsLong(), c);
      return Store.obj("result", true, "isRecom", !near(store, l, 1).isEmpty());
    });
    for (String type : new String[]{"share", "line"}) {
      s.add("item.behavior." + type, c -> {
        store.event(type, listing(store, c).get("hid").getAsLong(), c);
        return MemberTasks.result(true);
      });
    }
    s.add("item.community.expert.contact", c -> {
      JsonObject e = store.event("expertContact", 0, c);
      e.add("communityId", c.data.get("communityId"));
      e.add("userId", c.data.get("userId"));
      return MemberTasks.result(true);
    });
    s.add("recom.item.list", c -> recommend(store, c, l -> true));
    s.add("recom.new.item.list", c -> recommend(store, c, null));
    s.add("recom.item.price.list", c -> recommend(store, c, l -> l.has("priceBefore")
        && l.get("priceBefore").getAsDouble() > l.get("price").getAsDouble()));
    s.add("recom.notify.get.list", c -> settings(store, c).deepCopy());
    s.add("recom.notify.set.open", c -> {
      String key = SWITCHES.get(c.str("func"));
      if (key == null) {
        throw new Failure("unknown func: " + c.str("func"));
      }
      settings(store, c).addProperty(key, c.data.get("isOpen").getAsBoolean());
      return MemberTasks.result(true);
    });
  }

  /** The listing that the call names by hid, or by ehid (which is the hid in digits). */
  static JsonObject listing(Store store, Call c) throws Failure {
    String id = c.data.has("hid") ? c.str("hid") : c.str("ehid");
    JsonObject l = null;
    try {
      l = store.listing((long) Double.parseDouble(id));
    } catch (NumberFormatException e) {
      // not found
    }
    if (l == null) {
      throw new Failure("查無此物件");
    }
    return l;
  }

  /**
   * The detail: {item, contact, communityInfo?, nearList, sortTime}. A listing that isn't live is
   * answered too, with its status, which the app checks; a view by anyone but its owner counts.
   */
  static JsonElement detail(Store store, Call c, boolean ownerOnly) throws Failure {
    JsonObject l = listing(store, c);
    boolean own = c.member != null && c.member.get("id").getAsLong() == l.get("ownerId").getAsLong();
    if (ownerOnly && !own) {
      throw new Failure("非此物件的刊登者");
    }
    if (!own) {
      store.event("view", l.get("hid").getAsLong(), c);
    }
    JsonObject out = new JsonObject();
    out.add("item", detailItem(store, l, c));
    out.add("contact", contact(store, l));
    if (!Store.str(l, "community").isEmpty()) {
      out.add("communityInfo", communityInfo(store, l, c));
    }
    JsonArray nearList = new JsonArray();
    for (JsonObject n : near(store, l, 6)) {
      JsonObject o = SearchTasks.item(store, n, null, c);
      o.addProperty("name", Store.str(n, "hname"));
      o.addProperty("totalsize", Store.str(o, "totalSize"));
      o.addProperty("mainsize", Store.str(o, "mainSize"));
      o.addProperty("hage", Store.str(o, "houseAge"));
      o.addProperty("unitprice", Store.str(o, "unitPrice"));
      o.addProperty("parkings", Store.str(n, "parking"));
      // the nearby cards (HouseListAdapter) read the age, floors and parking under these names
      o.addProperty("findate", Store.str(o, "houseAge"));
      o.addProperty("floors", Store.str(o, "floor"));
      o.addProperty("parking", Store.str(n, "parking"));
      o.addProperty("disPrice", "0");
      // the nearby cards split the price into its number and unit, the number in digits alone
      if (Store.str(n, "objind").equals("S")) {
        o.addProperty("price", String.format("%.0f萬", n.get("price").getAsDouble()));
      }
      o.add("itemContact", contact(store, n));
      // the card's 立即預約 (read from the card's own fields): the form where the listing takes
      // bookings, else a call to the number its detail gives
      o.addProperty("isEnableAdvance", o.get("adv").getAsBoolean() ? 1 : 0);
      o.addProperty("displayPhone", Store.str(o.getAsJsonObject("itemContact"), "tel1"));
      nearList.add(o);
    }
    out.add("nearList", nearList);
    out.add("sortTime", new JsonObject());
    return out;
  }

  /** A listing with the fields of the detail page. */
  static JsonObject detailItem(Store store, JsonObject l, Call c) {
    JsonObject o = SearchTasks.item(store, l, null, c);
    for (String k : new String[]{"remark", "parking", "deposit", "youtube"}) {
      if (l.has(k)) {
        o.addProperty(k, Store.str(l, k));
      }
    }
    if (l.has("depositMonths")) { // a posted rental's 押金, as the posting form's months read
      o.addProperty("deposit", Store.str(l, "depositMonths") + "個月");
    }
    o.add("keywordTags", l.has("tags") ? l.get("tags").deepCopy() : new JsonArray());
    // where it came from: 1 fed through the API, 2 posted here (the owner's menu picks its editor by it)
    o.addProperty("src", Store.str(l, "src").isEmpty() ? "2" : Store.str(l, "src"));
    // the detail's feature chips (ItemDetailView): [{keyword}]
    JsonArray keywords = new JsonArray();
    for (String tag : FavoriteTasks.strings(o.get("keywordTags"))) {
      keywords.add(Store.obj("keyword", tag));
    }
    o.add("keywordTagList", keywords);
    JsonObject community = Store.obj("name", Store.str(l, "community"), "zipcode", Store.str(l, "zipcode"));
    o.add("itemCommunity", community);
    // the questions a buyer may pick to ask (ItemDetailView's question card)
    o.add("question", store.seed.getAsJsonObject("questions").get(Store.str(l, "objind")).deepCopy());
    return o;
  }

  /** The card of the listing's owner (ItemContact). */
  static JsonObject contact(Store store, JsonObject l) {
    JsonObject m = store.members.get(l.get("ownerId").getAsLong());
    JsonObject own = l.has("contact") ? l.getAsJsonObject("contact") : new JsonObject();
    boolean agent = m != null && MemberTasks.agent(m);
    String name = Store.str(own, "name").isEmpty() ? Store.str(m, "fullname") : Store.str(own, "name");
    return Store.obj("userId", m == null ? 0 : m.get("id").getAsLong(), "name", name,
        "ident", agent ? "經紀人" : "屋主" + ("S".equals(Store.str(l, "objind")) ? "自售" : "自租"),
        "image", Store.str(m, "avatar"), "companyName", Store.str(m, "companyName"),
        "branchName", Store.str(m, "branch"),
        // the brand of a franchised (加盟) store; a directly run (直營) company is its own brand
        "franchiseName", "2".equals(Store.str(m, "franchiseType")) ? Store.str(m, "franchiseName") : "",
        // the member's code as the detail shows it (1 直營, 2 加盟, as the app's posting form names them)
        "franchiseType", Map.of("1", "直營", "2", "加盟").getOrDefault(Store.str(m, "franchiseType"), ""),
        // the card's tel1 is its 手機, tel2 its 電話: the mobile (the form's tel2), the landline (its
        // tel1) and LINE posted with the listing, else the member's
        "tel1", Store.str(own, "tel2").isEmpty() ? Store.str(m, "tel1") : Store.str(own, "tel2"),
        "tel2", Store.str(own, "tel1").isEmpty() ? Store.str(m, "tel2") : Store.str(own, "tel1"), "isPrtdphone", false,
        "lineUrl", Store.str(own, "line_url").isEmpty() ? Store.str(m, "lineUrl") : Store.str(own, "line_url"),
        "isOnline", 0, "isInteractiveChat", m == null ? 0 : 1, "highResponse", false, "itemMemo", "",
        "licenseVerify", agent, "verifyText", "", "vipTitle", "", "taxId", "", "serviceFee", "",
        "ownerAgentDeclare", "", "community", Store.str(l, "community"));
  }

  /** The listing's community: its size and prices from the live sale listings in it. */
  private static JsonObject communityInfo(Store store, JsonObject l, Call c) {
    String name = Store.str(l, "community");
    List<JsonObject> sale = new ArrayList<>();
    synchronized (store) {
      for (JsonObject x : store.listings) {
        if (name.equals(Store.str(x, "community")) && "S".equals(Store.str(x, "objind"))
            && "L".equals(Store.str(x, "status"))) {
          sale.add(x);
        }
      }
    }
    double min = sale.stream().mapToDouble(x -> x.get("price").getAsDouble()).min().orElse(0);
    JsonObject community = Store.obj("name", name, "title", name,
        "address", store.cityNames.get(Store.str(l, "city")) + store.areaNames.get(Store.str(l, "zipcode"))
            + Store.str(l, "road"), "age", l.get("age"), "households", "", "image", "", "shareRatio", 0,
        "totalPriceMin", sale.isEmpty() ? "" : String.format("%,.0f", min),
        // the site's community page, as the app's links name it (/community/info?zipcode=&name=)
        "communityDetailUrl", "https://" + c.host + "/web/community/info?zipcode=" + Store.str(l, "zipcode")
            + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8),
        "nearPoiName", "", "nearPoiDistance", 0, "isExpert", false, "isPlanImage", false);
    // the community's sale listings: looked at, cut in price, and by room count
    JsonObject total = Store.obj("city", Store.arr(List.of(Store.str(l, "city"))), "landmark",
        Store.arr(List.of("community:" + Store.str(l, "city") + ":" + name + ":")));
    int browse = sale.stream().mapToInt(x -> x.has("views") ? x.get("views").getAsInt() : 0).sum();
    long priceDown = sale.stream().filter(x -> x.has("priceBefore")
        && x.get("priceBefore").getAsDouble() > x.get("price").getAsDouble()).count();
    Map<Integer, List<JsonObject>> byRoom = new java.util.TreeMap<>();
    sale.forEach(x -> byRoom.computeIfAbsent(x.get("room").getAsInt(), k -> new ArrayList<>()).add(x));
    JsonArray rooms = new JsonArray();
    byRoom.forEach((room, xs) -> {
      JsonObject condition = total.deepCopy();
      condition.add("room", Store.arr(List.of(room + "," + room)));
      rooms.add(Store.obj("room", room, "count", String.valueOf(xs.size()),
          "minSize", String.valueOf(xs.stream().mapToDouble(x -> x.get("size").getAsDouble()).min().getAsDouble()),
          "maxSize", String.valueOf(xs.stream().mapToDouble(x -> x.get("size").getAsDouble()).max().getAsDouble()),
          "minPrice", String.valueOf(xs.stream().mapToInt(x -> x.get("price").getAsInt()).min().getAsInt()),
          "maxPrice", String.valueOf(xs.stream().mapToInt(x -> x.get("price").getAsInt()).max().getAsInt()),
          "condition", condition));
    });
    // no real-price records are kept: the community's block stays hidden
    return Store.obj("community", community, "realprice", Store.obj("total", 0, "url", "", "samples", new JsonArray()),
        "samples", Store.obj("total", sale.size(), "totalCondition", total,
        "market", Store.obj("browse", browse, "priceDown", priceDown, "rank", 0, "rankType", ""),
        "roomList", rooms));
  }

  /** Up to n other live listings of the same kind within reach, nearest first. */
  static List<JsonObject> near(Store store, JsonObject l, int n) {
    double[] here = {l.get("lng").getAsDouble(), l.get("lat").getAsDouble()};
    List<JsonObject> found = new ArrayList<>();
    synchronized (store) {
      for (JsonObject x : store.listings) {
        if (x != l && Store.str(x, "objind").equals(Store.str(l, "objind")) && "L".equals(Store.str(x, "status"))
            && SearchTasks.distanceKm(x, here) <= 5) {
          found.add(x);
        }
      }
    }
    found.sort(Comparator.comparingDouble(x -> SearchTasks.distanceKm(x, here)));
    return found.subList(0, Math.min(n, found.size()));
  }

  /**
   * A reservation or call-back request to the listing's owner: {result:{success, message,
   * advanceNo, itemBrand, isRecom}}. It needs a name and a phone number.
   */
  static JsonElement advanceContact(Store store, Call c) throws Failure {
    JsonObject l = listing(store, c);
    if (c.str("name").isEmpty() || c.str("tel").isEmpty()) {
      return Store.obj("result", Store.obj("success", false, "message", "請填寫姓名與電話"));
    }
    boolean visit = "1".equals(c.str("isAdvance"));
    JsonObject e = store.event(visit ? "advance" : "advanceCall", l.get("hid").getAsLong(), c);
    for (String k : new String[]{"name", "tel", "email", "salutation", "message"}) {
      e.addProperty(k, c.str(k));
    }
    store.note(l.get("ownerId").getAsLong(), visit ? "advance" : "advance_call", String.format("%s%s「%s」，電話 %s",
        c.str("name"), visit ? " 預約看屋" : " 請您回電，物件", Store.str(l, "hname"), c.str("tel")),
        "https://" + c.host + "/advance/list");
    JsonObject owner = store.members.get(l.get("ownerId").getAsLong());
    return Store.obj("result", Store.obj("success", true,
        "message", visit ? "已為您預約，將由專人與您聯繫" : "已通知刊登者，將儘快與您聯繫",
        "advanceNo", "A" + e.get("time").getAsString().replaceAll("\\D", "") + store.nextId(),
        "itemBrand", Store.str(owner, "companyName"), "isRecom", !near(store, l, 1).isEmpty()));
  }

  private interface Pick {
    boolean test(JsonObject listing);
  }

  /**
   * Recommendations: for each saved search of the caller (or only the one that hisid names),
   * newest first, the live listings it finds that the pick keeps; a null pick keeps the listings
   * posted after the search was saved. One ItemSearchResult a search, GROUPS a page.
   */
  static JsonElement recommend(Store store, Call c, Pick pick) {
    List<JsonObject> his = new ArrayList<>();
    synchronized (store) {
      his.addAll(store.searches.getOrDefault(c.owner(), List.of()));
    }
    his.removeIf(h -> !c.str("hisid").isEmpty() && !c.str("hisid").equals(Store.str(h, "id")));
    his.sort(Comparator.comparingLong((JsonObject h) -> h.get("id").getAsLong()).reversed());
    int page = Math.max(1, parse(c.str("page")));
    JsonArray out = new JsonArray();
    for (JsonObject h : his.subList(Math.min(his.size(), (page - 1) * GROUPS), Math.min(his.size(), page * GROUPS))) {
      String objind = Store.str(h, "objind");
      LocalDateTime saved = LocalDateTime.parse(Store.str(h, "created").replace('/', '-').replace(' ', 'T'));
      JsonObject data = Store.obj("condition", com.google.gson.JsonParser.parseString(Store.str(h, "data")),
          "historyDisable", true);
      Call search = new Call(c.task, c.form, data, c.member, c.host);
      JsonObject result;
      try {
        result = SearchTasks.search(store, search, objind, "sort_time", false).getAsJsonObject();
      } catch (Failure f) {
        continue;
      }
      JsonArray items = new JsonArray();
      for (JsonElement e : result.getAsJsonArray("items")) {
        JsonObject l = store.listing(e.getAsJsonObject().get("hid").getAsLong());
        if (pick != null ? pick.test(l)
            : LocalDateTime.parse(Store.str(l, "postTime").replace(' ', 'T')).isAfter(saved)) {
          // the recommended cards (ListingItemView) add a sale price's unit (萬) themselves
          if (objind.equals("S")) {
            e.getAsJsonObject().addProperty("price", String.format("%,.0f", l.get("price").getAsDouble()));
          }
          items.add(e);
        }
      }
      if (items.isEmpty()) {
        continue;
      }
      result.add("items", items);
      result.addProperty("total", items.size());
      result.addProperty("numFound", items.size());
      result.addProperty("date", Store.str(h, "created"));
      result.addProperty("mainTitle", String.join("、", labels(result)));
      result.addProperty("recomTitle", "依您的搜尋條件推薦");
      out.add(result);
    }
    return out;
  }

  private static List<String> labels(JsonObject result) {
    List<String> out = new ArrayList<>();
    result.getAsJsonArray("condition").forEach(e -> out.add(e.getAsString()));
    return out;
  }

  private static JsonObject settings(Store store, Call c) {
    synchronized (store) {
      return store.notifySettings.computeIfAbsent(c.owner(),
          k -> Store.obj("item", true, "newItem", true, "itemPrice", true, "advance", true));
    }
  }

  static int parse(String s) {
    try {
      return (int) Double.parseDouble(s.trim());
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
