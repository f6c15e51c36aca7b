/*
 * Sends signed POST requests to a configured API endpoint and turns the replies into ApiResult
 * objects. create builds a client from the static ClientConfigProvider and wraps it in a dynamic
 * proxy whose ResponseInterceptor calls execute, then broadcasts rating and error intents from the
 * result. execute posts a URL-encoded body from buildQuery, which carries a checksum from the
 * native Checksum class. It then parses the reply with Gson and recomputes the checksum on replies
 * that claim success. Location, app version and user agent are process-wide statics shared by
 * every instance.
 */
package com.zennotia.acmn.net;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;

import com.google.gson.Gson;

import app.util.UniqueIdHelper;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;

public class ApiClient implements ApiCall {
  public static final Logger log = LoggerFactory.getLogger(ApiClient.class);

  /**
   * Credential pair from the config provider; identity is sent as uid in the URL and as identity
   * in the body, and both parts feed the checksum.
   */
  public static class Identity {
    public String identity;
    public String secret;

    public Identity(String identity, String secret) {
      this.identity = identity;
      this.secret = secret;
    }
  }

  /**
   * Invocation handler behind the proxy from create: each call on the proxy runs on the wrapped
   * client, and its result is then broadcast.
   */
  public static class ResponseInterceptor implements InvocationHandler {
    public ApiClient client;

    public ResponseInterceptor(ApiClient client) {
      this.client = client;
    }

    public void handleResult(Object result) {
      ApiResult ret = (ApiResult) result;

      try {
        // Rating is broadcast before the error check, and a failure in either is only logged, so
        // the caller still gets the result.
        ApiClient.broadcastRating(this.client.context, ret);
        ApiClient.broadcastError(this.client.context, ret);
      } catch (Exception err) {
        ApiClient.log.error(err.getMessage());
      }
    }

    @Override
    public Object invoke(Object proxy, Method m, Object[] args) throws IllegalAccessException, InvocationTargetException {
      // If the target method throws, this rethrows as InvocationTargetException and no broadcast
      // happens.
      Object ret = m.invoke(this.client, args);
      this.handleResult(ret);
      return ret;
    }
  }


  /**
   * Source of identity and base URL, read once by each ApiClient constructor; when it is unset,
   * clients have no URL and empty credentials.
   */
  public interface ClientConfigProvider {
    Identity id();
    String getBaseUrl();
  }

  public static ClientConfigProvider configProvider;
  public Identity identity;
  public String url;
  /**
   * Read timeout in milliseconds for the response; the connect timeout is fixed separately in
   * execute.
   */
  public int timeout;
  public static String appVersion;
  public Context context;
  public static String userAgent;

  /**
   * Returns true only when moving from no stored location to a known one. With location "" and a
   * fix at longitude 13.4, latitude 52.5, location becomes "13.400000,52.500000" and the result is
   * true; a second call returns false. A null fix clears the location and returns false.
   */
  public static boolean updateLocation(Location new_location) {
    boolean ret = StringUtils.isEmpty(location);

    if (new_location == null) {
      location = "";
      return false;
    }

    location =
      String.format("%f,%f", new_location.getLongitude(), new_location.getLatitude());

    return ret;
  }

  /**
   * Volatile so a value written by updateLocation is seen by whichever thread later builds a
   * query. It starts empty, so buildQuery sends an empty location until a fix arrives.
   */
  public static volatile String location = "";

  public ApiClient(Context ctx) {
    // The default is 15000 ms, and it is kept when create is passed a null timeout.
    this.timeout = 15000;

    if (configProvider == null) {
      this.identity = null;
      this.url = null;
    } else {
      // identity
      this.identity = configProvider.id();

      // api url
      this.url = configProvider.getBaseUrl();
    }

    this.context = ctx;
  }

  public static ApiClient getInstance(Context ctx) {
    return new ApiClient(ctx);
  }

  /**
   * Runs one task on the calling thread, the same way RequestTask does on its pool thread.
   */
  public ApiResult request(String task, Object params) {
    // A null params object still sends a valid JSON body, "{}".
    String body = params == null ? "{}" : new Gson().toJson(params);
    return create(this.context, this.timeout).execute(task, body);
  }

  public static void setConfigProvider(ClientConfigProvider val) {

    configProvider = val;
  }

