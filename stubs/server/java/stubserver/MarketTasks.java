/*
 * Part of the stub backend (stubs/server): what a publishing member learns from the data the server
 * holds. Potential buyers are the members (or devices) whose saved searches would find a listing or
 * an area, or who keep the listing as a favorite; the area analysis ranks the areas, budgets, types
 * and layouts that searches ask for against the listings on offer; a listing's popularity compares
 * the searches that accept it, and the listings like it, on each axis; the performance reports
 * count the views, reservations, call-back requests and calls of the member's listings.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Derives a publishing member's market figures from the Store. Saved searches are parsed back into
 * conditions and matched against listings through SearchTasks, favorites add further buyers, and
 * events are counted by type and by day. searches() picks the saved sale searches that reach a
 * zipcode, and section(), popularity() and areaBuyers() all build on it. buyers() leaves out the
 * listing's own owner, whose key is "m" followed by the ownerId.
 */
final class MarketTasks {
  /** The analysis sections: key, name, the search key they rank ("zipcode" ranks the areas). */
  private static final String[][] SECTIONS = {{"area", "區域", "zipcode"}, {"budget", "預算", "price"},
      {"type", "類型", "typecode"}, {"trait", "特色", "keyword"}};
  /** The radar axes of a listing's popularity and the search keys they compare. */
  private static final String[][] AXES = {{"trait", "keyword"}, {"size", "size"}, {"room", "room"},
      {"age", "age"}, {"price", "price"}};
  private static final String[] COUNTS = {"view", "advance", "advanceCall", "phoneCall"};

  private MarketTasks() {
  }

  static void register(StubServer s) {
    Store store = s.store;
    s.add("sellMarket.operate.area.list", c -> {
      Map<String, JsonObject> cities = new LinkedHashMap<>();
      for (JsonObject l : listings(store, PublishTasks.family(store, c.member()), "S", true)) {
        String city = Store.str(l, "city");
        JsonObject row = cities.computeIfAbsent(city, k -> Store.obj("city", store.cityNames.get(k),
            "cityId", l.get("city"), "area", new JsonArray()));
        JsonObject area = null;
        for (JsonElement a : row.getAsJsonArray("area")) {
          area = Store.str(a.getAsJsonObject(), "zipcode").equals(Store.str(l, "zipcode")) ? a.getAsJsonObject() : area;
        }
        if (area == null) {
          area = Store.obj("name", store.areaNames.get(Store.str(l, "zipcode")), "zipcode", Store.str(l, "zipcode"), "cnt", 0);
          row.getAsJsonArray("area").add(area);
        }
        area.addProperty("cnt", area.get("cnt").getAsInt() + 1);
      }
      if (cities.isEmpty()) {
        // the app reads the alert of an answer that has a result
        return Store.obj("status", false, "result", new JsonArray(), "alert", Store.obj("title", "尚無刊登物件", "msg", "刊登出售物件後，即可查看經營區域的市場分析"));
      }
      return Store.obj("status", true, "result", Store.arr(cities.values()));
    });
    s.add("sellMarket.get.potential.buyers", c -> {
      String zipcode = c.str("zipcode");
      if (!store.areaNames.containsKey(zipcode)) {
        return new JsonArray();
      }
      return Store.obj("result", Store.obj("potentialBuyers", areaBuyers(store, zipcode).size()));
    });
    s.add("sellMarket.get.area.analyze", c -> {
      String zipcode = c.str("zipcode");
      if (!store.areaNames.containsKey(zipcode)) {
        return Store.obj("result", new JsonArray());
      }
      JsonArray sections = new JsonArray();
      for (String[] sec : SECTIONS) {
        sections.add(section(store, zipcode, sec, sections.size() + 1));
      }
      return Store.obj("result", sections);
    });
    s.add("sellMarket.get.item.analyze", c -> {
      JsonObject l = DetailTasks.listing(store, c);
      if (!PublishTasks.family(store, c.member()).contains(l.get("ownerId").getAsLong())) {
        throw new Failure("非此物件的刊登者");
      }
      return Store.obj("status", true, "result", popularity(store, l, c));
    });
    s.add("sellMarket.item.analyze.feedback", c -> {
      synchronized (store) {
        store.feedback.add(c.data);
      }
      return MemberTasks.result(true);
    });
    s.add("sellItem.get.account.effect.report", c -> {
      List<JsonObject> mine = listings(store, accounts(store, c), "S", false);
      JsonObject report = counts(store, mine, c.str("startDate"), c.str("endDate"));
      report.addProperty("month", "");
      return Store.obj("status", true, "result", Store.obj("report", report,
          "itemCount", mine.stream().filter(l -> "L".equals(Store.str(l, "status"))).count()));
    });
    s.add("sellItem.get.item.effect.report", c -> itemReports(store, c));
    s.add("rentItem.get.effect.report", c -> {
      // this month's figures, with the month they cover
      String month = Store.now().substring(0, 7);
      JsonObject report = counts(store, listings(store, PublishTasks.family(store, c.member()), "R", false),
          month + "-01", month + "-31");
      report.addProperty("month", month);
      return Store.obj("status", true, "result", report);
    });
  }

