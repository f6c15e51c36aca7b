/*
 * Part of the stub backend (stubs/server): the listing search tasks. A search filters the stored
 * listings by the conditions it is sent (condition keys such as city, zipcode, price "lo,hi",
 * room, typecode, keyword, landmark, hid, a map's bounds, or a site URL under "web"), sorts and
 * pages them, and saves the condition as search history unless told not to; the history, counts
 * and landmark suggestions come from the same data.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Call;
import stubserver.StubServer.Task;

final class SearchTasks {
  private static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");
  /** Keys that steer a search but don't filter the listings. */
  private static final List<String> NOT_FILTERS = Arrays.asList("page", "offset", "sort", "sortList",
      "web", "fromType", "fromId", "search", "landmarkName", "objind");
  /** How far a nearby search reaches, in km. */
  private static final double NEAR_KM = 3;

  private SearchTasks() {
  }

  static void register(StubServer s) {
    Store store = s.store;
    for (String objind : new String[]{"S", "R"}) {
      String prefix = objind.equals("S") ? "sellItem" : "rentItem";
      Task byTime = c -> search(store, c, objind, "sort_time", false);
      s.add(prefix + ".search.sort", byTime);
      s.add(prefix + ".search.web.params", byTime);
      // the map screen reads markerList, center and zoom; the group map reads the items
      s.add(prefix + ".search.map.new", c -> map(store, search(store, c, objind, "sort_time", false), c));
      // a marker's list (ItemMapSearchActivity) sets a price's digits large and the rest as its
      // unit: the price comes as digits then unit, "1480萬", with no thousands comma
      s.add(prefix + ".search.map.groupList", c -> {
        JsonObject out = byTime.run(c).getAsJsonObject();
        out.getAsJsonArray("items").forEach(e -> e.getAsJsonObject().addProperty("price",
            Store.str(e.getAsJsonObject(), "price").replace(",", "")));
        return out;
      });
      s.add(prefix + ".search.near", c -> search(store, c, objind, "distance", true));
    }
    s.add("sellItem.mapSearch", c -> map(store, search(store, c, "S", "sort_time", false), c));
    s.add("itemCache.listItemsForMap", c -> search(store, c, c.str("objind").equals("R") ? "R" : "S", "sort_time", false));
    s.add("sellItem.search.recom", c -> search(store, c, "S", "score", false));
    s.add("rentItem.search.new", c -> search(store, c, "R", "sort_time", false));
    s.add("sellItem.search.count", c -> count(store, c));
    s.add("sellItem.search.landmark", c -> landmarks(store, c));
    s.add("item.search.his", c -> history(store, c, "offset"));
    s.add("item.search.his.new", c -> history(store, c, "limit"));
  }

  /** The condition as key → values, with the older screens' keys (city_s, listprice_l …) renamed. */
  static Map<String, List<String>> conditions(JsonObject data) {
    Map<String, List<String>> cond = new LinkedHashMap<>();
    JsonObject in = data.has("condition") ? data.getAsJsonObject("condition") : new JsonObject();
    for (Map.Entry<String, JsonElement> e : in.entrySet()) {
      List<String> values = new ArrayList<>();
      if (e.getValue().isJsonArray()) {
        // a value the app leaves unset (a chip's fromType) comes as null: no value
        e.getValue().getAsJsonArray().forEach(v -> {
          if (!v.isJsonNull()) {
            values.add(v.getAsString());
          }
        });
      } else if (!e.getValue().isJsonNull()) {
        values.add(e.getValue().getAsString());
      }
      cond.put(e.getKey(), values);
    }
    // a site URL, base64 of its UTF-8 text: its query parameters are condition keys
    for (String web : cond.getOrDefault("web", new ArrayList<>())) {
      String url = new String(Base64.getDecoder().decode(web.trim()), StandardCharsets.UTF_8);
      String query = url.contains("?") ? url.substring(url.indexOf('?') + 1) : url;
      for (String pair : query.split("&")) {
        int eq = pair.indexOf('=');
        if (eq > 0) {
          cond.computeIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
              k -> new ArrayList<>()).add(URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
      }
    }
    Map<String, List<String>> out = new LinkedHashMap<>();
    cond.forEach((k, v) -> out.merge(key(k), v, (a, b) -> {
      a.addAll(b);
      return a;
    }));
    return out;
  }

  /**
   * The older search screens send the city as its position among the city option's choices
   * (city_s) and the areas as their positions among that city's zipcodes (zipcode_s), both in the
   * seed's order: turned into the city id and zipcodes here.
   */
  static void byPosition(Store store, JsonObject data, Map<String, List<String>> cond) {
    JsonObject in = data.has("condition") ? data.getAsJsonObject("condition") : new JsonObject();
    if (!in.has("city_s")) {
      return;
    }
    JsonArray cities = store.seed.getAsJsonArray("cities");
    List<String> ids = new ArrayList<>();
    List<String> zipcodes = new ArrayList<>();
    for (String at : cond.getOrDefault("city", new ArrayList<>())) {
      int i = isNumber(at) ? Integer.parseInt(at) : -1;
      if (i >= 0 && i < cities.size()) {
        JsonObject city = cities.get(i).getAsJsonObject();
        ids.add(Store.str(city, "cityId"));
        JsonArray zips = city.getAsJsonArray("zipcodes");
        for (String z : in.has("zipcode_s") ? cond.getOrDefault("zipcode", new ArrayList<>()) : new ArrayList<String>()) {
          int j = isNumber(z) ? Integer.parseInt(z) : -1;
          if (j >= 0 && j < zips.size()) {
            zipcodes.add(Store.str(zips.get(j).getAsJsonObject(), "zipcode"));
          }
        }
      }
    }
    cond.put("city", ids);
    if (in.has("zipcode_s")) {
      cond.put("zipcode", zipcodes);
    }
  }

  private static String key(String k) {
    String base = k.replaceAll("_[sl]$", "");
    switch (base) {
      case "listprice":
      case "rental":
        return "price";
      case "findate":
        return "age";
      default:
        return base;
    }
  }

  static JsonElement search(Store store, Call c, String objind, String defaultSort, boolean near)
      throws StubServer.Failure {
    Map<String, List<String>> cond = conditions(c.data);
    byPosition(store, c.data, cond);
    if (cond.isEmpty() && c.task.endsWith(".search.map.new")) {
      cond = saved(store, c);
    }
    // the older sale form's nearby search sends the device's place in the condition
    boolean placed = cond.containsKey("lat_d") && cond.containsKey("lng_d");
    near |= placed;
    double[] here = placed ? new double[]{Double.parseDouble(cond.get("lng_d").get(0)), Double.parseDouble(cond.get("lat_d").get(0))}
        : ConfigTasks.location(c.field("location"));
    if (near && here == null) {
      throw new StubServer.Failure("無法取得目前位置");
    }
    List<JsonObject> found = new ArrayList<>();
    synchronized (store) {
      for (JsonObject l : store.listings) {
        if (Store.str(l, "objind").equals(objind) && "L".equals(Store.str(l, "status"))
            && matchesAll(store, l, inCamera(cond, c.data)) && inBounds(l, c.data)
            && (!near || distanceKm(l, here) <= NEAR_KM)) {
          found.add(l);
        }
      }
    }
    List<String> sort = cond.getOrDefault("sort", Arrays.asList(defaultSort));
    String dir = sort.size() > 1 ? sort.get(1) : sort.get(0).equals("distance") ? "asc" : "desc";
    Comparator<JsonObject> order = Comparator.comparingDouble(l -> sortValue(l, sort.get(0), here));
    found.sort("asc".equalsIgnoreCase(dir) ? order : order.reversed());
    int page = Math.max(1, number(cond, "page", 1));
    int size = Math.min(50, Math.max(1, number(cond, "offset", 10)));
    JsonArray items = new JsonArray();
    for (int i = (page - 1) * size; i < Math.min(found.size(), page * size); i++) {
      items.add(item(store, found.get(i), here, c));
    }
    if (!c.data.has("historyDisable") || !c.data.get("historyDisable").getAsBoolean()) {
      saveHistory(store, c, objind, cond);
    }
    JsonObject out = new JsonObject();
    // the keyword searched, which the list names over its more results (為你整理出更多 … 的優質物件)
    out.addProperty("tag", String.join(" ", cond.getOrDefault("keyword", new ArrayList<>())));
    out.addProperty("date", LocalDateTime.now(TAIPEI).format(DateTimeFormatter.ISO_LOCAL_DATE));
    out.addProperty("typecode", String.join(",", cond.getOrDefault("typecode", new ArrayList<>())));
    out.addProperty("mainTitle", (objind.equals("S") ? "買屋" : "租屋") + "搜尋結果");
    out.addProperty("total", found.size());
    out.addProperty("numFound", found.size());
    out.add("items", items);
    out.addProperty("recomTitle", "");
    out.addProperty("recomText", "");
    out.add("condition", labels(store, objind, cond));
    out.add("gaDataLayer", new JsonObject());
    JsonArray communities = communities(store, c, cond, found);
    out.addProperty("notifyItemTotal", communities.isEmpty() ? 0 : found.stream().filter(l -> {
      String since = store.communityFavorites.getOrDefault(c.owner(), Map.of()).get(store.communityId(Store.str(l, "community")));
      return since != null && Store.str(l, "postTime").compareTo(since) > 0;
    }).count());
    out.add("communityList", communities);
    JsonArray markers = new JsonArray();
    found.forEach(l -> markers.add(Store.obj("hid", Store.str(l, "hid"), "lat", l.get("lat"), "lng", l.get("lng"))));
    out.add("markerList", markers);
    return out;
  }

  /**
   * A search for the map screen: its markers (every listing found), the zoom asked for, and, when
   * the condition names no city, the area at the map's center, which the screen then selects.
   */
  static JsonElement map(Store store, JsonElement result, Call c) {
    JsonObject out = result.getAsJsonObject();
    out.addProperty("zoom", c.data.has("zoom") ? c.data.get("zoom").getAsInt() : 14);
    JsonObject at = c.data.has("latLngCenter") ? c.data.getAsJsonObject("latLngCenter") : null;
    if (at != null && !conditions(c.data).containsKey("city")) {
      double[] here = {at.get("longitude").getAsDouble(), at.get("latitude").getAsDouble()};
      JsonObject best = null;
      double bestKm = Double.MAX_VALUE;
      for (JsonElement city : store.seed.getAsJsonArray("cities")) {
        for (JsonElement z : city.getAsJsonObject().getAsJsonArray("zipcodes")) {
          double km = distanceKm(z.getAsJsonObject(), here);
          if (km < bestKm) {
            bestKm = km;
            best = Store.obj("city", city.getAsJsonObject().get("cityId"), "cityTitle", Store.str(city.getAsJsonObject(), "name"),
                "zipcode", z.getAsJsonObject().get("zipcode").getAsInt(), "zipcodeTitle", Store.str(z.getAsJsonObject(), "name"),
                "lat", z.getAsJsonObject().get("lat"), "lng", z.getAsJsonObject().get("lng"));
          }
        }
      }
      out.add("center", best);
    }
    return out;
  }

  /** For a community search (search "community", or a community landmark): the communities found. */
  private static JsonArray communities(Store store, Call c, Map<String, List<String>> cond, List<JsonObject> found) {
    JsonArray out = new JsonArray();
    if (!cond.getOrDefault("search", List.of()).contains("community")
        && cond.getOrDefault("landmark", List.of()).stream().noneMatch(v -> v.startsWith("community:"))) {
      return out;
    }
    Map<String, List<JsonObject>> byName = new LinkedHashMap<>();
    found.stream().filter(l -> !Store.str(l, "community").isEmpty())
        .forEach(l -> byName.computeIfAbsent(Store.str(l, "community"), k -> new ArrayList<>()).add(l));
    for (Map.Entry<String, List<JsonObject>> e : byName.entrySet()) {
      int id = store.communityId(e.getKey());
      String since;
      synchronized (store) {
        since = store.communityFavorites.getOrDefault(c.owner(), Map.of()).get(id);
      }
      JsonObject first = e.getValue().get(0);
      double min = e.getValue().stream().mapToDouble(l -> l.get("price").getAsDouble()).min().orElse(0);
      double max = e.getValue().stream().mapToDouble(l -> l.get("price").getAsDouble()).max().orElse(0);
      out.add(Store.obj("id", id, "community", e.getKey(), "area_name", store.areaNames.get(Store.str(first, "zipcode")),
          "road", Store.str(first, "road"), "zipcode", Store.str(first, "zipcode"), "location_desc", address(store, first),
          "ageDesc", Store.count(first, "age") + "年", "on_hid", String.valueOf(e.getValue().size()),
          "price_info", String.format(Store.str(first, "objind").equals("S") ? "%,.0f-%,.0f萬" : "%,.0f-%,.0f元", min, max),
          "images", new JsonArray(), "image", "", "isNc", 0, "listExpert", new JsonArray(),
          "rankUrlParams", new JsonObject(), "isFavorite", since != null));
    }
    return out;
  }

  static boolean matchesAll(Store store, JsonObject l, Map<String, List<String>> cond) {
    for (Map.Entry<String, List<String>> e : cond.entrySet()) {
      if (!NOT_FILTERS.contains(e.getKey()) && !e.getValue().isEmpty()
          && e.getValue().stream().noneMatch(v -> matches(store, l, e.getKey(), v))) {
        return false;
      }
    }
    return true;
  }

  /** One value of one key; keys that a listing doesn't hold filter nothing. */
  static boolean matches(Store store, JsonObject l, String key, String value) {
    switch (key) {
      case "keyword":
        return text(store, l).contains(value.trim());
      case "landmark": {
        // "<type>:<city>:<name>:", e.g. "community:1:森林花園:"
        String[] p = value.split(":");
        String field = p[0].equals("road") ? "road" : "community";
        return p.length >= 3 && (p[1].isEmpty() || p[1].equals(Store.str(l, "city")))
            && !p[2].isEmpty() && Store.str(l, field).contains(p[2]);
      }
      default:
        // "0" chooses nothing (the "any" of a choice)
        if (!l.has(key) || value.equals("0")) {
          return true;
        }
        String have = Store.str(l, key);
        if (!value.contains(",")) {
          return have.equals(value) || (isNumber(have) && isNumber(value)
              && Double.parseDouble(have) == Double.parseDouble(value));
        }
        String[] range = value.split(",", -1);
        double x = l.get(key).getAsDouble();
        return (range[0].isEmpty() || x >= Double.parseDouble(range[0]))
            && (range[1].isEmpty() || x <= Double.parseDouble(range[1]));
    }
  }

  /** Within a map's bounds the camera says where: the city and area chosen don't filter there. */
  private static Map<String, List<String>> inCamera(Map<String, List<String>> cond, JsonObject data) {
    if (!data.has("latLngNe") || !data.has("latLngSw")) {
      return cond;
    }
    Map<String, List<String>> where = new LinkedHashMap<>(cond);
    where.remove("city");
    where.remove("zipcode");
    return where;
  }

  private static boolean inBounds(JsonObject l, JsonObject data) {
    if (!data.has("latLngNe") || !data.has("latLngSw")) {
      return true;
    }
    JsonObject ne = data.getAsJsonObject("latLngNe");
    JsonObject sw = data.getAsJsonObject("latLngSw");
    double lat = l.get("lat").getAsDouble();
    double lng = l.get("lng").getAsDouble();
    return lat <= ne.get("latitude").getAsDouble() && lat >= sw.get("latitude").getAsDouble()
        && lng <= ne.get("longitude").getAsDouble() && lng >= sw.get("longitude").getAsDouble();
  }

  private static double sortValue(JsonObject l, String key, double[] here) {
    switch (key) {
      case "distance":
        return here == null ? 0 : distanceKm(l, here);
      case "listprice":
      case "rental":
        return l.get("price").getAsDouble();
      case "unitprice":
        return l.get("price").getAsDouble() / l.get("size").getAsDouble();
      case "totalsize":
        return l.get("size").getAsDouble();
      case "score": // a listing posted here has no views yet
        return l.has("views") ? l.get("views").getAsDouble() : 0;
      default: // sort_time and the rest: the newest first
        return LocalDateTime.parse(Store.str(l, "postTime").replace(' ', 'T'))
            .atZone(TAIPEI).toEpochSecond();
    }
  }

  static double distanceKm(JsonObject l, double[] lngLat) {
    double dLat = Math.toRadians(l.get("lat").getAsDouble() - lngLat[1]);
    double dLng = Math.toRadians(l.get("lng").getAsDouble() - lngLat[0])
        * Math.cos(Math.toRadians(lngLat[1]));
    return 6371 * Math.sqrt(dLat * dLat + dLng * dLng);
  }

  /** A listing as the app's list cards read it, with whether the caller keeps it as a favorite. */
  static JsonObject item(Store store, JsonObject l, double[] here, Call c) {
    boolean sale = Store.str(l, "objind").equals("S");
    double price = l.get("price").getAsDouble();
    double size = l.get("size").getAsDouble();
    JsonObject o = new JsonObject();
    for (String k : new String[]{"hid", "objind", "hname", "zipcode", "road", "typecode", "community",
        "lat", "lng", "status"}) {
      o.add(k, l.get(k));
    }
    o.addProperty("ehid", Store.str(l, "hid"));
    if (l.has("usecode")) {
      o.add("usecode", l.get("usecode"));
    }
    o.addProperty("title", Store.str(l, "hname"));
    o.add("cityId", l.get("city"));
    o.addProperty("address", address(store, l));
    o.addProperty("price", sale ? String.format("%,.0f萬", price) : String.format("%,.0f元/月", price));
    o.addProperty("rawPrice", Math.round(sale ? price * 10000 : price));
    if (sale) {
      o.addProperty("unitPrice", String.format("%.1f萬/坪", price / size));
    }
    // baths as counted (a posted form sends them as a decimal, 1.0)
    o.addProperty("layout", String.format("%s房%s廳%s衛", Store.str(l, "room"), Store.str(l, "halls"),
        Store.count(l, "baths")));
    // the summary's 格局, the layout without its baths
    o.addProperty("shortLayout", String.format("%s房%s廳", Store.str(l, "room"), Store.str(l, "halls")));
    o.addProperty("totalSize", Store.str(l, "size") + "坪");
    o.addProperty("sizeType", "權狀");
    o.addProperty("mainSize", l.has("mainsize") ? Store.str(l, "mainsize") + "坪" : "");
    o.addProperty("floor", Store.str(l, "floor") + "/" + Store.str(l, "floors") + "樓");
    o.addProperty("houseAge", Store.count(l, "age") + "年");
    o.addProperty("typecodeName", optionName(store, Store.str(l, "objind"), "typecode", Store.str(l, "typecode")));
    // the use the cards show first: the listing's type, then what it is for
    o.addProperty("usecodeName", optionName(store, Store.str(l, "objind"), "typecode", Store.str(l, "typecode")) + " 住家");
    o.addProperty("sortTime", Store.str(l, "postTime"));
    // the sort keys of a map marker's list (總價 or 租金, 單價, 坪數, 分數, 更新)
    o.addProperty("priceraw", price);
    o.addProperty("rentalraw", price);
    o.addProperty("singlepriceraw", price / size);
    o.addProperty("totalsizeraw", size);
    o.addProperty("sortScore", l.has("views") ? l.get("views").getAsDouble() : 0);
    o.addProperty("modtimeraw", (long) sortValue(l, "sort_time", null));
    // a listing that takes bookings and calls (the detail's bottom bar with 撥打電話)
    o.addProperty("adv", l.has("adv") && l.get("adv").getAsBoolean());
    JsonArray images = l.has("images") ? l.getAsJsonArray("images") : new JsonArray();
    o.addProperty("cover", images.isEmpty() ? "" : images.get(0).getAsString());
    o.addProperty("image", Store.str(o, "cover"));
    o.add("images", images.deepCopy());
    synchronized (store) {
      o.addProperty("favorite", store.favorites.getOrDefault(c.owner(), Map.of()).containsKey(l.get("hid").getAsLong()));
    }
    if (here != null) {
      double km = distanceKm(l, here);
      o.addProperty("distance", km < 1 ? String.format("%.0f公尺", km * 1000) : String.format("%.1f公里", km));
    }
    return o;
  }

  private static String address(Store store, JsonObject l) {
    return store.cityNames.getOrDefault(Store.str(l, "city"), "")
        + store.areaNames.getOrDefault(Store.str(l, "zipcode"), "") + Store.str(l, "road");
  }

  private static String text(Store store, JsonObject l) {
    return Store.str(l, "hname") + " " + address(store, l) + " " + Store.str(l, "community") + " "
        + Store.str(l, "remark") + " " + String.join(" ", FavoriteTasks.strings(l.get("tags")));
  }

  /** The name an option's value stands for, as the app shows it; the value when it has none. */
  static String optionName(Store store, String objind, String key, String value) {
    if (key.equals("city")) {
      return store.cityNames.getOrDefault(value, value);
    }
    if (key.equals("zipcode")) {
      return store.areaNames.getOrDefault(value, value);
    }
    for (JsonElement e : store.seed.getAsJsonArray("options")) {
      JsonObject o = e.getAsJsonObject();
      if (Store.str(o, "objind").equals(objind) && Store.str(o, "key").equals(key)) {
        for (JsonElement d : o.getAsJsonArray("details")) {
          if (d.getAsJsonArray().get(1).getAsString().equals(value)) {
            return d.getAsJsonArray().get(0).getAsString();
          }
        }
      }
    }
    return value.replace(",", "-");
  }

  private static JsonArray labels(Store store, String objind, Map<String, List<String>> cond) {
    JsonArray out = new JsonArray();
    cond.forEach((k, values) -> {
      if (!NOT_FILTERS.contains(k) && !k.equals("hid")) {
        for (String v : values) {
          String[] p = v.split(":");
          out.add(k.equals("landmark") && p.length > 2 ? p[2] : optionName(store, objind, k, v));
        }
      }
    });
    return out;
  }

  private static int number(Map<String, List<String>> cond, String key, int def) {
    try {
      return Integer.parseInt(cond.get(key).get(0).trim());
    } catch (RuntimeException e) {
      return def;
    }
  }

  private static boolean isNumber(String s) {
    return s.matches("-?\\d+(\\.\\d+)?");
  }

  /**
   * Saves the condition (without paging and sorting) under the request's uniqueId; a condition
   * equal to the one saved under prevUniqueId replaces that record instead of adding one.
   */
  static void saveHistory(Store store, Call c, String objind, Map<String, List<String>> cond) {
    Map<String, List<String>> saved = new TreeMap<>(cond);
    saved.keySet().removeAll(Arrays.asList("page", "offset", "sort", "sortList", "web", "hid"));
    String uniqueId = c.str("uniqueId");
    if (saved.isEmpty() || uniqueId.isEmpty()) {
      return;
    }
    String data = new com.google.gson.Gson().toJson(saved);
    synchronized (store) {
      List<JsonObject> list = store.searches.computeIfAbsent(c.owner(), k -> new ArrayList<>());
      String prev = c.str("prevUniqueId");
      JsonObject rec = null;
      for (JsonObject r : list) {
        if (Store.str(r, "uniqueId").equals(uniqueId)
            || (!prev.isEmpty() && Store.str(r, "uniqueId").equals(prev) && Store.str(r, "data").equals(data))) {
          rec = r;
        }
      }
      if (rec == null) {
        rec = new JsonObject();
        rec.addProperty("id", store.nextId());
        rec.addProperty("objind", objind);
      } else {
        list.remove(rec);
      }
      rec.addProperty("uniqueId", uniqueId);
      rec.addProperty("data", data);
      // the older forms (city_s ...) read their history (item.search.his) in their own keys and positions
      JsonObject sent = c.data.has("condition") ? c.data.getAsJsonObject("condition").deepCopy() : new JsonObject();
      if (sent.has("city_s")) {
        Arrays.asList("page", "offset", "sort", "sortList").forEach(sent::remove);
        rec.addProperty("formData", sent.toString());
      }
      rec.addProperty("created", LocalDateTime.now(TAIPEI).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm")));
      list.add(rec);
    }
  }

  /** The condition saved under the request's uniqueId (a map that shows a search made before), else none. */
  private static Map<String, List<String>> saved(Store store, Call c) {
    synchronized (store) {
      for (JsonObject r : store.searches.getOrDefault(c.owner(), new ArrayList<>())) {
        if (!c.str("uniqueId").isEmpty() && Store.str(r, "uniqueId").equals(c.str("uniqueId"))) {
          return new com.google.gson.Gson().fromJson(Store.str(r, "data"),
              new com.google.gson.reflect.TypeToken<Map<String, List<String>>>() { }.getType());
        }
      }
    }
    return new LinkedHashMap<>();
  }

  /** The saved searches of one objind, newest first, paged by page (from 1) and offset or limit. */
  static JsonElement history(Store store, Call c, String sizeKey) {
    String objind = c.str("objind");
    int page = Math.max(1, parse(c.str("page"), 1));
    int size = Math.max(1, parse(c.str(sizeKey), 10));
    JsonArray his = new JsonArray();
    synchronized (store) {
      List<JsonObject> list = new ArrayList<>(store.searches.getOrDefault(c.owner(), new ArrayList<>()));
      list.removeIf(r -> !objind.isEmpty() && !Store.str(r, "objind").equals(objind));
      for (int i = list.size() - 1 - (page - 1) * size; i >= 0 && i >= list.size() - page * size; i--) {
        JsonObject h = list.get(i).deepCopy();
        if (sizeKey.equals("offset") && h.has("formData")) {
          h.addProperty("data", Store.str(h, "formData"));
        }
        his.add(h);
      }
    }
    JsonObject out = new JsonObject();
    out.add("his", his);
    return out;
  }

  private static int parse(String s, int def) {
    try {
      return Integer.parseInt(s.trim());
    } catch (NumberFormatException e) {
      return def;
    }
  }

  /** How many listings a condition finds, in all and by type. */
  static JsonElement count(Store store, Call c) {
    Map<String, List<String>> cond = conditions(c.data);
    String objind = cond.containsKey("objind") ? cond.get("objind").get(0) : "S";
    Map<String, Integer> byType = new TreeMap<>();
    int total = 0;
    synchronized (store) {
      for (JsonObject l : store.listings) {
        if (Store.str(l, "objind").equals(objind) && "L".equals(Store.str(l, "status"))
            && matchesAll(store, l, inCamera(cond, c.data)) && inBounds(l, c.data)) {
          total++;
          byType.merge(Store.str(l, "typecode"), 1, Integer::sum);
        }
      }
    }
    JsonArray totals = new JsonArray();
    byType.forEach((type, n) -> {
      JsonObject t = new JsonObject();
      t.addProperty("typecode", type);
      t.addProperty("name", optionName(store, objind, "typecode", type));
      t.addProperty("total", n);
      totals.add(t);
    });
    JsonObject out = new JsonObject();
    out.addProperty("total", total);
    out.add("totals", totals);
    return out;
  }

  /** Communities and roads of the stored listings whose name holds the keyword. */
  static JsonElement landmarks(Store store, Call c) {
    String keyword = c.str("landmark").trim();
    String city = c.str("city");
    List<String> zips = new ArrayList<>();
    if (c.data.has("zipcode") && c.data.get("zipcode").isJsonArray()) {
      c.data.getAsJsonArray("zipcode").forEach(z -> zips.add(z.getAsString()));
    }
    Map<String, JsonObject> found = new LinkedHashMap<>();
    synchronized (store) {
      for (JsonObject l : store.listings) {
        if (keyword.isEmpty() || (!city.isEmpty() && !city.equals(Store.str(l, "city")))
            || (!zips.isEmpty() && !zips.contains(Store.str(l, "zipcode")))) {
          continue;
        }
        for (String type : new String[]{"community", "road"}) {
          String name = Store.str(l, type);
          if (name.isEmpty() || !name.contains(keyword)) {
            continue;
          }
          String searchValue = type + ":" + Store.str(l, "city") + ":" + name + ":";
          JsonObject m = found.computeIfAbsent(searchValue, k -> {
            JsonObject o = new JsonObject();
            o.addProperty("name", name);
            o.addProperty("cityId", Store.str(l, "city"));
            o.addProperty("cityName", store.cityNames.get(Store.str(l, "city")));
            o.addProperty("areaName", store.areaNames.get(Store.str(l, "zipcode")));
            o.addProperty("zipcode", Store.str(l, "zipcode"));
            o.addProperty("type", type);
            o.addProperty("typeName", type.equals("road") ? "路段" : "社區");
            o.addProperty("itemsCount", 0);
            o.addProperty("searchValue", k);
            return o;
          });
          m.addProperty("itemsCount", m.get("itemsCount").getAsInt() + 1);
        }
      }
    }
    JsonArray list = new JsonArray();
    found.values().forEach(list::add);
    JsonObject out = new JsonObject();
    out.addProperty("found", list.size());
    out.add("landmarks", list);
    return out;
  }
}
