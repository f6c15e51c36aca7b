/*
 * Part of the stub backend (stubs/server): posting and managing listings. A member's listings (and
 * its sub-accounts') by state: in stock (I), live (L), closed (C), sold (D), deleted (X); taking
 * them off, putting them on sale, publishing stock, re-sorting them to the top, editing them. Live
 * listings count against the publishing plan (seed "plans" by ident; a sub-account shares its main
 * account's), which refuses past its quota; manual re-sorts are limited a day. New and edited
 * listings arrive as the posting form's fields (item.publish.save.sellitem / .rentitem) and go back
 * to it as such (item.publish.get.*.raw), and a listing's page address copies it into a new one
 * (item.publish.crawl.item); feature tags are found in the remark.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

final class PublishTasks {
  /** State of each listType of the publisher lists. */
  private static final String[] STATES = {"", "I", "L", "C", "D"};
  /** Manual re-sorts a member may make a day. */
  private static final int SORTS_A_DAY = 10;
  /** The posting form's fields that are the listing's own, under the listing's names. */
  private static final String[][] FIELDS = {{"hname", "hname"}, {"typecode", "typecode"}, {"usecode", "usecode"},
      {"zipcode", "zipcode"}, {"community", "community"}, {"floors", "floor"}, {"surfloors", "floors"},
      {"bedrooms", "room"}, {"livingrooms", "halls"}, {"bathrooms", "baths"}, {"totalsize", "size"},
      {"mainsize", "mainsize"}, {"remark", "remark"}, {"parkings", "parking"}, {"youtube", "youtube"},
      {"deposit_m", "depositMonths"}};

  private PublishTasks() {
  }

  static void register(StubServer s) {
    Store store = s.store;
    s.add(api.ApiUrls.PUB_ITEM_LIST, c -> list(store, c));
    s.add(api.ApiUrls.STOCK_ITEM_LIST, c -> list(store, c));
    s.add("item.publish.get.amount", c -> {
      JsonObject plan = plan(store, c.member());
      return Store.obj("type", "1", "prods", Store.obj("name", Store.str(plan, "name"), "quota", plan.get("quota")));
    });
    s.add("item.publish.multi.item", c -> {
      List<JsonObject> picked = new ArrayList<>();
      for (String hid : FavoriteTasks.strings(c.data.get("hids"))) {
        picked.add(own(store, c, hid, "I"));
      }
      publish(store, c, picked);
      return Store.obj("st", "1");
    });
    s.add(api.ApiUrls.TAKE_OFF_ITEM, c -> change(store, c, "L", "C"));
    s.add(api.ApiUrls.DELETE_ITEM, c -> change(store, c, null, "X"));
    s.add(api.ApiUrls.PUT_ON_SALE, c -> {
      publish(store, c, new ArrayList<>(List.of(own(store, c, c.str("hid"), null))));
      return Store.obj("st", 1);
    });
    s.add(api.ApiUrls.SET_ITEM_MODE, c -> {
      JsonObject l = own(store, c, c.str("hid"), null);
      l.add("mode", c.data.get("mode"));
      l.addProperty("note", c.str("note"));
      return Store.obj("st", 1);
    });
    s.add(api.ApiUrls.UPDATE_ITEMS, c -> {
      JsonObject l = own(store, c, c.str("hid"), null);
      for (String key : new String[]{"item", "itemAmount"}) {
        if (c.data.has(key)) {
          for (JsonElement e : c.data.getAsJsonArray(key)) {
            fill(store, l, e.getAsJsonObject());
          }
        }
      }
      return Store.obj("st", 1);
    });
    s.add(api.ApiUrls.SORT_ITEMS, c -> sort(store, c));
    s.add(api.ApiUrls.SORT_ALL_ITEMS, c -> sort(store, c));
    s.add(api.ApiUrls.PUBLIC_SALE_URL, c -> DetailTasks.detail(store, c, true));
    s.add(api.ApiUrls.PUBLIC_RENT_URL, c -> DetailTasks.detail(store, c, true));
    for (String kind : new String[]{"sellitem", "rentitem", "apiitem"}) {
      s.add("item.publish.get." + kind + ".raw", c -> {
        try {
          return raw(store, own(store, c, c.str("hid"), null));
        } catch (Failure f) {
          return Store.obj("st", 0);
        }
      });
    }
    s.add("item.publish.crawl.item", c -> {
      // a listing's page: its hid ends the address; it comes back as a new listing's form
      Matcher m = Pattern.compile("(\\d+)/?$").matcher(c.str("url"));
      JsonObject l = m.find() ? store.listing(Long.parseLong(m.group(1))) : null;
      if (l == null || "X".equals(Store.str(l, "status")) || !Store.str(l, "objind").equals(c.str("objind"))) {
        throw new Failure("無法複製此網址的物件");
      }
      JsonObject o = raw(store, l);
      for (String k : new String[]{"st", "status", "hid", "user_id", "contact_name", "email", "tel1_pre", "tel1", "tel2",
          "line_url"}) {
        o.remove(k);
      }
      o.addProperty("crawlDate", Store.now().substring(0, 10));
      return o;
    });
    s.add("item.publish.save.sellitem", c -> save(store, c, "S"));
    s.add("item.publish.save.rentitem", c -> save(store, c, "R"));
    s.add("item.publish.edit.item.five", c -> {
      JsonObject l = own(store, c, c.str("hid"), null);
      List<String> images = new ArrayList<>();
      JsonObject keep = c.data.has("fiveAgent_image_keep") ? c.data.getAsJsonObject("fiveAgent_image_keep") : null;
      if (keep != null && !Store.str(keep, "fiveAgent_image").isEmpty()) {
        images.addAll(Arrays.asList(Store.str(keep, "fiveAgent_image").split(",")));
      }
      images.addAll(FavoriteTasks.strings(c.data.get("fiveAgent_images")));
      synchronized (store) {
        l.add("fiveAgentImages", Store.arr(images));
        if (c.data.has("remark")) {
          l.addProperty("remark", c.str("remark"));
        }
        l.addProperty("modTime", Store.now());
      }
      return Store.obj("status", "1", "message", "", "ehid", Store.str(l, "hid"));
    });
    s.add("item.publish.sellitem.tags", c -> {
      List<String> found = new ArrayList<>();
      for (JsonElement t : store.seed.getAsJsonArray("featureTags")) {
        if (c.str("remark").contains(t.getAsString())) {
          found.add(t.getAsString());
        }
      }
      JsonElement custom = c.data.get("custom_tags");
      List<String> mine = custom != null && custom.isJsonPrimitive()
          ? Arrays.asList(custom.getAsString().split(",")) : FavoriteTasks.strings(custom);
      mine = new ArrayList<>(mine);
      mine.removeIf(String::isEmpty);
      return Store.obj("keywordTags", Store.arr(found), "customTags", Store.arr(mine), "customTagsMaxCount", 5,
          "customTagsAvailableCount", Math.max(0, 5 - mine.size()),
          "availableTags", Store.arr(List.of(Store.obj("category", "特色", "tags", store.seed.get("featureTags")))));
    });
    s.add(api.ApiUrls.AREA_ROADS, c -> Store.obj("roads", Store.arr(names(store, c.str("zipcode"), "road", ""))));
    s.add(api.ApiUrls.COMMUNITIES, c -> Store.obj("result",
        Store.arr(names(store, c.str("zipcode"), "community", c.str("address")))));
    s.add("sellItem.account.sub.account", c -> {
      JsonArray out = new JsonArray();
      for (JsonObject m : subs(store, c.member())) {
        out.add(Store.obj("name", Store.str(m, "fullname"), "userId", m.get("id")));
      }
      return Store.obj("status", true, "result", out);
    });
  }

  /** The member's main account and its sub-accounts. */
  static List<JsonObject> subs(Store store, JsonObject member) {
    List<JsonObject> out = new ArrayList<>();
    synchronized (store) {
      for (JsonObject m : store.members.values()) {
        if (Store.str(m, "parentUid").equals(Store.str(member, "id"))) {
          out.add(m);
        }
      }
    }
    return out;
  }

  private static JsonObject main(Store store, JsonObject member) {
    JsonObject parent = store.member(Store.str(member, "parentUid"));
    return parent == null ? member : parent;
  }

  /** Ids of the members whose listings share the member's plan. */
  static Set<Long> family(Store store, JsonObject member) {
    Set<Long> ids = new LinkedHashSet<>();
    JsonObject main = main(store, member);
    ids.add(main.get("id").getAsLong());
    subs(store, main).forEach(m -> ids.add(m.get("id").getAsLong()));
    return ids;
  }

  /** The member's plan: {name, total, quota} where quota is what is left of total. */
  static JsonObject plan(Store store, JsonObject member) {
    JsonObject main = main(store, member);
    JsonElement p = main.has("plan") ? main.get("plan") : store.seed.getAsJsonObject("plans").get(Store.str(main, "ident"));
    JsonObject plan = p == null ? Store.obj("name", "無刊登方案", "quota", 0) : p.getAsJsonObject();
    Set<Long> family = family(store, member);
    long live;
    synchronized (store) {
      live = store.listings.stream().filter(l -> "L".equals(Store.str(l, "status"))
          && family.contains(l.get("ownerId").getAsLong())).count();
    }
    int total = plan.get("quota").getAsInt();
    return Store.obj("name", Store.str(plan, "name"), "total", total, "quota", (int) Math.max(0, total - live));
  }

  /** Puts listings on sale if the plan has room for all of them. */
  private static void publish(Store store, Call c, List<JsonObject> picked) throws Failure {
    synchronized (store) {
      int quota = plan(store, c.member()).get("quota").getAsInt();
      picked.removeIf(l -> "L".equals(Store.str(l, "status")));
      if (picked.size() > quota) {
        throw new Failure(String.format("刊登額度不足，尚可刊登%d筆", quota));
      }
      for (JsonObject l : picked) {
        l.addProperty("status", "L");
        l.addProperty("sortTime", Store.now());
        l.addProperty("modTime", Store.now());
      }
    }
  }

  /** The caller's (or its sub-account's) listing in the state given (any but deleted if null). */
  private static JsonObject own(Store store, Call c, String hid, String state) throws Failure {
    JsonObject l = null;
    try {
      l = store.listing(Long.parseLong(hid));
    } catch (NumberFormatException e) {
      // not found
    }
    if (l == null || !family(store, c.member()).contains(l.get("ownerId").getAsLong())
        || "X".equals(Store.str(l, "status")) || (state != null && !state.equals(Store.str(l, "status")))) {
      throw new Failure("查無此物件");
    }
    return l;
  }

  private static JsonElement change(Store store, Call c, String from, String to) throws Failure {
    JsonObject l = own(store, c, c.str("hid"), from);
    synchronized (store) {
      l.addProperty("status", to);
      l.addProperty("closeTime", Store.now());
    }
    return Store.obj("st", 1);
  }

  /** Moves the listings (sortHids, or all live ones of objind) to the top, a re-sort each. */
  private static JsonElement sort(Store store, Call c) throws Failure {
    List<JsonObject> picked = new ArrayList<>();
    for (String hid : FavoriteTasks.strings(c.data.get("sortHids"))) {
      picked.add(own(store, c, hid, "L"));
    }
    synchronized (store) {
      if (picked.isEmpty()) {
        for (JsonObject l : store.listings) {
          if ("L".equals(Store.str(l, "status")) && Store.str(l, "objind").equals(c.str("objind"))
              && l.get("ownerId").getAsLong() == c.member().get("id").getAsLong()) {
            picked.add(l);
          }
        }
      }
      if (picked.size() > sortsLeft(store, c.owner())) {
        throw new Failure("今日可手動更新次數已用完");
      }
      for (JsonObject l : picked) {
        l.addProperty("sortTime", Store.now());
        store.event("sort", l.get("hid").getAsLong(), c);
      }
    }
    return Store.obj("st", 1);
  }

  private static int sortsLeft(Store store, String owner) {
    String today = Store.now().substring(0, 10);
    synchronized (store) {
      return (int) Math.max(0, SORTS_A_DAY - store.events.stream().filter(e -> "sort".equals(Store.str(e, "type"))
          && owner.equals(Store.str(e, "owner")) && Store.str(e, "time").startsWith(today)).count());
    }
  }

  /**
   * One page of the caller's listings: {total, items}. On the wire "accType" picks the account
   * (1 own, 2 sub-accounts, 3 both) and "src" the source (1 forwarded, 2 posted here, 3 both).
   */
  private static JsonElement list(Store store, Call c) throws Failure {
    JsonObject me = c.member();
    int listType = DetailTasks.parse(c.str("listType"));
    String acc = c.str("accType");
    String src = c.str("src");
    Set<Long> owners = new LinkedHashSet<>();
    if (!acc.equals("2")) {
      owners.add(me.get("id").getAsLong());
    }
    if (!acc.equals("1")) {
      subs(store, me).forEach(m -> owners.add(m.get("id").getAsLong()));
    }
    String keyword = c.str("keyword");
    List<JsonObject> found = new ArrayList<>();
    synchronized (store) {
      for (JsonObject l : store.listings) {
        // the publishing screen's stock list asks without objind: both kinds
        if (owners.contains(l.get("ownerId").getAsLong())
            && (c.str("objind").isEmpty() || Store.str(l, "objind").equals(c.str("objind")))
            && listType > 0 && listType < STATES.length && STATES[listType].equals(Store.str(l, "status"))
            && (src.equals("3") || src.isEmpty() || src.equals(Store.str(l, "src").isEmpty() ? "2" : Store.str(l, "src")))
            && (keyword.isEmpty() || (Store.str(l, "hname") + Store.str(l, "road") + Store.str(l, "hid")).contains(keyword))) {
          found.add(l);
        }
      }
    }
    List<String> sort = FavoriteTasks.strings(c.data.get("sort"));
    String field = sort.isEmpty() ? "modtime" : sort.get(0);
    String time = Map.of("sorttime", "sortTime", "endtime", "closeTime", "closedate", "closeTime")
        .getOrDefault(field, "modTime");
    Comparator<JsonObject> order = Comparator.comparingDouble(l -> field.contains("price") ? l.get("price").getAsDouble()
        : field.equals("buyer") ? MarketTasks.buyers(store, l).size()
        : Store.seconds(Store.str(l, l.has(time) ? time : "modTime")));
    found.sort(sort.size() > 1 && sort.get(1).equals("asc") ? order : order.reversed());
    int size = Math.max(1, DetailTasks.parse(c.str("pageOffset")));
    int page = Math.max(1, DetailTasks.parse(c.str("pageNum")));
    JsonArray items = new JsonArray();
    int sortsLeft = sortsLeft(store, c.owner());
    for (JsonObject l : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
      JsonObject card = SearchTasks.item(store, l, null, c);
      boolean sale = "S".equals(Store.str(l, "objind"));
      int buyers = MarketTasks.buyers(store, l).size();
      items.add(Store.obj("hid", l.get("hid"), "ehid", Store.str(l, "hid"), "objind", Store.str(l, "objind"),
          "hname", Store.str(l, "hname"), "address", Store.str(card, "address"), "image", Store.str(card, "cover"),
          "price", sale ? Store.str(card, "price") : null, "rental", sale ? null : Store.str(card, "price"),
          "layout", Store.str(card, "layout"), "totalsize", Store.str(card, "totalSize"),
          "typecode", Store.str(card, "typecodeName"), "closedate", day(Store.str(l, "closeTime")),
          "endTime", day(Store.str(l, "closeTime")), "modTimeFmt", day(Store.str(l, "modTime")),
          "sortTimeFmt", day(Store.str(l, "sortTime")), "popular", String.valueOf(buyers),
          "isBuyerFavorUp", buyers > 0 ? 1 : 0, "isExtend", "0", "remainManualSortableNumber", sortsLeft));
    }
    return Store.obj("total", found.size(), "items", items);
  }

  private static String day(String time) {
    return time.length() >= 10 ? time.substring(0, 10).replace('-', '/') : time;
  }

  /** Distinct values of a field of the listings in a zipcode, those in the address first if given. */
  private static List<String> names(Store store, String zipcode, String field, String address) {
    Set<String> out = new LinkedHashSet<>();
    synchronized (store) {
      for (JsonObject l : store.listings) {
        String v = Store.str(l, field);
        if (zipcode.equals(Store.str(l, "zipcode")) && !v.isEmpty()
            && (address.isEmpty() || address.contains(Store.str(l, "road")))) {
          out.add(v);
        }
      }
    }
    return new ArrayList<>(out);
  }

  /** A listing as the posting form's fields (FormDataHolder.fromFormData reads them), with st 1. */
  static JsonObject raw(Store store, JsonObject l) {
    JsonObject o = Store.obj("st", 1, "status", Store.str(l, "status"), "hid", Store.str(l, "hid"),
        "objind", Store.str(l, "objind"), "user_id", l.get("ownerId"), "city", l.get("city"),
        "area", store.areaNames.get(Store.str(l, "zipcode")), "addr_road", Store.str(l, "road"),
        "addr_lane", Store.str(l, "lane"), "addr_alley", Store.str(l, "alley"), "addr_num", Store.str(l, "num"),
        "findate", l.get("age"), "S".equals(Store.str(l, "objind")) ? "listprice" : "rental", l.get("price"),
        "surface_image", l.has("images") ? l.get("images") : new JsonArray(),
        "layout_image", l.has("layoutImages") ? l.get("layoutImages") : new JsonArray(),
        "fiveAgent_image", l.has("fiveAgentImages") ? l.get("fiveAgentImages") : new JsonArray(),
        "custom_tags", String.join(",", FavoriteTasks.strings(l.get("tags"))), "other_remark", Store.str(l, "remark"));
    for (String[] f : FIELDS) {
      if (l.has(f[1]) && !o.has(f[0])) {
        o.add(f[0], l.get(f[1]));
      }
    }
    if (!o.has("usecode")) {
      o.addProperty("usecode", 11); // the seed's listings are homes
    }
    JsonObject contact = l.has("contact") ? l.getAsJsonObject("contact") : new JsonObject();
    JsonObject m = store.members.get(l.get("ownerId").getAsLong());
    o.addProperty("contact_name", Store.str(contact, "name").isEmpty() ? Store.str(m, "fullname") : Store.str(contact, "name"));
    o.addProperty("email", Store.str(contact, "email").isEmpty() ? Store.str(m, "email") : Store.str(contact, "email"));
    // the phones and Line link flat, as fromFormData reads them: tel1 "02-27001234" as tel1_pre and tel1
    String[] tel1 = Store.str(contact, "tel1").split("-", 2);
    if (tel1.length == 2) {
      o.addProperty("tel1_pre", tel1[0]);
      o.addProperty("tel1", tel1[1]);
    }
    o.addProperty("tel2", Store.str(contact, "tel2"));
    o.addProperty("line_url", Store.str(contact, "line_url"));
    return o;
  }

  /** Sets the listing's fields from the posting form's (as toSaveMap sends them). */
  private static void fill(Store store, JsonObject l, JsonObject form) throws Failure {
    String zipBefore = Store.str(l, "zipcode");
    for (String[] f : FIELDS) {
      if (form.has(f[0]) && !form.get(f[0]).isJsonNull()) {
        l.add(f[1], form.get(f[0]));
      }
    }
    String priceKey = "S".equals(Store.str(l, "objind")) ? "listprice" : "rental";
    if (form.has(priceKey)) {
      double price = form.get(priceKey).getAsDouble();
      if (l.has("price") && price < l.get("price").getAsDouble()) {
        l.add("priceBefore", l.get("price"));
      }
      l.addProperty("price", price);
    }
    for (String age : new String[]{"findate", "findate_years"}) {
      if (form.has(age)) {
        l.add("age", form.get(age));
      }
    }
    if (form.has("address")) {
      for (String part : new String[]{"road", "lane", "alley", "num"}) {
        l.addProperty(part, Store.str(form.getAsJsonObject("address"), part));
      }
    }
    JsonElement tags = form.get("custom_tags");
    if (tags != null) {
      l.add("tags", Store.arr(tags.isJsonArray() ? FavoriteTasks.strings(tags) : List.of(tags.getAsString().split(","))));
    }
    if (form.has("contact") && form.get("contact").isJsonObject()) {
      JsonObject contact = form.getAsJsonObject("contact");
      l.add("contact", Store.obj("name", Store.str(contact, "name"), "tel1", Store.str(contact, "tel1"),
          "tel2", Store.str(contact, "tel2"), "email", Store.str(contact, "email"), "line_url", Store.str(contact, "line_url")));
    }
    JsonObject keep = form.has("image_keep") && form.get("image_keep").isJsonObject()
        ? form.getAsJsonObject("image_keep") : new JsonObject();
    for (String[] kind : new String[][]{{"images", "new_uploaded_images", "images", "surface_image"},
        {"layout_images", "new_layout_uploaded_images", "layoutImages", "layout_image"}}) {
      if (form.has(kind[0]) || form.has(kind[1])) {
        Set<String> urls = new LinkedHashSet<>();
        // the pictures kept from before (image_keep), then the ones added
        Arrays.stream(Store.str(keep, kind[3]).split(",")).filter(u -> !u.isEmpty()).forEach(urls::add);
        FavoriteTasks.strings(form.get(kind[0])).stream().filter(u -> u.matches("https?://.+")).forEach(urls::add);
        urls.addAll(FavoriteTasks.strings(form.get(kind[1])));
        l.add(kind[2], Store.arr(urls));
      }
    }
    JsonObject zip = zipcode(store, Store.str(l, "zipcode"));
    if (zip == null) {
      throw new Failure("請選擇正確的地區");
    }
    if (!l.has("lat") || !zipBefore.equals(Store.str(l, "zipcode"))) {
      // a new place: the center of its area
      l.add("lat", zip.get("lat"));
      l.add("lng", zip.get("lng"));
    }
    l.add("city", zip.get("city"));
    l.addProperty("modTime", Store.now());
  }

  private static JsonObject zipcode(Store store, String zipcode) {
    for (JsonElement city : store.seed.getAsJsonArray("cities")) {
      for (JsonElement z : city.getAsJsonObject().getAsJsonArray("zipcodes")) {
        if (Store.str(z.getAsJsonObject(), "zipcode").equals(zipcode)) {
          JsonObject out = z.getAsJsonObject().deepCopy();
          out.add("city", city.getAsJsonObject().get("cityId"));
          return out;
        }
      }
    }
    return null;
  }

  /**
   * Saves a new listing (live if the plan has room, else in stock) or the caller's listing that
   * hid names: {status, st, message, hid, ehid}.
   */
  private static JsonElement save(Store store, Call c, String objind) throws Failure {
    JsonObject me = c.member();
    boolean isNew = c.str("hid").isEmpty() || c.str("hid").equals("0");
    JsonObject l = isNew ? Store.obj("objind", objind, "ownerId", me.get("id"), "src", 2, "status", "I")
        : own(store, c, c.str("hid"), null);
    JsonObject edited = l.deepCopy();
    fill(store, edited, c.data);
    for (String k : new String[]{"hname", "typecode", "price", "size"}) {
      if (Store.str(edited, k).isEmpty() || Store.str(edited, k).equals("0.0")) {
        throw new Failure("請填寫完整的物件資料");
      }
    }
    String message = "物件已儲存";
    synchronized (store) {
      if (isNew) {
        for (String k : new String[]{"room", "halls", "baths", "age", "floor", "floors"}) {
          if (!edited.has(k)) {
            edited.addProperty(k, 0);
          }
        }
        store.addListing(edited);
        if (plan(store, me).get("quota").getAsInt() > 0) {
          edited.addProperty("status", "L");
          message = "物件已刊登";
        } else {
          message = "刊登額度已用完，物件已存入庫存";
        }
      } else {
        edited.entrySet().forEach(e -> l.add(e.getKey(), e.getValue()));
        edited = l;
      }
    }
    return Store.obj("status", "1", "st", 1, "message", message, "hid", edited.get("hid"), "ehid", Store.str(edited, "hid"));
  }
}