  /** The owners (as searches) that would find the listing or keep it as a favorite. */
  static Set<String> buyers(Store store, JsonObject l) {
    Set<String> out = new LinkedHashSet<>();
    synchronized (store) {
      store.favorites.forEach((owner, favs) -> {
        if (favs.containsKey(l.get("hid").getAsLong())) {
          out.add(owner);
        }
      });
      store.searches.forEach((owner, list) -> {
        for (JsonObject h : list) {
          if (Store.str(h, "objind").equals(Store.str(l, "objind")) && SearchTasks.matchesAll(store, l, condition(h))) {
            out.add(owner);
          }
        }
      });
    }
    out.remove("m" + Store.str(l, "ownerId"));
    return out;
  }

  private static Map<String, List<String>> condition(JsonObject saved) {
    return SearchTasks.conditions(Store.obj("condition", JsonParser.parseString(Store.str(saved, "data"))));
  }

  /** Saved sale searches (owner, condition) that reach the area: by zipcode, else by city, else all. */
  private static List<Object[]> searches(Store store, String zipcode) {
    String city = null;
    for (JsonElement c : store.seed.getAsJsonArray("cities")) {
      for (JsonElement z : c.getAsJsonObject().getAsJsonArray("zipcodes")) {
        city = Store.str(z.getAsJsonObject(), "zipcode").equals(zipcode) ? Store.str(c.getAsJsonObject(), "cityId") : city;
      }
    }
    List<Object[]> out = new ArrayList<>();
    synchronized (store) {
      for (Map.Entry<String, List<JsonObject>> e : store.searches.entrySet()) {
        for (JsonObject h : e.getValue()) {
          Map<String, List<String>> cond = condition(h);
          List<String> zips = cond.getOrDefault("zipcode", List.of());
          List<String> cities = cond.getOrDefault("city", List.of());
          if ("S".equals(Store.str(h, "objind")) && (zips.isEmpty() ? cities.isEmpty() || cities.contains(city)
              : zips.contains(zipcode))) {
            out.add(new Object[]{e.getKey(), cond});
          }
        }
      }
    }
    return out;
  }

  private static Set<String> areaBuyers(Store store, String zipcode) {
    Set<String> out = new LinkedHashSet<>();
    searches(store, zipcode).forEach(s -> out.add((String) s[0]));
    for (JsonObject l : listings(store, null, "S", true)) {
      if (zipcode.equals(Store.str(l, "zipcode"))) {
        out.addAll(buyers(store, l));
      }
    }
    return out;
  }

  /** The listings of these owners (all if null) of a kind, only live ones if asked, not deleted. */
  private static List<JsonObject> listings(Store store, Set<Long> owners, String objind, boolean live) {
    List<JsonObject> out = new ArrayList<>();
    synchronized (store) {
      for (JsonObject l : store.listings) {
        String status = Store.str(l, "status");
        if ((owners == null || owners.contains(l.get("ownerId").getAsLong())) && objind.equals(Store.str(l, "objind"))
            && (live ? status.equals("L") : !status.equals("X"))) {
          out.add(l);
        }
      }
    }
    return out;
  }

