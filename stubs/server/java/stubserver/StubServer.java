/*
 * Stub backend of the app (stubs/server): a small HTTPS server on this machine that stands in for
 * the site's task API, which can't be had. It speaks the app's wire format
 * (com.zennotia.acmn.net.ApiClient): POST base_url?task=…&deviceId=…&uid=… with the form fields
 * data, deviceId, identity, timestamp, secret, checksum, location and app_version; it checks each
 * request's checksum, runs the task on the data it stores (Store) and answers with the envelope
 * that ApiResult reads, jsonData signed with the sum that the app checks (Checksums). It also
 * takes image uploads (POST /upload, the imgUploadUrl of app.config.data) and serves the stored
 * images (GET /img/<name>), and starts the chat's MQTT broker (Broker) with the same key.
 * Tests start it through com.zennotia.mobile.testing.StubServers; main starts it on its own.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
  public static final int PORT = 18443;

  /** One task: works on the store with what the call sends; its result goes out as jsonData. */
  public interface Task {
    JsonElement run(Call call) throws Failure;
  }

  /** Ends a task with a reply whose status is false and whose message is this one's. */
  public static class Failure extends Exception {
    public Failure(String message) {
      super(message);
    }
  }

  /** One request: its form fields, its data as JSON, and the member it comes from, if any. */
  public static class Call {
    public final String task;
    public final Map<String, String> form;
    public final JsonObject data;
    public final JsonObject member;
    public final String host;

    Call(String task, Map<String, String> form, JsonObject data, JsonObject member, String host) {
      this.task = task;
      this.form = form;
      this.data = data;
      this.member = member;
      this.host = host;
    }

    public String str(String key) {
      return Store.str(data, key);
    }

    public String field(String key) {
      return form.getOrDefault(key, "");
    }

    /** Who saved data belongs to: the member, or the device while logged out. */
    public String owner() {
      return member != null ? "m" + member.get("id").getAsString() : "d" + field("deviceId");
    }

    public JsonObject member() throws Failure {
      if (member == null) {
        throw new Failure("請先登入");
      }
      return member;
    }
  }

  private static StubServer running;

  public final Store store;
  public final Broker broker = new Broker();
  private final Map<String, Task> tasks = new HashMap<>();
  private HttpsServer server;

  public StubServer(Store store) {
    this.store = store;
    MemberTasks.register(this);
    ConfigTasks.register(this);
    SearchTasks.register(this);
    DetailTasks.register(this);
    FavoriteTasks.register(this);
    ChatTasks.register(this);
    PublishTasks.register(this);
    MarketTasks.register(this);
  }

  public void add(String name, Task task) {
    tasks.put(name, task);
  }

  /**
   * Starts one server per JVM on PORT with the seed, key store and password that the system
   * properties stubserver.seed, stubserver.keystore and stubserver.password name, and returns it;
   * later calls return the same one.
   */
  public static synchronized StubServer startOnce() throws Exception {
    if (running == null) {
      StubServer s = new StubServer(new Store(Paths.get(
          System.getProperty("stubserver.seed", "stubs/server/seed.json"))));
      s.start(PORT, System.getProperty("stubserver.keystore", "target/stub-key/stub-server.p12"),
          System.getProperty("stubserver.password", "stubserver").toCharArray());
      running = s;
    }
    return running;
  }

  /** Gives the running server, if any, the seed's data again (each test starts from it). */
  public static synchronized void resetIfRunning() throws IOException {
    if (running != null) {
      running.store.reset();
    }
  }

  public void start(int port, String keyStore, char[] password) throws Exception {
    KeyStore ks = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(keyStore)) {
      ks.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(ks, password);
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);
    server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/api", this::handle);
    server.createContext("/upload", this::upload);
    server.createContext("/img/", this::image);
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      Thread t = new Thread(r, "stubserver");
      t.setDaemon(true);
      return t;
    }));
    server.start();
    broker.start(kmf);
  }

  public static void main(String[] args) throws Exception {
    startOnce();
    System.out.println("stub server: https://localhost:" + PORT + "/api");
  }

  private void handle(HttpExchange ex) throws IOException {
    try (InputStream in = ex.getRequestBody()) {
      Map<String, String> form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
      parseForm(ex.getRequestURI().getRawQuery()).forEach(form::putIfAbsent);
      byte[] out = new Gson().toJson(answer(form, ex.getRequestHeaders().getFirst("Host")))
          .getBytes(StandardCharsets.UTF_8);
      ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
      ex.sendResponseHeaders(200, out.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(out);
      }
    } catch (RuntimeException e) {
      e.printStackTrace();
      ex.sendResponseHeaders(500, -1);
    } finally {
      ex.close();
    }
  }

  /**
   * Stores the image of a multipart upload (PostImageUploadMgr: one part, the JPEG's bytes) and
   * answers {status, imageUrl} or {status:false, errMsg}.
   */
  private void upload(HttpExchange ex) throws IOException {
    JsonObject out;
    try (InputStream in = ex.getRequestBody()) {
      byte[] body = in.readAllBytes();
      String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
      int b = type.indexOf("boundary=");
      byte[] image = b < 0 ? null : part(body, type.substring(b + 9));
      out = image == null || image.length == 0
          ? Store.obj("status", false, "errMsg", "沒有圖片")
          : Store.obj("status", true, "imageUrl", saveImage(image, ex.getRequestHeaders().getFirst("Host")));
    }
    byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(200, bytes.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(bytes);
    }
  }

  /** The content of the first part of a multipart body: after its blank line, up to the boundary. */
  private static byte[] part(byte[] body, String boundary) {
    String text = new String(body, StandardCharsets.ISO_8859_1);
    int first = text.indexOf("--" + boundary);
    int crlf = text.indexOf("\r\n\r\n", first);
    int lf = text.indexOf("\n\n", first);
    int from = lf >= 0 && (crlf < 0 || lf < crlf) ? lf + 2 : crlf + 4;
    int end = text.indexOf("--" + boundary, from);
    if (first < 0 || from < 4 || end < 0) {
      return null;
    }
    end -= text.startsWith("\r\n", end - 2) ? 2 : text.charAt(end - 1) == '\n' ? 1 : 0;
    return Arrays.copyOfRange(body, from, Math.max(from, end));
  }

  /** Keeps an image and returns the URL that serves it. */
  public String saveImage(byte[] image, String host) {
    String name;
    synchronized (store) {
      name = "i" + store.nextId() + ".jpg";
      store.images.put(name, image);
    }
    return "https://" + host + "/img/" + name;
  }

  private void image(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    byte[] image;
    synchronized (store) {
      image = store.images.get(path.substring(path.lastIndexOf('/') + 1));
    }
    if (image == null) {
      ex.sendResponseHeaders(404, -1);
    } else {
      ex.getResponseHeaders().set("Content-Type", "image/jpeg");
      ex.sendResponseHeaders(200, image.length);
      try (OutputStream os = ex.getResponseBody()) {
        os.write(image);
      }
    }
    ex.close();
  }

  /** Checks the request, runs its task and builds the reply envelope. */
  JsonObject answer(Map<String, String> form, String host) {
    String task = form.getOrDefault("task", "");
    String data = form.getOrDefault("data", "{}");
    String deviceId = form.getOrDefault("deviceId", "");
    String identity = form.getOrDefault("identity", "");
    String secret = form.getOrDefault("secret", "");
    long timestamp;
    try {
      timestamp = Long.parseLong(form.getOrDefault("timestamp", ""));
    } catch (NumberFormatException e) {
      return failure("bad timestamp");
    }
    if (!Checksums.gen(2, data, deviceId, identity, secret, timestamp).equals(form.get("checksum"))) {
      return failure("checksum incorrect");
    }
    Task t = tasks.get(task);
    if (t == null) {
      return failure("unknown task: " + task);
    }
    // Replies are signed with the secret that the server holds for the identity, so only a
    // client that holds the same one accepts them.
    JsonObject known = store.member(identity);
    String signSecret = known == null ? "" : Store.str(known, "encPass");
    JsonObject member = known != null && signSecret.equals(secret) ? known : null;
    try {
      JsonElement parsed = JsonParser.parseString(data);
      Call call = new Call(task, form, parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject(),
          member, host);
      String jsonData = t.run(call).toString();
      long ts = System.currentTimeMillis();
      JsonObject reply = envelope(true, "");
      reply.addProperty("jsonData", jsonData);
      reply.addProperty("encodeTimestamp", ts);
      reply.addProperty("checksum", Checksums.gen(2, jsonData, deviceId, identity, signSecret, ts));
      // The server asks a member marked askRating in the seed for a rating on each reply to the
      // home page's ads (asked at each showing of the home tab; on every reply a start's calls
      // would each ask), until the app answers app.rating (ConfigTasks).
      if (member != null && member.has("askRating") && task.equals("ad.index")) {
        reply.addProperty("rating", 1);
      }
      return reply;
    } catch (Failure f) {
      return failure(f.getMessage());
    } catch (RuntimeException e) {
      return failure("bad request: " + e.getMessage());
    }
  }

  private static JsonObject failure(String message) {
    return envelope(false, message);
  }

  private static JsonObject envelope(boolean status, String message) {
    JsonObject o = new JsonObject();
    o.addProperty("status", status);
    o.addProperty("statusCode", 0);
    o.addProperty("message", message);
    return o;
  }

  private static Map<String, String> parseForm(String s) {
    Map<String, String> m = new HashMap<>();
    if (s == null || s.isEmpty()) {
      return m;
    }
    for (String pair : s.split("&")) {
      int eq = pair.indexOf('=');
      String k = eq < 0 ? pair : pair.substring(0, eq);
      String v = eq < 0 ? "" : pair.substring(eq + 1);
      m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
    }
    return m;
  }
}
