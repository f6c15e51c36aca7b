/*
 * Part of the stub backend (stubs/server): the chat between a buyer and the member who posted a
 * listing. interactive.mqtt.connect gives each device of a member its MQTT login on the broker
 * (Broker); rooms are opened from a listing, hold the messages sent in them (an image is stored
 * and sent as its URL), and each message is published to every client of both members, marked
 * read by its receiver and left in the receiver's personal messages. Ids of members in messages
 * are their MQTT usernames, "u_<member id>_app".
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import stubserver.StubServer.Call;
import stubserver.StubServer.Failure;

final class ChatTasks {
  /** Messages in one page of interactive.msg.list. */
  private static final int PAGE = 20;

  private ChatTasks() {
  }

  static void register(StubServer s) {
    Store store = s.store;
    s.add("interactive.mqtt.connect", c -> {
      long uid = c.member().get("id").getAsLong();
      String device = c.field("deviceId").replaceAll("[^A-Za-z0-9]", "");
      String clientId = "c_" + uid + "_" + (device.isEmpty() ? "x" : device);
      String password = UUID.randomUUID().toString().replace("-", "");
      try {
        s.broker.admit(clientId, user(uid), password);
      } catch (Exception e) {
        throw new Failure("未獲授權連接");
      }
      String host = c.host == null ? "localhost" : c.host.replaceAll(":\\d+$", "");
      return Store.obj("mqttServer", Store.obj("host", "https://" + host, "port", Broker.SSL_PORT),
          "username", user(uid), "checksum", password, "clientId", clientId);
    });
    s.add("interactive.chat.init", c -> {
      JsonObject l = DetailTasks.listing(store, c);
      long me = c.member().get("id").getAsLong();
      long seller = l.get("ownerId").getAsLong();
      if (me == seller) {
        throw new Failure("無法與自己對話");
      }
      synchronized (store) {
        JsonObject room = store.rooms.values().stream().filter(r -> r.get("hid").equals(l.get("hid"))
            && r.get("buyer").getAsLong() == me).findFirst().orElse(null);
        if (room == null) {
          room = Store.obj("id", store.nextId(), "hid", l.get("hid"), "buyer", me, "seller", seller,
              "mute", new JsonObject(), "created", Store.now());
          store.rooms.put(room.get("id").getAsLong(), room);
        }
        return Store.obj("result", roomView(store, room, me));
      }
    });
    s.add("interactive.chat.data", c -> Store.obj("result", roomView(store, room(store, c), me(c))));
    s.add("interactive.chat.list", c -> {
      long me = me(c);
      JsonArray out = new JsonArray();
      synchronized (store) {
        List<JsonObject> mine = new ArrayList<>();
        store.rooms.values().stream().filter(r -> r.get("buyer").getAsLong() == me
            || r.get("seller").getAsLong() == me).forEach(mine::add);
        mine.sort(Comparator.comparing((JsonObject r) -> Store.str(last(store, r), "createTime")).reversed());
        for (JsonObject r : mine) {
          JsonObject v = roomView(store, r, me);
          JsonObject last = last(store, r);
          if (last != null) {
            v.add("lastMessage", last.deepCopy());
          }
          v.addProperty("unreadCount", store.messages.stream().filter(m -> m.get("chatroomId").equals(r.get("id"))
              && Store.str(m, "toId").equals(user(me)) && !m.get("isRead").getAsBoolean()).count());
          out.add(v);
        }
      }
      return Store.obj("result", out);
    });
    s.add("interactive.msg.list", c -> {
      JsonObject room = room(store, c);
      long oldest = c.data.has("oldestMsgId") ? c.data.get("oldestMsgId").getAsLong() : Long.MAX_VALUE;
      List<JsonObject> page = new ArrayList<>();
      synchronized (store) {
        for (JsonObject m : store.messages) {
          if (m.get("chatroomId").equals(room.get("id")) && m.get("msgId").getAsLong() < oldest) {
            page.add(m.deepCopy());
          }
        }
      }
      return Store.obj("result", Store.arr(page.subList(Math.max(0, page.size() - PAGE), page.size())));
    });
    s.add("interactive.msg.send", c -> {
      JsonObject room = room(store, c);
      long me = me(c);
      long other = room.get("buyer").getAsLong() == me ? room.get("seller").getAsLong() : room.get("buyer").getAsLong();
      String content = c.str("content");
      if (content.trim().isEmpty()) {
        throw new Failure("訊息是空的");
      }
      if (content.startsWith("[{")) {
        // images: [{"data": <base64 of the JPEG>, "type": "image"}]
        JsonObject part = JsonParser.parseString(content).getAsJsonArray().get(0).getAsJsonObject();
        byte[] image = Base64.getMimeDecoder().decode(Store.str(part, "data").replaceFirst("^data:[^,]*,", ""));
        content = Store.obj("type", "image", "url", s.saveImage(image, c.host)).toString();
      }
      JsonObject msg;
      synchronized (store) {
        msg = Store.obj("msgId", store.nextId(), "chatroomId", room.get("id"), "createTime", Store.now(),
            "fromId", user(me), "toId", user(other), "content", content, "isRead", false);
        store.messages.add(msg);
        String link = "https://" + c.host + "/chat?cid=" + room.get("id");
        store.notes.getOrDefault(other, new ArrayList<>()).removeIf(n -> Store.str(n, "link").equals(link));
        store.note(other, "interactive_message", String.format("%s：%s", name(store, me),
            content.startsWith("{") ? "[圖片]" : content), link);
      }
      for (long uid : new long[]{me, other}) {
        for (String clientId : s.broker.clientsOf(user(uid))) {
          s.broker.publish(clientId, msg.toString());
        }
      }
      return MemberTasks.result(true);
    });
    s.add("interactive.msg.read", c -> {
      String me = user(me(c));
      synchronized (store) {
        for (JsonObject m : store.messages) {
          if (Store.str(m, "msgId").equals(c.str("msgId")) && Store.str(m, "toId").equals(me)) {
            m.addProperty("isRead", true);
          }
        }
      }
      return MemberTasks.result(true);
    });
    s.add("interactive.chat.mute", c -> {
      JsonObject room = room(store, c);
      synchronized (store) {
        room.getAsJsonObject("mute").addProperty(String.valueOf(me(c)), c.data.get("isMute").getAsBoolean());
      }
      return MemberTasks.result(true);
    });
  }

  static String user(long memberId) {
    return "u_" + memberId + "_app";
  }

  private static long me(Call c) throws Failure {
    return c.member().get("id").getAsLong();
  }

  /** The room the call names, which must be the caller's. */
  private static JsonObject room(Store store, Call c) throws Failure {
    long me = me(c);
    JsonObject room;
    synchronized (store) {
      room = store.rooms.get((long) Double.parseDouble(c.str("chatroomId").isEmpty() ? "0" : c.str("chatroomId")));
    }
    if (room == null || (room.get("buyer").getAsLong() != me && room.get("seller").getAsLong() != me)) {
      throw new Failure("查無此對話");
    }
    return room;
  }

  private static JsonObject last(Store store, JsonObject room) {
    JsonObject last = null;
    for (JsonObject m : store.messages) {
      last = m.get("chatroomId").equals(room.get("id")) ? m : last;
    }
    return last;
  }

  private static String name(Store store, long memberId) {
    JsonObject m = store.members.get(memberId);
    return Store.str(m, "nick").isEmpty() ? Store.str(m, "fullname") : Store.str(m, "nick");
  }

  /** A room as the member sees it: {chatroomId, otherPerson, isMute, item}. */
  private static JsonObject roomView(Store store, JsonObject room, long me) {
    long other = room.get("buyer").getAsLong() == me ? room.get("seller").getAsLong() : room.get("buyer").getAsLong();
    JsonObject l = store.listing(room.get("hid").getAsLong());
    JsonElement mute = room.getAsJsonObject("mute").get(String.valueOf(me));
    JsonObject item = l == null ? null : SearchTasks.item(store, l, null, new Call("", java.util.Map.of(),
        new JsonObject(), null, ""));
    return Store.obj("chatroomId", Store.str(room, "id"),
        "otherPerson", Store.obj("name", name(store, other), "avatar", Store.str(store.members.get(other), "avatar")),
        "isMute", mute != null && mute.getAsBoolean(),
        "item", item == null ? null : Store.obj("hid", Store.str(l, "hid"), "objind", Store.str(l, "objind"),
            "hname", Store.str(l, "hname"), "price", Store.str(item, "price"), "address", Store.str(item, "address"),
            "image", Store.str(item, "cover")));
  }
}