  /**
   * One analysis section: what the searches reaching the area ask for against what its live listings
   * offer, each ranked by count. The area section ranks the areas of the zipcode's city.
   */
  @SuppressWarnings("unchecked")
  private static JsonObject section(Store store, String zipcode, String[] sec, int order) {
    Map<String, String> values = new LinkedHashMap<>();
    List<Object[]> searches = searches(store, zipcode);
    if (sec[2].equals("zipcode")) {
      for (JsonElement c : store.seed.getAsJsonArray("cities")) {
        for (JsonElement z : c.getAsJsonObject().getAsJsonArray("zipcodes")) {
          values.put(Store.str(z.getAsJsonObject(), "zipcode"), Store.str(z.getAsJsonObject(), "name"));
        }
      }
      values.keySet().retainAll(sameCity(store, zipcode));
    } else if (sec[2].equals("keyword")) {
      store.seed.getAsJsonArray("featureTags").forEach(t -> values.put(t.getAsString(), t.getAsString()));
    } else {
      for (JsonElement o : store.seed.getAsJsonArray("options")) {
        if (Store.str(o.getAsJsonObject(), "key").equals(sec[2]) && "S".equals(Store.str(o.getAsJsonObject(), "objind"))) {
          o.getAsJsonObject().getAsJsonArray("details").forEach(d -> values.put(d.getAsJsonArray().get(1).getAsString(),
              d.getAsJsonArray().get(0).getAsString()));
        }
      }
    }
    Map<String, Integer> demand = new LinkedHashMap<>();
    Map<String, Integer> supply = new LinkedHashMap<>();
    for (Map.Entry<String, String> v : values.entrySet()) {
      demand.put(v.getValue(), (int) searches.stream().filter(s -> ((Map<String, List<String>>) s[1])
          .getOrDefault(sec[2], List.of()).contains(v.getKey())).count());
      supply.put(v.getValue(), (int) listings(store, null, "S", true).stream().filter(l ->
          (sec[2].equals("zipcode") || zipcode.equals(Store.str(l, "zipcode")))
              && SearchTasks.matches(store, l, sec[2], v.getKey())).count());
    }
    JsonArray ranks = new JsonArray();
    ranks.add(Store.obj("key", "demand", "title", "買方需求", "rank", rank(demand)));
    ranks.add(Store.obj("key", "supply", "title", "刊登物件", "rank", rank(supply)));
    boolean empty = ranks.get(0).getAsJsonObject().getAsJsonArray("rank").isEmpty()
        && ranks.get(1).getAsJsonObject().getAsJsonArray("rank").isEmpty();
    String title = (sec[2].equals("zipcode") ? "" : store.areaNames.get(zipcode)) + sec[1] + "排行";
    return Store.obj("order", order, "key", sec[0], "name", sec[1], "emptyMsg", empty ? "此區域尚無資料" : "",
        "content", Store.arr(List.of(Store.obj("type", sec[0], "title", title, "ranks", ranks))));
  }

  private static Set<String> sameCity(Store store, String zipcode) {
    for (JsonElement c : store.seed.getAsJsonArray("cities")) {
      Set<String> zips = new LinkedHashSet<>();
      c.getAsJsonObject().getAsJsonArray("zipcodes").forEach(z -> zips.add(Store.str(z.getAsJsonObject(), "zipcode")));
      if (zips.contains(zipcode)) {
        return zips;
      }
    }
    return Set.of();
  }

  /** Counts above zero, largest first, as [{no, text, type}]. */
  private static JsonArray rank(Map<String, Integer> counts) {
    List<Map.Entry<String, Integer>> list = new ArrayList<>(counts.entrySet());
    list.removeIf(e -> e.getValue() == 0);
    list.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
    JsonArray out = new JsonArray();
    for (Map.Entry<String, Integer> e : list) {
      out.add(Store.obj("no", out.size() + 1, "text", e.getKey() + " (" + e.getValue() + ")", "type", ""));
    }
    return out;
  }

  /**
   * A listing's popularity, 0 to 100 on each axis: demand, the share of the searches reaching its
   * area that accept it on that axis; supply, the share of the other live listings of the area that
   * are like it on that axis.
   */
  private static JsonObject popularity(Store store, JsonObject l, Call c) {
    String zipcode = Store.str(l, "zipcode");
    List<Object[]> searches = searches(store, zipcode);
    List<JsonObject> others = listings(store, null, "S", true);
    others.removeIf(x -> x == l || !zipcode.equals(Store.str(x, "zipcode")));
    JsonObject demand = new JsonObject();
    JsonObject supply = new JsonObject();
    for (String[] axis : AXES) {
      @SuppressWarnings("unchecked")
      long want = searches.stream().filter(s -> ((Map<String, List<String>>) s[1]).getOrDefault(axis[1], List.of())
          .stream().allMatch(v -> SearchTasks.matches(store, l, axis[1], v))).count();
      long like = others.stream().filter(x -> like(l, x, axis[1])).count();
      demand.addProperty(axis[0], searches.isEmpty() ? 0 : (int) (100 * want / searches.size()));
      supply.addProperty(axis[0], others.isEmpty() ? 0 : (int) (100 * like / others.size()));
    }
    JsonObject card = SearchTasks.item(store, l, null, c);
    return Store.obj("item", Store.obj("image", Store.str(card, "cover"), "hname", Store.str(l, "hname"),
            "address", Store.str(card, "address"), "price", Store.str(card, "price")),
        "sellMarket", Store.obj("cityId", Store.str(l, "city"), "zipcode", zipcode,
            "city", store.cityNames.get(Store.str(l, "city")), "area", store.areaNames.get(zipcode),
            "potentialBuyers", areaBuyers(store, zipcode).size()),
        "demand", demand, "supply", supply);
  }

