/*
 * Part of the stub backend (stubs/server): the favorites of each member (or, logged out, device).
 * Listings and communities are added, toggled, tagged and deleted; the lists come in sheets by
 * type ("sell", "rent", "community"): the ids of a sheet, sorted, filtered by tags and split into
 * those still on the market ("up") and those gone ("down"), then the cards of those ids through
 * favorite.list.detail.up.<type> and favorite.list.detail.down.<type>.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

/**
 * Keeps each caller's favorites in two ordered maps on the Store, created on first use: listing
 * hids with their tags and the time they were added, and community ids with the time they were
 * added. ids() is the base of every sheet. list() filters that sheet by tags, sorts it and splits
 * it by status, while details() answers only the asked ids that ids() still holds, so an id that
 * is no longer a favorite is skipped instead of failing.
 */
final class FavoriteTasks {
  private static final String[] TYPES = {"sell", "rent", "community"};

  private FavoriteTasks() {
  }

  static void register(StubServer s) {
    Store store = s.store;
    s.add("item.favorite.add", c -> {
      long hid = DetailTasks.listing(store, c).get("hid").getAsLong();
      synchronized (store) {
        items(store, c).putIfAbsent(hid, Store.obj("tags", new JsonArray(), "time", Store.now()));
      }
      return MemberTasks.result(true);
    });
    s.add("item.favorite.toggle", c -> {
      long hid = DetailTasks.listing(store, c).get("hid").getAsLong();
      synchronized (store) {
        Map<Long, JsonObject> favs = items(store, c);
        boolean isFav = favs.remove(hid) == null;
        if (isFav) {
          favs.put(hid, Store.obj("tags", new JsonArray(), "time", Store.now()));
        }
        return Store.obj("isFav", isFav);
      }
    });
    s.add("item.favorite.tags", c -> {
      long hid = DetailTasks.listing(store, c).get("hid").getAsLong();
      synchronized (store) {
        JsonObject fav = items(store, c).get(hid);
        if (fav != null) {
          fav.add("tags", c.data.has("tags") ? c.data.get("tags").deepCopy() : new JsonArray());
        }
        return MemberTasks.result(fav != null);
      }
    });
    s.add("community.favorite.add", c -> community(store, c, true));
    s.add("community.favorite.toggle", c -> community(store, c, false));
    s.add("favorite.list.count", c -> {
      JsonArray count = new JsonArray();
      for (String type : TYPES) {
        count.add(Store.obj("type", type, "total", ids(store, c, type).size()));
      }
      return Store.obj("count", count);
    });
    s.add("favorite.list.all", c -> list(store, c));
    s.add("favorite.list.all.tags", c -> Store.obj("result", true, "tags", Store.arr(tags(store, c, c.str("type")))));
    s.add("favorite.list.delete", c -> {
      List<String> gone = strings(c.data.get("deleteHidList"));
      synchronized (store) {
        if (c.str("type").equals("community")) {
          communities(store, c).keySet().removeIf(id -> gone.contains(String.valueOf(id)));
        } else {
          items(store, c).keySet().removeIf(hid -> gone.contains(String.valueOf(hid)));
        }
      }
      return MemberTasks.result(true);
    });
    for (String type : TYPES) {
      s.add("favorite.list.detail.up." + type, c -> details(store, c, type, false));
      s.add("favorite.list.detail.down." + type, c -> details(store, c, type, true));
    }
    s.add("favorite.list.detail.up.community.remind", c -> {
      String name = c.str("communityName");
      String since;
      synchronized (store) {
        since = communities(store, c).getOrDefault(store.communityId(name), Store.now());
      }
      int fresh = 0;
      for (JsonObject l : live(store, "S")) {
        if (name.equals(Store.str(l, "community")) && Store.str(l, "postTime").compareTo(since) > 0) {
          fresh++;
        }
      }
      return Store.obj("newUpSellItemCount", fresh, "realpriceCount", 0);
    });
  }