  /**
   * Each call returns a new client, wrapped so that every execute result passes through
   * ResponseInterceptor's broadcasts before reaching the caller.
   */
  public static ApiCall create(Context context, Integer timeout) {

    ApiClient ref = new ApiClient(context);

    if (!Objects.isNull(timeout)) {
      ref.setTimeout(timeout);
    }

    ResponseInterceptor handler = new ResponseInterceptor(ref);

    // The proxy implements only ApiCall, so callers cannot reach the other ApiClient methods
    // through it.
    return (ApiCall) Proxy.newProxyInstance(
      ApiCall.class.getClassLoader(),
      new Class[]{
        ApiCall.class
      }, handler
    );
  }


  public static void broadcastError(Context context, ApiResult result) {
    Integer sc = result.getHttpStatusCode();
    // Only an HTTP 200 suppresses the broadcast. A result with no status code, as when the
    // connection failed before any response, is still reported.
    if (!Objects.isNull(sc) && sc == 200) {
      return;
    }

    // The reason phrase set by onConnectionFailed takes precedence over the message set by
    // onConnectionError.
    String err_msg = Objects.isNull(result.getHttpReasonPhrase()) ? result.getMessage() : result.getHttpReasonPhrase();

    // LinkedHashMap keeps the JSON keys in the order task, sc, errMsg; a 500 reply to task "login"
    // gives {"task":"login","sc":500,"errMsg":"Internal Server Error"}.
    Map<String, Object> req = new LinkedHashMap<>();
    req.put(
      "task",
      result.getTask()
    );

    if (!Objects.isNull(sc)) {
      req.put("sc", sc);
    }
    if (!Objects.isNull(err_msg)) {
      req.put("errMsg", err_msg);
    }

    Intent intent = new Intent("com.zennotia.acmn.net.brdcst.connerr");
    intent.putExtra("data", new Gson().toJson(req));

    context.sendBroadcast(intent);

  }

  public static void broadcastRating(Context context, ApiResult result) {
    // The null check comes first because unboxing a null rating in the comparison would throw.
    if (!Objects.isNull(result.getRating())
      && result.getRating() == 1) {
      context.sendBroadcast(new Intent("com.zennotia.acmn.net.brdcst.rating"));
    }
  }

  @Override
  public ApiResult execute(String... params) {
    String task = params[0];
    long nowTime = new Date().getTime();

    ApiResult ret = new ApiResult();
    // Declared outside the try so a status code already received is still recorded on the result
    // when a later step throws.
    Integer sc = null;

    try {

      String body = buildQuery(
        nowTime,
        params
      );

      String uid = getIdentity();

      // The separator is "?" unless the base URL already has a query: base ".../api?v=1" with task
      // "login" and an empty uid gives ".../api?v=1&task=login&deviceId=<id>&uid=0". A null url
      // throws here and ends in the catch branch.
      String realUrl =
        String.format("%s%stask=%s&deviceId=%s&uid=%s",
          url,
          url.indexOf("?") == -1 ? "?" : "&",
          task,
          getDeviceId(),
          (Objects.isNull(uid) || uid.isEmpty()) ? "0" : uid
        );

      // log, with the secret masked
      String loggedParams = URLDecoder.decode(body, "utf-8");
      // The body is decoded first because the secret appears URL-encoded in it, and decoding lets
      // the plain text be matched and replaced with "***". An empty secret is skipped because
      // replacing "" would insert the mask between every character.
      String secret = getSecret();
      if (secret != null && !secret.isEmpty()) {
        loggedParams = loggedParams.replace(secret, "***");
      }
      log.debug(String.format(
        "req - url: %s, task: %s, params: %s",
        realUrl, task, loggedParams
      ));

      byte[] bp = body.getBytes(Charset.forName("utf-8"));

      URL u = new URL(realUrl);

      // setup connection
      HttpsURLConnection conn = (HttpsURLConnection) u.openConnection();
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      // Content-Length must count bytes, not characters, so it is taken from the UTF-8 array.
      conn.setRequestProperty("Content-Length", String.valueOf(bp.length));
      conn.setUseCaches(false);
      conn.setInstanceFollowRedirects(true);
      // Connect timeout is fixed at 3000 ms; only the read timeout follows the configured value.
      conn.setConnectTimeout(3000);
      conn.setReadTimeout(timeout);
      conn.setRequestProperty("User-Agent", getUserAgent());

      // write request body
      writeBody(
        conn.getOutputStream(),
        bp
      );

      // getResponseCode waits for the reply status, so it has to come after writeBody has finished
      // the request body.
      sc = conn.getResponseCode();
      if (sc == HttpURLConnection.HTTP_OK) {

        // Only a 200 reply's body is read; any other code goes to onConnectionFailed with the
        // server's reason phrase.
        String content = readStream(conn.getInputStream());

        // log
        log.debug(String.format(
          "resp - task: %s, data: %s",
          task, content
        ));


        Gson gson = new Gson();
        // Gson fills the ApiResult fields from the reply. Empty content yields null, which makes
        // the next line throw and is handled in the catch branch.
        ret = gson.fromJson(content, ApiResult.class);

        // verify checksum
        Boolean status = ret.getStatus();
        // The checksum is verified only on replies claiming success, and a mismatch turns status
        // false with the message "checksum incorrect".
        if (status != null
          && status && !verifyChecksum(
          ret,
          params)) {

          onConnectionError(
            ret,
            "checksum incorrect",
            sc,
            task
          );
        }

      } else {
        onConnectionFailed(
          ret,
          conn.getResponseMessage(),
          sc,
          task
        );
      }
    } catch (Exception err) {
      // ret can be null here only when Gson parsed the content to null, and a fresh result keeps
      // the steps below from failing.
      if (Objects.isNull(ret)) {
        log.error("ret is null");
        ret = new ApiResult();
      }
      log.error(err.getMessage());

      onConnectionError(
        ret,
        err.getMessage(),
        sc,
        task
      );
    }

    // Every result leaves execute tagged with its task. It also carries the HTTP status whenever a
    // response code was obtained, which broadcastError reads.
    ret.setTask(task);
    if (!Objects.isNull(sc)) {
      ret.setHttpState(
        "statusCode",
        sc
      );
    }

    return ret;
  }

