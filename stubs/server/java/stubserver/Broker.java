/*
 * Part of the stub backend (stubs/server): the chat's MQTT broker, Moquette
 * (io.moquette:moquette-broker), started beside the server. The app (RmsgService) connects over
 * TLS with the server's key to the address that interactive.mqtt.connect gives it, as the clientId,
 * username and password given there, with a persistent session; it never subscribes. So the
 * server opens each such session once itself (over plain TCP on the loopback), subscribes it to
 * the client's own topic and leaves; the app's session then holds that subscription, and each chat
 * message is published to the topics of its receiver's clients.
 */
package stubserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.ssl.SslContextBuilder;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLException;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.slf4j.LoggerFactory;

final class Broker {
  static final int SSL_PORT = 18883;
  static final int TCP_PORT = 18884;

  static {
    // Moquette and Netty log through SLF4J, whose binding on the classpath is the app's
    // (slf4j-android); the broker runs outside Robolectric, where android.util.Log's methods are
    // native and unbound. So in this class loader SLF4J takes its no-operation fallback, as it
    // does with no binding, before the broker's classes take their loggers.
    try {
      Field state = LoggerFactory.class.getDeclaredField("INITIALIZATION_STATE");
      state.setAccessible(true);
      if (state.getInt(null) == 0) { // UNINITIALIZED
        state.setInt(null, 4); // NOP_FALLBACK_INITIALIZATION
      }
    } catch (ReflectiveOperationException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  private final Server server = new Server();
  /** Username and password of each clientId that interactive.mqtt.connect gave out. */
  private final Map<String, String[]> logins = new ConcurrentHashMap<>();
  private final Set<String> subscribed = ConcurrentHashMap.newKeySet();

  void start(KeyManagerFactory keys) throws Exception {
    Properties p = new Properties();
    p.setProperty("host", "127.0.0.1");
    p.setProperty("port", String.valueOf(TCP_PORT));
    p.setProperty("ssl_port", String.valueOf(SSL_PORT));
    p.setProperty("websocket_port", "disabled");
    p.setProperty("persistence_enabled", "false");
    p.setProperty("telemetry_enabled", "false");
    p.setProperty("allow_anonymous", "false");
    server.startServer(new MemoryConfig(p), Collections.emptyList(), () -> {
      try {
        return SslContextBuilder.forServer(keys).build();
      } catch (SSLException e) {
        throw new IllegalStateException(e);
      }
    }, (clientId, username, password) -> {
      String[] login = logins.get(clientId);
      return login != null && password != null && login[0].equals(username)
          && login[1].equals(new String(password, StandardCharsets.UTF_8));
    }, new IAuthorizatorPolicy() {
      @Override
      public boolean canWrite(Topic topic, String user, String client) {
        return false;
      }

      @Override
      public boolean canRead(Topic topic, String user, String client) {
        return topic.toString().equals(topic(client));
      }
    });
  }

  static String topic(String clientId) {
    return "rmsg/" + clientId;
  }

  /** Lets the client in with these credentials, its session subscribed to its topic. */
  void admit(String clientId, String username, String password) throws MqttException {
    logins.put(clientId, new String[]{username, password});
    if (subscribed.add(clientId)) {
      MqttClient c = new MqttClient("tcp://127.0.0.1:" + TCP_PORT, clientId, new MemoryPersistence());
      MqttConnectOptions o = new MqttConnectOptions();
      o.setCleanSession(false);
      o.setUserName(username);
      o.setPassword(password.toCharArray());
      c.connect(o);
      c.subscribe(topic(clientId), 1);
      c.disconnect();
      c.close();
    }
  }

  /** The clientIds given out to a username. */
  List<String> clientsOf(String username) {
    List<String> out = new ArrayList<>();
    logins.forEach((clientId, login) -> {
      if (login[0].equals(username)) {
        out.add(clientId);
      }
    });
    return out;
  }

  /** Sends a message to the client now, or when its session comes back. */
  void publish(String clientId, String payload) {
    server.internalPublish(MqttMessageBuilders.publish().topicName(topic(clientId)).retained(false)
        .qos(MqttQoS.AT_LEAST_ONCE).messageId(1)
        .payload(Unpooled.copiedBuffer(payload, StandardCharsets.UTF_8)).build(), "stubserver");
  }
}