  private static Map<Long, JsonObject> items(Store store, Call c) {
    return store.favorites.computeIfAbsent(c.owner(), k -> new LinkedHashMap<>());
  }

  private static Map<Integer, String> communities(Store store, Call c) {
    return store.communityFavorites.computeIfAbsent(c.owner(), k -> new LinkedHashMap<>());
  }

  /** Adds (addOnly) or toggles a favorite community: {result, isFav, communityName}. */
  private static JsonElement community(Store store, Call c, boolean addOnly) throws Failure {
    int id = c.data.has("communityId") ? c.data.get("communityId").getAsInt() : 0;
    synchronized (store) {
      if (id < 1 || id > store.communities.size()) {
        throw new Failure("查無此社區");
      }
      Map<Integer, String> favs = communities(store, c);
      boolean isFav = addOnly || favs.remove(id) == null;
      if (isFav) {
        favs.putIfAbsent(id, Store.now());
      }
      return Store.obj("result", true, "isFav", isFav, "communityName", store.communities.get(id - 1));
    }
  }

  /** The ids of a sheet: hids of the type's listings, or community ids, in the order added. */
  private static List<String> ids(Store store, Call c, String type) {
    List<String> out = new ArrayList<>();
    synchronized (store) {
      if (type.equals("community")) {
        communities(store, c).keySet().forEach(id -> out.add(String.valueOf(id)));
      } else {
        for (Long hid : items(store, c).keySet()) {
          JsonObject l = store.listing(hid);
          if (l != null && Store.str(l, "objind").equals(type.equals("rent") ? "R" : "S")) {
            out.add(String.valueOf(hid));
          }
        }
      }
    }
    return out;
  }

  private static TreeSet<String> tags(Store store, Call c, String type) {
    TreeSet<String> all = new TreeSet<>();
    synchronized (store) {
      for (String id : ids(store, c, type)) {
        JsonObject fav = type.equals("community") ? null : items(store, c).get(Long.parseLong(id));
        if (fav != null) {
          all.addAll(strings(fav.get("tags")));
        }
      }
    }
    return all;
  }

  /**
   * One sheet: {result, total, upHidList, downHidList, tags, isTagFuncOn}, the ids that carry
   * every selected tag, sorted by sort ("<key>" or "<key>_asc|desc": time added, price, size,
   * unitprice or posting time), newest added first by default.
   */
  private static JsonElement list(Store store, Call c) {
    String type = c.str("type");
    List<String> selected = strings(c.data.get("tags"));
    String sort = c.str("sort").toLowerCase();
    boolean asc = sort.endsWith("asc");
    List<String> up = new ArrayList<>();
    List<String> down = new ArrayList<>();
    synchronized (store) {
      List<String> ids = ids(store, c, type);
      if (!type.equals("community")) {
        ids.removeIf(id -> !strings(items(store, c).get(Long.parseLong(id)).get("tags")).containsAll(selected));
        Comparator<String> order = Comparator.comparingDouble(id -> sortKey(store, c, Long.parseLong(id), sort));
        ids.sort(asc ? order : order.reversed());
      }
      for (String id : ids) {
        boolean onMarket = type.equals("community") || "L".equals(Store.str(store.listing(Long.parseLong(id)), "status"));
        (onMarket ? up : down).add(id);
      }
    }
    return Store.obj("result", true, "total", up.size() + down.size(), "upHidList", Store.arr(up),
        "downHidList", Store.arr(down), "tags", Store.arr(tags(store, c, type)),
        "isTagFuncOn", !type.equals("community"));
  }