  /** Whether two listings are alike on a key: the same value, or numbers within a fifth. */
  private static boolean like(JsonObject a, JsonObject b, String key) {
    if (key.equals("keyword")) {
      List<String> tags = FavoriteTasks.strings(a.get("tags"));
      tags.retainAll(FavoriteTasks.strings(b.get("tags")));
      return !tags.isEmpty();
    } else if (key.equals("room")) {
      return Store.str(a, key).equals(Store.str(b, key));
    }
    double x = a.get(key).getAsDouble();
    return Math.abs(x - b.get(key).getAsDouble()) <= Math.max(1, x / 5);
  }

  /** The accounts a report asks for (0 for all of the caller's), which must be the caller's. */
  private static Set<Long> accounts(Store store, Call c) throws Failure {
    Set<Long> family = PublishTasks.family(store, c.member());
    Set<Long> ids = new LinkedHashSet<>();
    for (String id : FavoriteTasks.strings(c.data.get("listUserId"))) {
      long uid = (long) Double.parseDouble(id);
      if (uid == 0) {
        ids.addAll(family);
      } else if (family.contains(uid)) {
        ids.add(uid);
      } else {
        throw new Failure("無此帳號的成效資料");
      }
    }
    return ids.isEmpty() ? family : ids;
  }

  /** Views, reservations, call-back requests and calls of the listings between two days (inclusive). */
  private static JsonObject counts(Store store, List<JsonObject> listings, String from, String to) {
    Set<Long> hids = new LinkedHashSet<>();
    listings.forEach(l -> hids.add(l.get("hid").getAsLong()));
    JsonObject out = new JsonObject();
    for (String type : COUNTS) {
      out.addProperty(type, 0);
    }
    synchronized (store) {
      for (JsonObject e : store.events) {
        String day = Store.str(e, "time").substring(0, 10);
        if (out.has(Store.str(e, "type")) && hids.contains(e.get("hid").getAsLong())
            && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
          out.addProperty(Store.str(e, "type"), out.get(Store.str(e, "type")).getAsInt() + 1);
        }
      }
    }
    return out;
  }

  /** The report of each sale listing of the accounts, sorted by upDate or view, 20 a page. */
  private static JsonElement itemReports(Store store, Call c) throws Failure {
    List<JsonObject> rows = new ArrayList<>();
    for (JsonObject l : listings(store, accounts(store, c), "S", true)) {
      JsonObject card = SearchTasks.item(store, l, null, c);
      JsonObject row = counts(store, List.of(l), c.str("startDate"), c.str("endDate"));
      for (String k : new String[]{"hid", "hname", "address", "layout", "price", "totalSize", "typecodeName"}) {
        row.addProperty(k.equals("typecodeName") ? "type" : k, Store.str(card, k));
      }
      row.addProperty("coverImage", Store.str(card, "cover"));
      row.addProperty("upDate", Store.str(l, "sortTime").substring(0, 10));
      row.addProperty("isPayAd", 0);
      row.addProperty("isBuyerFavorUp", buyers(store, l).isEmpty() ? 0 : 1);
      rows.add(row);
    }
    Comparator<JsonObject> order = c.str("sortType").equals("view")
        ? Comparator.comparingInt(r -> r.get("view").getAsInt()) : Comparator.comparing(r -> Store.str(r, "upDate"));
    rows.sort(DetailTasks.parse(c.str("sort")) == 0 ? order : order.reversed());
    int page = Math.max(1, DetailTasks.parse(c.str("page")));
    return Store.obj("status", true, "result", Store.obj("count", rows.size(),
        "list", Store.arr(rows.subList(Math.min(rows.size(), (page - 1) * 20), Math.min(rows.size(), page * 20)))));
  }
}