  public String checksum(String data, String deviceId, String identity, String secret,
                         Long timestamp) {
    return Checksum.compute(data, deviceId, identity, secret, timestamp);
  }

  /**
   * The device id comes from UniqueIdHelper for this client's context, and it is sent in the URL,
   * in the body and as checksum input.
   */
  public String getDeviceId() {
    return UniqueIdHelper.getUniqueId(this.context);
  }

  // ------ member -----------------------------------------------------

  public String computeChecksum(Long encodeTimestamp, String... params) {
    // Signs the request body params[1] with the device id, the credentials and the same nowTime
    // that buildQuery sends as the timestamp field.
    return checksum(
      params[1],
      getDeviceId(),
      getIdentity(),
      getSecret(),
      encodeTimestamp
    );
  }

  /**
   * Builds the POST body as key=value pairs joined by "&", each value URL-encoded, in the order
   * task, data (only when the body is non-null), deviceId, identity, timestamp, secret, checksum,
   * location, app_version.
   */
  public String buildQuery(long nowTime, String... params) {
    String task = params[0];
    String postBody = params[1];
    String deviceId = getDeviceId();
    String identity = getIdentity();
    String secret = getSecret();
    String encodeTimestamp = String.valueOf(nowTime);
    String appVersion = getAppVersion();
    // Read once, so the whole query uses one location even if updateLocation runs meanwhile.
    String lo = ApiClient.location;
    String chksm = computeChecksum(
      nowTime,
      params
    );

    List<String> collection =
      new ArrayList();

    collection.add(encodeParam(
      "task",
      task
    ));

    if (!Objects.isNull(postBody)) {
      collection.add(encodeParam(
        "data",
        postBody
      ));
    }

    collection.add(encodeParam(
      "deviceId",
      deviceId
    ));
    collection.add(encodeParam(
      "identity",
      identity
    ));
    collection.add(encodeParam(
      "timestamp",
      encodeTimestamp
    ));
    collection.add(encodeParam(
      "secret",
      secret
    ));
    collection.add(encodeParam(
      "checksum",
      chksm
    ));
    collection.add(encodeParam(
      "location",
      lo
    ));
    collection.add(encodeParam(
      "app_version",
      appVersion
    ));


    return StringUtils.join(
      collection,
      "&"
    );
  }

