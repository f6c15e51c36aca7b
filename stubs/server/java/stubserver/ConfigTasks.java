/*
 * Part of the stub backend (stubs/server): the start-up and device tasks. Search options and city
 * and zipcode centers from the seed, the city nearest to the device, messaging tokens, upgrade
 * check, rating, notification clicks and fault reports.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

final class ConfigTasks {
  private ConfigTasks() {
  }

  static void register(StubServer s) {
    Store store = s.store;
    s.add("app.config.data", c -> configData(store, c));
    s.add("location.city", c -> {
      JsonObject out = new JsonObject();
      JsonObject city = nearestCity(store, c.field("location"));
      out.addProperty("status", city != null);
      out.addProperty("cityId", city == null ? -1 : city.get("cityId").getAsInt());
      return out;
    });
    s.add("app.user.initial", c -> {
      String token = c.str("service_token");
      if (token.isEmpty()) {
        return MemberTasks.result(false);
      }
      synchronized (store) {
        store.deviceTokens.put(c.field("deviceId"), token);
      }
      JsonObject out = MemberTasks.result(true).getAsJsonObject();
      out.add("deleteAccountQuestionnaire", store.seed.get("deleteAccountQuestionnaire"));
      return out;
    });
    s.add("app.version.check.upgrade", c -> {
      String latest = store.seed.get("latestAppVersion").getAsString();
      boolean upgrade = compareVersions(c.field("app_version"), latest) < 0;
      JsonObject out = new JsonObject();
      out.addProperty("upgrade", upgrade);
      out.addProperty("message", upgrade ? "新版本 " + latest + " 已推出，請更新" : "");
      return out;
    });
    s.add("app.rating", c -> {
      if (c.member != null) {
        synchronized (store) {
          c.member.remove("askRating");
        }
      }
      return MemberTasks.result(c.data.has("flag"));
    });
    s.add("app.notification.click", c -> MemberTasks.result(c.data.has("id")));
    s.add("server.fault.save", c -> {
      JsonArray records = c.data.getAsJsonArray("records");
      synchronized (store) {
        records.forEach(store.faults::add);
      }
      return new JsonPrimitive(true);
    });
    s.add("ad.index", c -> store.seed.get("ads"));
  }

  /**
   * The option tables, city and zipcode centers and image settings, unless the app already holds
   * the current data version; then "{}", nothing new.
   */
  static JsonElement configData(Store store, StubServer.Call c) {
    String version = store.seed.get("dataVersion").getAsString();
    if (version.equals(c.str("data"))) {
      return new JsonObject();
    }
    // "itemOptions" feeds the older search screens, whose keys carry a suffix (city_s), and
    // "options" the newer ones, whose keys are the condition keys (city).
    JsonArray itemOptions = new JsonArray();
    JsonArray options = new JsonArray();
    JsonArray cityCenters = new JsonArray();
    JsonArray zipCenters = new JsonArray();
    for (String objind : new String[]{"S", "R"}) {
      JsonArray cities = new JsonArray();
      JsonArray zips = new JsonArray();
      for (JsonElement e : store.seed.getAsJsonArray("cities")) {
        JsonObject city = e.getAsJsonObject();
        String cityId = city.get("cityId").getAsString();
        cities.add(detail(city.get("name").getAsString(), cityId, cities.size(), null));
        for (JsonElement z : city.getAsJsonArray("zipcodes")) {
          JsonObject zip = z.getAsJsonObject();
          zips.add(detail(zip.get("name").getAsString(), zip.get("zipcode").getAsString(), zips.size(), cityId));
          if (objind.equals("S")) {
            zipCenters.add(center("zipcode", zip));
          }
        }
        if (objind.equals("S")) {
          cityCenters.add(center("cityId", city));
        }
      }
      itemOptions.add(option(objind, "city_s", "縣市", false, cities, itemOptions.size()));
      itemOptions.add(option(objind, "zipcode_s", "區域", true, zips, itemOptions.size()));
      options.add(option(objind, "city", "縣市", false, cities, options.size()));
      JsonObject zipOption = option(objind, "zipcode", "區域", true, zips, options.size());
      // the areas hang on the city: a city changed drops the areas of the one before
      zipOption.addProperty("parentOption", "city");
      options.add(zipOption);
      for (JsonElement e : store.seed.getAsJsonArray("options")) {
        JsonObject o = e.getAsJsonObject();
        if (!o.get("objind").getAsString().equals(objind)) {
          continue;
        }
        JsonArray details = new JsonArray();
        for (JsonElement d : o.getAsJsonArray("details")) {
          JsonArray pair = d.getAsJsonArray();
          details.add(detail(pair.get(0).getAsString(), pair.get(1).getAsString(), details.size(), null));
        }
        String name = o.get("value").getAsString();
        boolean multiple = o.get("multiple").getAsBoolean();
        // the older screens' single-choice ranges end with a range of one's own: a choice whose
        // value holds "%" and the longest start and end (6 digits), which opens their range dialog
        JsonArray older = details.deepCopy();
        if (!multiple && o.getAsJsonArray("details").get(0).getAsJsonArray().get(1).getAsString().contains(",")) {
          older.add(detail("自訂", "%6,%6", older.size(), null));
        }
        itemOptions.add(option(objind, o.get("keyName").getAsString(), name, multiple, older, itemOptions.size()));
        JsonObject newer = option(objind, o.get("key").getAsString(), name, multiple, details, options.size());
        // the price ranges are the city's: a copy of each for every city, in the city's group
        if (o.get("key").getAsString().equals("price")) {
          JsonArray byCity = new JsonArray();
          for (JsonElement c2 : store.seed.getAsJsonArray("cities")) {
            String cityId = c2.getAsJsonObject().get("cityId").getAsString();
            for (JsonElement d : o.getAsJsonArray("details")) {
              JsonArray pair = d.getAsJsonArray();
              byCity.add(detail(pair.get(0).getAsString(), pair.get(1).getAsString(), byCity.size(), cityId));
            }
          }
          newer.add("itemOptionDetails", byCity);
          newer.addProperty("parentOption", "city");
        }
        // the types begin with 不限 ("0"), which the map's house-type block picks while no type is
        // chosen (a search takes "0" as any)
        if (o.get("key").getAsString().equals("typecode")) {
          JsonArray any = new JsonArray();
          any.add(detail("不限", "0", -1, null));
          any.addAll(details);
          newer.add("itemOptionDetails", any);
        }
        // the layouts are the type's (the map's house-type block shows those of the type chosen,
        // of 不限 while none is): a copy of each for every type and 不限, in the type's group
        if (o.get("key").getAsString().equals("room")) {
          JsonArray byType = new JsonArray();
          JsonArray types = new JsonArray();
          types.add(Store.arr(java.util.List.of("不限", "0")));
          types.addAll(typecodes(store, objind));
          for (JsonElement t : types) {
            for (JsonElement d : o.getAsJsonArray("details")) {
              JsonArray pair = d.getAsJsonArray();
              byType.add(detail(pair.get(0).getAsString(), pair.get(1).getAsString(), byType.size(), t.getAsJsonArray().get(1).getAsString()));
            }
          }
          newer.add("itemOptionDetails", byType);
          newer.addProperty("parentOption", "typecode");
        }
        options.add(newer);
      }
    }
    JsonObject data = new JsonObject();
    data.add("itemOptions", itemOptions);
    data.add("options", options);
    // city "0" is the default one, where the map goes with no city chosen: the first city's centre
    JsonObject fallback = center("cityId", store.seed.getAsJsonArray("cities").get(0).getAsJsonObject());
    fallback.addProperty("cityId", "0");
    cityCenters.add(fallback);
    data.add("cityCenterList", cityCenters);
    data.add("zipcodeCenterList", zipCenters);
    JsonObject config = store.seed.getAsJsonObject("configData").deepCopy();
    config.addProperty("imgUploadUrl", "https://" + c.host + "/upload");
    JsonObject out = new JsonObject();
    out.add("data", data);
    out.add("configData", config);
    out.addProperty("dataVersion", version);
    return out;
  }

  /** The seed's type choices of an objind, as [name, value] pairs. */
  private static JsonArray typecodes(Store store, String objind) {
    for (JsonElement e : store.seed.getAsJsonArray("options")) {
      JsonObject o = e.getAsJsonObject();
      if (o.get("objind").getAsString().equals(objind) && o.get("key").getAsString().equals("typecode")) {
        return o.getAsJsonArray("details");
      }
    }
    return new JsonArray();
  }

  private static JsonObject option(String objind, String keyName, String value, boolean multiple,
                                   JsonArray details, int sort) {
    JsonObject o = new JsonObject();
    o.addProperty("objind", objind);
    o.addProperty("keyName", keyName);
    o.addProperty("value", value);
    o.addProperty("sort", sort);
    o.addProperty("multiple", multiple);
    o.addProperty("maxSelect", multiple ? details.size() : 1);
    o.add("itemOptionDetails", details);
    return o;
  }

  private static JsonObject detail(String name, String value, int sort, String groupId) {
    JsonObject d = new JsonObject();
    d.addProperty("name", name);
    d.addProperty("value", value);
    d.addProperty("sort", sort);
    if (groupId != null) {
      d.addProperty("groupId", groupId);
    }
    return d;
  }

  private static JsonObject center(String key, JsonObject place) {
    JsonObject o = new JsonObject();
    o.add(key, place.get(key));
    o.add("lat", place.get("lat"));
    o.add("lng", place.get("lng"));
    return o;
  }

  /**
   * The form field location, "lng,lat" as {lng, lat} (the app formats it in the default locale,
   * so a comma may also stand for the decimal mark); null when there is none.
   */
  static double[] location(String location) {
    String[] p = location.split(",");
    if (p.length == 4) {
      p = new String[]{p[0] + "." + p[1], p[2] + "." + p[3]};
    }
    try {
      return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])};
    } catch (RuntimeException e) {
      return null;
    }
  }

  /** The seed city whose center is nearest to the location; null when there is none. */
  static JsonObject nearestCity(Store store, String location) {
    double[] here = location(location);
    JsonObject best = null;
    double bestDist = Double.MAX_VALUE;
    for (JsonElement e : here == null ? new JsonArray() : store.seed.getAsJsonArray("cities")) {
      JsonObject city = e.getAsJsonObject();
      double dist = SearchTasks.distanceKm(city, here);
      if (dist < bestDist) {
        bestDist = dist;
        best = city;
      }
    }
    return best;
  }

  static int compareVersions(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      int d = Integer.compare(part(x, i), part(y, i));
      if (d != 0) {
        return d;
      }
    }
    return 0;
  }

  private static int part(String[] v, int i) {
    try {
      return i < v.length ? Integer.parseInt(v[i]) : 0;
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