  private static double sortKey(Store store, Call c, long hid, String sort) {
    JsonObject l = store.listing(hid);
    if (sort.contains("unit")) {
      return l.get("price").getAsDouble() / l.get("size").getAsDouble();
    } else if (sort.contains("price") || sort.contains("rental")) {
      return l.get("price").getAsDouble();
    } else if (sort.contains("size")) {
      return l.get("size").getAsDouble();
    } else if (sort.contains("post") || sort.contains("sort_time")) {
      return Store.seconds(Store.str(l, "sortTime"));
    }
    return Store.seconds(Store.str(items(store, c).get(hid), "time"));
  }

  /**
   * The cards of the asked ids: {result, data:[{item, tags, advance, recommendItem?}]}; a listing
   * gone from the market comes with a live one near it in its place.
   */
  private static JsonElement details(Store store, Call c, String type, boolean down) {
    JsonArray data = new JsonArray();
    List<String> mine = ids(store, c, type);
    for (String id : strings(c.data.get("hidList"))) {
      if (!mine.contains(id)) {
        continue;
      }
      JsonObject row = new JsonObject();
      if (type.equals("community")) {
        row.add("item", communityCard(store, Integer.parseInt(id)));
      } else {
        JsonObject l = store.listing(Long.parseLong(id));
        row.add("item", card(store, l, c));
        synchronized (store) {
          row.add("tags", items(store, c).get(l.get("hid").getAsLong()).get("tags").deepCopy());
          row.addProperty("advance", store.events.stream().anyMatch(e -> Store.str(e, "type").startsWith("advance")
              && Store.str(e, "owner").equals(c.owner()) && e.get("hid").getAsLong() == l.get("hid").getAsLong()));
        }
        if (down) {
          DetailTasks.near(store, l, 1).forEach(n -> row.add("recommendItem", card(store, n, c)));
        }
      }
      data.add(row);
    }
    return Store.obj("result", true, "data", data);
  }

  /**
   * A listing as its favorite card reads it: a list card with its use (usecodeName, the type's
   * name) and age (findate); a sale's price is the number alone, the card adds its unit (萬).
   */
  private static JsonObject card(Store store, JsonObject l, Call c) {
    JsonObject o = SearchTasks.item(store, l, null, c);
    o.addProperty("usecodeName", Store.str(o, "typecodeName"));
    o.addProperty("findate", Store.str(o, "houseAge"));
    if (Store.str(l, "objind").equals("S")) {
      o.addProperty("price", String.format("%,.0f", l.get("price").getAsDouble()));
    }
    return o;
  }

  /** A community as its favorite card reads it (FavCommunityItem), from the listings in it. */
  private static JsonObject communityCard(Store store, int id) {
    String name = store.communities.get(id - 1);
    JsonObject first = null;
    TreeSet<Integer> rooms = new TreeSet<>();
    synchronized (store) {
      for (JsonObject l : store.listings) {
        if (name.equals(Store.str(l, "community"))) {
          first = first == null ? l : first;
          rooms.add(l.get("room").getAsInt());
        }
      }
    }
    return Store.obj("eid", String.valueOf(id), "communityName", name, "city", Store.str(first, "city"),
        "zipcode", Store.str(first, "zipcode"), "areaName", store.areaNames.get(Store.str(first, "zipcode")),
        "road", Store.str(first, "road"), "age", Store.count(first, "age"), "households", "",
        "rooms", rooms.isEmpty() ? "" : rooms.first() + "-" + rooms.last() + "房",
        "typecode", Store.str(first, "typecode"), "image", "");
  }

  private static List<JsonObject> live(Store store, String objind) {
    List<JsonObject> out = new ArrayList<>();
    synchronized (store) {
      for (JsonObject l : store.listings) {
        if (objind.equals(Store.str(l, "objind")) && "L".equals(Store.str(l, "status"))) {
          out.add(l);
        }
      }
    }
    return out;
  }

  static List<String> strings(JsonElement e) {
    List<String> out = new ArrayList<>();
    if (e != null && e.isJsonArray()) {
      e.getAsJsonArray().forEach(v -> out.add(v.getAsString()));
    }
    return out;
  }
}