  public String getIdentity() {
    // Without a config provider there are no credentials, and the empty string is used in the
    // query and in the checksum.
    if (this.identity == null) {
      return "";
    }
    return this.identity.identity;
  }

  /**
   * Encodes only the value: key "data" with {"a":1} gives data=%7B%22a%22%3A1%7D.
   */
  public String encodeParam(String key, String value) {
    try {
      return String.format(
        "%s=%s",
        key, URLEncoder.encode(value, "utf-8")
      );
    } catch (UnsupportedEncodingException e) {
      // The Java platform requires UTF-8 support, so this branch is not expected to run.
      throw new RuntimeException(e);
    }
  }

  public String getSecret() {
    if (this.identity == null) {
      return "";
    }
    return this.identity.secret;
  }

  /**
   * Marks the result failed and stores errMsg as its message, leaving the HTTP state unchanged.
   */
  public void onConnectionError(
    ApiResult ret, String errMsg, Integer sc, String task) {

    log.warn(String.format(
      "connection error at task: %s, sc: %d, msg: %s ",
      task, sc, errMsg));

    ret.setStatus(false);
    ret.setMessage(errMsg);
  }

  /**
   * Handles non-200 replies: stores the reason phrase in the HTTP state, where broadcastError
   * prefers it over the message, and marks the result failed.
   */
  public void onConnectionFailed(
    ApiResult ret, String msg, Integer sc, String task) {

    log.warn(String.format(
      "connection failed at task: %s, sc: %d, msg: %s ",
      task, sc, msg));

    ret.setHttpState(
      "reasonPhrase",
      msg
    );
    ret.setStatus(false);
  }

  public void setTimeout(int timeout) {
    this.timeout = timeout;
  }

  /**
   * Collects the whole stream before decoding, so a multi-byte UTF-8 character split across two
   * 4096-byte reads is decoded intact.
   */
  public String readStream(InputStream in) throws IOException {
    BufferedInputStream bi = new BufferedInputStream(in);
    ByteArrayOutputStream bo = new ByteArrayOutputStream();

    int len = 0;
    byte[] buff = new byte[4096];
    // read returns -1 at end of stream; a 0 return just loops again.
    while ((len = bi.read(buff)) > -1) {
      bo.write(
        buff,
        0,
        len
      );
    }

    bo.flush();
    bo.close();

    return bo.toString("utf-8");
  }

  public String getUserAgent() {
    // Built once and cached in a static, so later changes to appVersion do not reach it.
    if (Objects.isNull(userAgent)) {
      userAgent = String.format(
        "ExampleApp/%s (Android; %s; %s)",
        getAppVersion(), Build.VERSION.SDK_INT, Build.MODEL
      );
    }
    return userAgent;
  }

  public String getAppVersion() {
    try {
      if (Objects.isNull(appVersion)) {
        // Strips one leading "v" from the version name, so "v2.1.0" becomes "2.1.0", and caches it
        // for the process.
        appVersion = this.context.getPackageManager().
          getPackageInfo(
            this.context.getPackageName(),
            PackageManager.GET_CONFIGURATIONS
          ).versionName.replaceFirst(
          "^v",
          ""
        );
      }
    } catch (Exception e) {
      log.error(e.getMessage());

      // The fallback is cached too, so the lookup is not retried.
      appVersion = "0";
    }

    return appVersion;
  }


  /**
   * Recomputes the checksum over the reply's jsonData with the server's encodeTimestamp, not the
   * request's, and compares it with the reply's checksum field.
   */
  public boolean verifyChecksum(ApiResult response, String... sourceData) {
    String jsonData = response.getJsonData();
    String deviceId = getDeviceId();
    String identity = getIdentity();
    String secret = getSecret();
    Long timestamp = response.getEncodeTimestamp();

    String comp = checksum(jsonData, deviceId, identity, secret, timestamp);

    return response.getChecksum().equals(comp);
  }

  /**
   * Closing the buffered stream also closes the connection's output stream, which completes the
   * request body before the response is read.
   */
  public void writeBody(OutputStream os, byte[] data) throws IOException {

    BufferedOutputStream bo = new BufferedOutputStream(os);

    bo.write(
      data,
      0,
      data.length
    );

    bo.flush();
    bo.close();
  }
}
