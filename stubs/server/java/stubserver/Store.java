/*
 * Part of the stub backend (stubs/server): everything the server knows, loaded from the seed file
 * (stubs/server/seed.json) at start and kept in memory for the run: members, cities, search
 * options, listings, and what the app's calls add (SMS codes, device tokens, fault reports,
 * favorites, what was done with each listing, chat rooms and messages, uploaded images …).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
  public JsonObject seed;
  private final Path seedFile;
  public final Map<Long, JsonObject> members = new LinkedHashMap<>();
  public final List<JsonObject> listings = new ArrayList<>();
  /** Last SMS code sent to each phone number. */
  public final Map<String, String> smsCodes = new HashMap<>();
  /** How many codes each phone number may still ask for. */
  public final Map<String, Integer> smsAllowance = new HashMap<>();
  /** Messaging token of each device. */
  public final Map<String, String> deviceTokens = new HashMap<>();
  /** Social account ("type:uid") to member id. */
  public final Map<String, Long> socialLinks = new HashMap<>();
  public final Map<String, Long> appLinkTokens = new HashMap<>();
  public final List<JsonElement> faults = new ArrayList<>();
  /** Saved searches of each member ("m<id>") or, logged out, device ("d<deviceId>"), oldest first. */
  public final Map<String, List<JsonObject>> searches = new HashMap<>();
  public final Map<String, String> cityNames = new HashMap<>();
  public final Map<String, String> areaNames = new HashMap<>();
  /** Favorite listings of each owner (as searches): hid → {tags, time}, in the order added. */
  public final Map<String, Map<Long, JsonObject>> favorites = new HashMap<>();
  /** Favorite communities of each owner: community id → time added. */
  public final Map<String, Map<Integer, String>> communityFavorites = new HashMap<>();
  /** Community names; a community's id is its index here plus one. */
  public final List<String> communities = new ArrayList<>();
  /** What was done with the listings: {type, hid, owner, time, …}, oldest first. */
  public final List<JsonObject> events = new ArrayList<>();
  /** Personal messages of each member id ({message, createTime, link, type}), oldest first. */
  public final Map<Long, List<JsonObject>> notes = new HashMap<>();
  /** Notification switches of each owner. */
  public final Map<String, JsonObject> notifySettings = new HashMap<>();
  public final Map<Long, JsonObject> rooms = new LinkedHashMap<>();
  public final List<JsonObject> messages = new ArrayList<>();
  /** Uploaded images by name. */
  public final Map<String, byte[]> images = new HashMap<>();
  public final List<JsonElement> feedback = new ArrayList<>();
  private long nextMemberId = 5001;
  private long nextId = 1;

  public Store(Path seedFile) throws IOException {
    this.seedFile = seedFile;
    load();
  }

  /** Forgets what the app's calls added and holds the seed again, as at start. */
  public synchronized void reset() throws IOException {
    for (Object field : new Object[]{members, listings, smsCodes, smsAllowance, deviceTokens,
        socialLinks, appLinkTokens, faults, searches, cityNames, areaNames, favorites,
        communityFavorites, communities, events, notes, notifySettings, rooms, messages, images,
        feedback}) {
      if (field instanceof Map) {
        ((Map<?, ?>) field).clear();
      } else {
        ((List<?>) field).clear();
      }
    }
    load();
  }

  private void load() throws IOException {
    try (Reader r = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
      seed = JsonParser.parseReader(r).getAsJsonObject();
    }
    for (JsonElement e : seed.getAsJsonArray("members")) {
      addMember(e.getAsJsonObject());
    }
    for (JsonElement e : seed.getAsJsonArray("cities")) {
      JsonObject city = e.getAsJsonObject();
      cityNames.put(str(city, "cityId"), str(city, "name"));
      for (JsonElement z : city.getAsJsonArray("zipcodes")) {
        areaNames.put(str(z.getAsJsonObject(), "zipcode"), str(z.getAsJsonObject(), "name"));
      }
    }
    for (JsonElement e : seed.getAsJsonArray("listings")) {
      addListing(e.getAsJsonObject());
    }
    for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("appLinkTokens").entrySet()) {
      appLinkTokens.put(e.getKey(), e.getValue().getAsLong());
    }
  }

  /** Stores a member, giving it an id when it has none, and fills the fields the app needs. */
  public synchronized JsonObject addMember(JsonObject m) {
    if (!m.has("id")) {
      m.addProperty("id", nextMemberId++);
    }
    String[] texts = {"email", "account", "encPass", "nick", "fullname", "tel1", "tel2", "addr",
        "area", "city", "branch", "branchAddr", "companyName", "franchiseName", "lineUrl"};
    for (String k : texts) {
      if (!m.has(k)) {
        m.addProperty(k, k.equals("account") ? str(m, "email") : "");
      }
    }
    String[] flags = {"hidePhone", "isLack", "isPrtdphone", "hasAgtVer", "hasEmaVer", "hasSmsVer",
        "hasSalVer", "isMainMember", "franchiseType"};
    for (String k : flags) {
      if (!m.has(k)) {
        m.addProperty(k, 0);
      }
    }
    if (!m.has("status")) {
      m.addProperty("status", "Y");
    }
    if (!m.has("ident")) {
      m.addProperty("ident", "1");
    }
    members.put(m.get("id").getAsLong(), m);
    return m;
  }

  /** Stores a listing, giving it an id and times when it has none; its community gets an id. */
  public synchronized JsonObject addListing(JsonObject l) {
    if (!l.has("hid")) {
      l.addProperty("hid", listings.stream().mapToLong(x -> x.get("hid").getAsLong()).max().orElse(2000) + 1);
    }
    for (String k : new String[]{"postTime", "sortTime", "modTime"}) {
      if (!l.has(k)) {
        l.addProperty(k, l.has("postTime") ? str(l, "postTime") : now());
      }
    }
    if (!l.has("usecode")) {
      l.addProperty("usecode", 1); // homes
    }
    communityId(str(l, "community"));
    listings.add(l);
    return l;
  }

  public synchronized JsonObject listing(long hid) {
    for (JsonObject l : listings) {
      if (l.get("hid").getAsLong() == hid) {
        return l;
      }
    }
    return null;
  }

  /** The id of a community name, given on first sight; 0 for none. */
  public synchronized int communityId(String name) {
    if (name.isEmpty()) {
      return 0;
    }
    if (!communities.contains(name)) {
      communities.add(name);
    }
    return communities.indexOf(name) + 1;
  }

  /** Records what was done with a listing, by whom, and when. */
  public synchronized JsonObject event(String type, long hid, StubServer.Call c) {
    JsonObject e = obj("type", type, "hid", hid, "owner", c.owner(), "time", now());
    events.add(e);
    return e;
  }

  /** Leaves a personal message (active.msg.list) for a member. */
  public synchronized void note(long memberId, String type, String message, String link) {
    notes.computeIfAbsent(memberId, k -> new ArrayList<>())
        .add(obj("message", message, "createTime", now(), "link", link, "type", type));
  }

  /** A new id for a stored record (saved searches, messages …). */
  public synchronized long nextId() {
    return nextId++;
  }

  public synchronized JsonObject member(String id) {
    try {
      return members.get(Long.parseLong(id));
    } catch (NumberFormatException e) {
      return null;
    }
  }

  public synchronized JsonObject memberByEmail(String email) {
    for (JsonObject m : members.values()) {
      if (str(m, "email").equalsIgnoreCase(email) || str(m, "account").equalsIgnoreCase(email)) {
        return m;
      }
    }
    return null;
  }

  public synchronized List<JsonObject> membersByTel(String tel) {
    List<JsonObject> found = new ArrayList<>();
    for (JsonObject m : members.values()) {
      if (!tel.isEmpty() && (tel.equals(str(m, "tel1")) || tel.equals(str(m, "tel2")))) {
        found.add(m);
      }
    }
    return found;
  }

  /** Drops a member with what it saved: favorites, searches, personal messages and listings. */
  public synchronized void removeMember(long id) {
    members.remove(id);
    for (Map<String, ?> m : List.of(favorites, communityFavorites, searches, notifySettings)) {
      m.remove("m" + id);
    }
    notes.remove(id);
    listings.removeIf(l -> l.get("ownerId").getAsLong() == id);
    socialLinks.values().removeIf(v -> v == id);
    appLinkTokens.values().removeIf(v -> v == id);
  }

  /** The member as the app receives it: its stored fields and its listing counts. */
  public synchronized JsonObject memberView(JsonObject m) {
    JsonObject v = m.deepCopy();
    long id = m.get("id").getAsLong();
    int sell = 0;
    int rent = 0;
    for (JsonObject l : listings) {
      if (l.get("ownerId").getAsLong() == id) {
        if ("S".equals(str(l, "objind"))) {
          sell++;
        } else {
          rent++;
        }
      }
    }
    v.addProperty("sitnum", sell);
    v.addProperty("ritnum", rent);
    v.add("dup", new JsonArray());
    return v;
  }

  /** Now in Taipei as "yyyy-MM-dd HH:mm:ss", the app's time format. */
  public static String now() {
    return LocalDateTime.now(ZoneId.of("Asia/Taipei")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
  }

  /** A time in the app's format as seconds, to compare. */
  public static long seconds(String time) {
    return LocalDateTime.parse(time.replace(' ', 'T')).toEpochSecond(java.time.ZoneOffset.UTC);
  }

  /** An object of key, value pairs; a null value leaves its key out. */
  public static JsonObject obj(Object... kv) {
    JsonObject o = new JsonObject();
    for (int i = 0; i < kv.length; i += 2) {
      Object v = kv[i + 1];
      if (v != null) {
        o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number
            ? new JsonPrimitive((Number) v) : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
            : new JsonPrimitive(v.toString()));
      }
    }
    return o;
  }

  /** Strings as a JSON array. */
  public static JsonArray arr(Iterable<?> values) {
    JsonArray a = new JsonArray();
    values.forEach(v -> a.add(v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(v.toString())));
    return a;
  }

  public static String str(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }

  /** A number as counted, with no trailing zeros (a posted form sends 31 as 31.0); "" when there is none. */
  public static String count(JsonObject o, String key) {
    String s = str(o, key);
    return s.isEmpty() ? s : new BigDecimal(s).stripTrailingZeros().toPlainString();
  }
}
