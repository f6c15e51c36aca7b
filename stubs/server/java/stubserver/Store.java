/*
 * Part of the stub backend (stubs/server): everything the server knows, loaded from the seed file
 * (stubs/server/seed.json) at start and kept in memory for the run: members, cities, search
 * options, listings, and what the app's calls add (SMS codes, device tokens, fault reports …).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {
  public final JsonObject seed;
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
  private long nextMemberId = 5001;
  private long nextId = 1;

  public Store(Path seedFile) throws IOException {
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
      listings.add(e.getAsJsonObject());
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
        "zipcode", "area", "city", "branch", "branchAddr", "companyName", "franchiseName", "lineUrl"};
    for (String k : texts) {
      if (!m.has(k)) {
        m.addProperty(k, k.equals("account") ? str(m, "email") : "");
      }
    }
    String[] flags = {"hidePhone", "isLack", "isPrtdphone", "hasAgtVer", "hasEmaVer", "hasSmsVer",
        "hasSalVer", "isMainMember"};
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

  public synchronized void removeMember(long id) {
    members.remove(id);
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

  public static String str(JsonObject o, String key) {
    JsonElement e = o == null ? null : o.get(key);
    return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
  }
}
