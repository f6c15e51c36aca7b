/*
 * Part of the stub backend (stubs/server): the member tasks. Login by account and md5 password,
 * by phone number and SMS code (an unknown number signs up), by social account and by app-link
 * token; SMS codes; logout; account deletion (with what the member saved); the profile page and
 * its avatar; personal messages; the site's notices; feedback.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

final class MemberTasks {
  private static final String WRONG_LOGIN = "帳號或密碼錯誤";
  private static final String WRONG_CODE = "驗證碼錯誤";
  private static final SecureRandom RANDOM = new SecureRandom();

  private MemberTasks() {
  }

  static void register(StubServer s) {
    Store store = s.store;
    s.add("app.member.login", c -> c.data.has("tel") ? smsLogin(store, c) : passwordLogin(store, c));
    s.add("app.member.getdata", c -> passwordLogin(store, c));
    s.add("app.member.login.sendsms", c -> {
      JsonObject r = sendCode(store, c.str("tel"));
      JsonObject out = new JsonObject();
      out.addProperty("result", r.get("lifetime").getAsInt() > 0);
      out.add("message", r.get("message"));
      return out;
    });
    s.add("app.member.verify.send", c -> sendCode(store, c.str("tel")));
    s.add("app.member.verify.login", c -> smsLogin(store, c));
    s.add("member.social.auth", c -> socialAuth(store, c));
    s.add("app.member.applink.token", c -> {
      Long id = store.appLinkTokens.get(c.str("token"));
      JsonObject m = id == null ? null : store.members.get(id);
      return m == null ? loginResult(store, null, "連結已失效") : loginResult(store, m, "");
    });
    s.add("app.member.applink.installcode", c -> {
      // a code the site gave a link that was followed before the app was installed; used once
      JsonObject code;
      synchronized (store) {
        code = (JsonObject) store.seed.getAsJsonObject("installCodes").remove(c.str("installCode"));
      }
      JsonObject m = code == null ? null : store.members.get(code.get("member").getAsLong());
      JsonObject out = m == null ? loginResult(store, null, "連結已失效") : loginResult(store, m, "");
      if (m != null) {
        out.add("referLink", code.get("referLink"));
        out.add("params", code.has("params") ? code.get("params") : new JsonObject());
      }
      return out;
    });
    s.add("app.member.logout", c -> result(true));
    s.add("app.member.delete", c -> {
      store.removeMember(c.member().get("id").getAsLong());
      if (c.data.has("choices")) {
        synchronized (store) {
          store.feedback.add(c.data); // the answers to the deletion questionnaire
        }
      }
      return result(true);
    });
    s.add("app.member.myprofile", c -> {
      JsonObject m = c.member();
      JsonObject plan = PublishTasks.plan(store, m);
      JsonObject v = store.memberView(m);
      List<String> lines = new ArrayList<>();
      lines.add(String.format("出售物件 %s 筆，出租物件 %s 筆", Store.str(v, "sitnum"), Store.str(v, "ritnum")));
      if (plan.get("total").getAsInt() > 0) {
        lines.add(String.format("%s：已刊登 %d 筆，尚可刊登 %d 筆", Store.str(plan, "name"),
            plan.get("total").getAsInt() - plan.get("quota").getAsInt(), plan.get("quota").getAsInt()));
      }
      return Store.obj("myprofile", Store.obj("userPoint", Store.str(m, "points").isEmpty() ? "0" : Store.str(m, "points"),
          "image", Store.str(m, "avatar")), "amountInfoDesc", Store.arr(lines));
    });
    s.add("app.member.avatar.upload", c -> {
      JsonObject m = c.member();
      if ("1".equals(c.str("removeAvatar"))) {
        m.remove("avatar");
        return result(true);
      }
      String data = c.str("avatar").replaceFirst("^data:[^,]*,", "");
      if (data.isEmpty()) {
        return result(false);
      }
      m.addProperty("avatar", s.saveImage(Base64.getMimeDecoder().decode(data), c.host));
      return result(true);
    });
    s.add("active.msg.list", c -> {
      List<JsonObject> notes;
      synchronized (store) {
        notes = new ArrayList<>(store.notes.getOrDefault(c.member().get("id").getAsLong(), List.of()));
      }
      Collections.reverse(notes);
      int from = Math.max(0, DetailTasks.parse(c.str("page"))) * 20;
      return Store.arr(notes.subList(Math.min(from, notes.size()), Math.min(from + 20, notes.size())));
    });
    s.add("official.notice.list", c -> {
      JsonArray out = new JsonArray();
      for (JsonElement e : store.seed.getAsJsonArray("notices")) {
        JsonObject n = e.getAsJsonObject();
        long ts = LocalDate.parse(Store.str(n, "date")).atStartOfDay(ZoneId.of("Asia/Taipei")).toEpochSecond();
        out.add(Store.obj("msg", Store.str(n, "msg"), "ts", ts, "href", Store.str(n, "href")));
      }
      return out;
    });
    s.add("app.feedback.send", c -> {
      if (c.str("content").trim().isEmpty() && c.str("category").isEmpty()) {
        return result(false);
      }
      synchronized (store) {
        store.feedback.add(c.data);
      }
      return result(true);
    });
  }

  /**
   * Logs in by e-mail (or account) and md5 password. A phone number logs in the one account of
   * the phone with that password; several such accounts answer under member.dup, to pick one by
   * its e-mail.
   */
  static JsonObject passwordLogin(Store store, Call c) {
    JsonObject m = store.memberByEmail(c.str("email"));
    if (m == null) {
      List<JsonObject> found = store.membersByTel(c.str("email"));
      found.removeIf(t -> !Store.str(t, "encPass").equalsIgnoreCase(c.str("encPass")));
      if (found.size() > 1) {
        return withDup(store, found);
      }
      m = found.isEmpty() ? null : found.get(0); // the one account of the phone with that password
    }
    if (m == null || !Store.str(m, "encPass").equalsIgnoreCase(c.str("encPass"))) {
      return loginResult(store, null, WRONG_LOGIN);
    }
    return loginResult(store, m, "");
  }

  /** An agent: ident 4, or 3 (an agent whose listings are fed through the API). */
  static boolean agent(JsonObject m) {
    return List.of("3", "4").contains(Store.str(m, "ident"));
  }

  /**
   * Logs in with the last code sent to the number. A number that no account has signs up. The
   * code proves the phone, so of the accounts that share the number (an agent's, ident "4" or "3", when
   * the login asks for "agent") the one whose phone is verified logs in, with no chooser: the
   * chooser is for a phone and password, which a picked e-mail logs in with again.
   */
  static JsonObject smsLogin(Store store, Call c) {
    String tel = c.str("tel");
    String code = store.smsCodes.get(tel);
    if (code == null || !code.equals(c.str("code"))) {
      return loginResult(store, null, WRONG_CODE);
    }
    store.smsCodes.remove(tel);
    List<JsonObject> found = store.membersByTel(tel);
    found.removeIf(m -> c.data.has("ident") && !agent(m));
    found.sort(Comparator.comparing(m -> !"1".equals(Store.str(m, "hasSmsVer"))));
    if (found.isEmpty()) {
      JsonObject m = new JsonObject();
      m.addProperty("tel1", tel);
      m.addProperty("nick", tel);
      m.addProperty("hasSmsVer", 1);
      m.addProperty("encPass", UUID.randomUUID().toString().replace("-", ""));
      found.add(store.addMember(m));
    }
    return loginResult(store, found.get(0), "");
  }

  /** The first account's login, with all of them under member.dup when there are several. */
  static JsonObject withDup(Store store, List<JsonObject> found) {
    JsonObject out = loginResult(store, found.get(0), "");
    if (found.size() > 1) {
      JsonArray dup = new JsonArray();
      for (JsonObject m : found) {
        JsonObject d = store.memberView(m);
        d.remove("encPass");
        dup.add(d);
      }
      out.getAsJsonObject("member").add("dup", dup);
    }
    return out;
  }

  /** Sends a six-digit code to the number (the server's log stands in for the SMS), five a run. */
  static JsonObject sendCode(Store store, String tel) throws Failure {
    if (!tel.matches("09\\d{8}")) {
      throw new Failure("手機號碼格式錯誤");
    }
    JsonObject out = new JsonObject();
    int left = store.smsAllowance.getOrDefault(tel, 5);
    if (left == 0) {
      out.addProperty("message", "今日發送次數已達上限");
      out.addProperty("lifetime", 0);
      out.addProperty("allowTimes", 0);
      return out;
    }
    store.smsAllowance.put(tel, left - 1);
    String code = String.format("%06d", RANDOM.nextInt(1000000));
    store.smsCodes.put(tel, code);
    System.out.println("stub server: SMS to " + tel + ": " + code);
    out.addProperty("message", "驗證碼已發送，剩餘次數" + (left - 1));
    out.addProperty("lifetime", 60);
    out.addProperty("allowTimes", left - 1);
    return out;
  }

  /** Finds the member linked to the social account, or the one with its e-mail, or signs up. */
  static JsonObject socialAuth(Store store, Call c) throws Failure {
    JsonObject d = c.data.has("data") ? c.data.getAsJsonObject("data") : new JsonObject();
    String uid = Store.str(d, "social_uid");
    if (uid.isEmpty()) {
      throw new Failure("social_uid is empty");
    }
    String key = c.str("type") + ":" + uid;
    Long id = store.socialLinks.get(key);
    JsonObject m = id == null ? null : store.members.get(id);
    String email = Store.str(d, "email");
    if (m == null && !email.isEmpty()) {
      m = store.memberByEmail(email);
    }
    if (m == null) {
      m = new JsonObject();
      m.addProperty("email", email);
      m.addProperty("nick", Store.str(d, "name"));
      m.addProperty("fullname", Store.str(d, "family_name") + Store.str(d, "given_name"));
      m.addProperty("encPass", UUID.randomUUID().toString().replace("-", ""));
      m = store.addMember(m);
    }
    store.socialLinks.put(key, m.get("id").getAsLong());
    return loginResult(store, m, "");
  }

  /** The reply of the login family: result, errMsg and member. */
  static JsonObject loginResult(Store store, JsonObject member, String errMsg) {
    JsonObject out = new JsonObject();
    out.addProperty("result", member != null);
    out.addProperty("errMsg", errMsg);
    if (member != null) {
      out.add("member", store.memberView(member));
    }
    return out;
  }

  static JsonElement result(boolean ok) {
    JsonObject out = new JsonObject();
    out.add("result", new JsonPrimitive(ok));
    return out;
  }
}
