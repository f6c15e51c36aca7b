/*
 * Runs as an Android service that keeps one MQTT connection per topic and drives it from
 * broadcasts. Commands arrive as ACTION intents whose "act" extra is login, disconnect or
 * replyRead. Login goes through connectTopic, which uses stored credentials or requests a signup,
 * then startConnect, which waits on a one-permit semaphore, closes any connection for that topic
 * and lets connectClient build the client and record it in connections. Each connection's
 * MqttCallbackImpl rebroadcasts arrivals and deliveries as INTERNAL_ACTION intents and schedules
 * reconnects after retryDelay.
 */
package com.zennotia.mobile.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zennotia.mobile.mgr.RmsgManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.android.service.MqttAndroidClient.Ack;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;

import app.util.AndroidUtils;
import app.util.UniqueIdHelper;

public class RmsgService extends Service {
	/**
	 * Returned from onBind, so bound components get a direct reference to this service.
	 */
	public class LocalBinder extends Binder
	{
		public RmsgService service;
		public LocalBinder(RmsgService service)
		{
			this.service = service;
		}
	}
	/**
	 * Per-topic record in connections; token tells which connection is current, and connectedAt
	 * carries the first connect time across reconnects by the same user.
	 */
	public class ConnectionInfo
	{
		public String serverUrl;
		public String topic;
		public IMqttToken token;
		public String username;
		public String password;
		public long connectedAt;
	}
	
	/**
	 * reconnectScheduled lets only one delayed reconnect be pending; onSuccess clears it.
	 */
	public class MqttCallbackImpl implements IMqttActionListener, MqttCallback
	{
		public volatile boolean reconnectScheduled;
		/**
		 * One instance per connection, serving as the client's MqttCallback and as the connect
		 * token's action listener; connectToken and topic let scheduleReconnect find this
		 * connection's record and check that it is still current.
		 */
		public IMqttToken connectToken;
		public String topic;
		
		public void setTopic(String topic)
		{
			this.topic = topic;
		}
		
		public void setConnectToken(IMqttToken connectToken)
		{
			this.connectToken = connectToken;
		}
		
		@Override
		public void connectionLost(Throwable cause)
		{
			if (cause == null)
			{
				LOG.warn("connectionLost - disconnect by onFailure.");
			}
			else
			{
				LOG.warn(String.format("connectionLost - %s ", cause.getMessage()));
			}
			
			// Every loss, with or without a cause, leads to a delayed reconnect attempt.
			scheduleReconnect();
		}

		@Override
		public void onSuccess(IMqttToken asyncActionToken)
		{
			// Clearing the flag lets a later loss or failure schedule a new reconnect.
			reconnectScheduled = false;
		}

		@Override
		public void onFailure(IMqttToken asyncActionToken, Throwable exception)
		{
			String errMessage = exception.getMessage();
			LOG.warn(String.format("onFailure - %s", errMessage), exception);
			
			// matches requires the whole message to equal this literal text; only then are the
			// stored credentials deleted, so the next connectTopic requests a fresh signup instead
			// of reusing them.
			if (errMessage.matches("未獲授權連接"))
			{
				new RmsgManager(RmsgService.this).clearRmsgInfo();
				LOG.info("update password");
			}
			
			scheduleReconnect();
		}


		/**
		 * With a null token it falls back to the token stored by setConnectToken.
		 */
		public void disconnect(IMqttToken token)
		{
			if (token == null)
			{
				token = connectToken;
			}
			if (token == null)
			{
				return;
			}
			try
			{
				token.getClient().disconnect();
			}
			catch (Exception e)
			{
				LOG.error(String.format("disconnect failed - %s", e.getMessage()));
			}
		}
		
		/**
		 * The topic is looked up when the delay ends, so a topic closed in the meantime, or opened
		 * again by another connection, is not reopened.
		 */
		public void scheduleReconnect()
		{
			if (reconnectScheduled)
			{
				return;
			}
			reconnectScheduled = true;
			// Bound to the main looper, so the reconnect runs on the main thread whichever thread
			// reported the loss.
			new Handler(getMainLooper())
			{

				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					LOG.info("reconnecting...");
					ConnectionInfo ci = connections.get(topic);
					if (ci == null || ci.token != connectToken)
					{
						LOG.info("connection has destoryed.");
						return;
					}
					// Goes back through connectTopic, so credentials are reloaded, or requested
					// again if they were cleared.
					connectTopic(ci.topic, ci.username);
				}
				
			}.sendMessageDelayed(new Message(), retryDelay);
		}

		/**
		 * The payload is decoded with the platform default charset, unlike deliveryComplete, which
		 * uses UTF-8.
		 */
		@Override
		public void messageArrived(String topic, MqttMessage message) throws UnsupportedEncodingException
		{
			// Events go out as INTERNAL_ACTION broadcasts whose act, id and msg extras carry the
			// event name, message id and payload.
			Intent intent = new Intent(INTERNAL_ACTION);
			intent.putExtra("act", "messageArrived");
			intent.putExtra("id", String.valueOf(message.getId()));
			intent.putExtra("msg", new String(message.getPayload()));
			sendBroadcast(intent);
		}

		@Override
		public void deliveryComplete(IMqttDeliveryToken token)
		{
			Intent intent = new Intent(INTERNAL_ACTION);
			intent.putExtra("act", "deliveryComplete");
			try
			{
				// A token or payload error is logged and no broadcast is sent.
				intent.putExtra("msg", new String(token.getMessage().getPayload(), "utf-8"));
				sendBroadcast(intent);
			}
			catch (Exception e)
			{
				LOG.warn("", e.getMessage());
			}
		}
		
	}
	
	public final static String ACTION = RmsgService.class.getName().intern();
	/**
	 * ACTION is the incoming command action; INTERNAL_ACTION, the class name plus ".INTERMSG", is
	 * used for outgoing MQTT events.
	 */
	public final static String INTERNAL_ACTION = String.format("%s.%s", ACTION, "INTERMSG");
	public final static Logger LOG = LoggerFactory.getLogger(RmsgService.class);
	public final static String ACTIVE_MESSAGE = "activeMessage".intern();
	public final static String INTERACTIVE_MESSAGE = "interactiveMessage".intern();
	public final static String REPLY_READ = "replyRead".intern();
	/**
	 * Serializes access to connections with the close and connect steps; closeTopic,
	 * closeAllConnections, connectClient and getConnectedAt all take it.
	 */
	public final static Object LOCK = new Object();
	
	/** 發送的廣播命令 */
	public BroadcastReceiver commandReceiver = new BroadcastReceiver()
    {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			LOG.info("onReceive callback");
			// Commands are compared by interned reference, which is the same as comparing their
			// text.
			String action = intent.getStringExtra("act").intern();
			if (action == "login".intern())
			{
				String userName = intent.getStringExtra("usr");
				String password = intent.getStringExtra("pwd");
				String topic = intent.getStringExtra("topic");
				// The password is only masked for the log and is not passed on; only topic and
				// user reach connectTopic.
				LOG.info(String.format("act: %s, usr: %s, pwd: %s, topic: %s",
					action, userName, password == null ? null : "***", topic));
				connectTopic(topic, userName);
			}
			else if (action == "disconnect".intern())
			{
				String topic = intent.getStringExtra("topic");
				closeTopic(topic);
			}
			else if (action == "replyRead".intern())
			{
				String msgId = intent.getStringExtra("msgId");
				sendReadReceipt(msgId);
			}
		}
    };
	
	public LocalBinder binder = new LocalBinder(this);
	public boolean destroyed = false;
	public int connectRetries = 1;
	/**
	 * Milliseconds waited before a reconnect, before a signup retry, and after closing an existing
	 * connection before opening its replacement.
	 */
	public long retryDelay = 2000;
    
	/** connect control semaphore */
    public final Semaphore connectSemaphore = new Semaphore(1, true);
    /** active connections */
    public ConcurrentHashMap<String, ConnectionInfo> connections = new ConcurrentHashMap<String, ConnectionInfo>();
    /**
     * Set while a signup request is in flight so concurrent connectTopic calls are dropped;
     * cleared by the signup callback or by scheduleReacquire.
     */
    public volatile boolean connecting = false;

	@Override
	public IBinder onBind(Intent intent)
	{
		return binder;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		LOG.info("onCreate callback");
		// Commands are accepted only while the service exists: the receiver is registered here and
		// unregistered in onDestroy.
		AndroidUtils.registerContextReceiver(this, commandReceiver, new IntentFilter(ACTION), Context.RECEIVER_EXPORTED);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		LOG.info("onDestroy callback");
		unregisterReceiver(commandReceiver);
		closeAllConnections();
		destroyed = true;
	}

	public void connectTopic(String topic, String userName)
	{
		// With no active network nothing is retried from here; a later login broadcast or
		// reconnect must start again.
		if (!isReachable()) {
			LOG.info("not reachable...");
			return;
		}
		RmsgManager rmgr = new RmsgManager(this);
		String rmsgInfo = rmgr.loadRmsgInfo();
		// Stored credentials skip the signup and the user name check.
		if (rmsgInfo != null) {
			connectWithCredentials(rmsgInfo, topic);
			return;
		}
		
		String uniqId = UniqueIdHelper.getUniqueId(this);
		// userName must not be null here, and sendLogin turns a null user into an empty string; a
		// name equal to the device's unique id is sent as empty.
		if (uniqId.intern() == userName.intern()) {
			userName = "";
		}
		// Request time that scheduleReacquire compares with a connection made in the meantime.
		final Long otsInteractiveChange = new Date().getTime();
		final String username = userName;
    	
    	Map<String, Object> attrs = new HashMap<String, Object>();
    	attrs.put("topic", topic);
    	attrs.put("userId", username);
    	attrs.put("ots", otsInteractiveChange);
    	Map<String, String> cookies = new HashMap<String, String>();
    	
		try
		{
			if (connecting) {
				LOG.info("drop " + username + " by acquire connecting.");
				return;
			}
			connecting = true;
	        // On failure the retry path resets connecting; on success it is reset once the connect
	        // is handed off, even if that throws.
	        requestSignup(new RmsgManager.SignupCallback() {

				@Override
				public void onResult(String json, String reason) {
					if (reason != null) {
						LOG.warn(String.format("onSignup failed: %s", reason));
						scheduleReacquire(topic, username, otsInteractiveChange);
					} else {
						LOG.info("onSignup success");
						try {
							connectWithCredentials(json, topic);
						} catch (Exception e) {
							LOG.error("", e);
						} finally {
							connecting = false;
						}
					}
				}
				
			});

		}
		catch (Exception e)
		{
			LOG.error("", e);
		}
	}

    public  void connectWithCredentials(String json, String topic ) {
		// The checksum field serves as the MQTT password, and the user name comes from the stored
		// JSON, not from the login broadcast.
		String clientId = RmsgManager.getClientId(json);
		String username = RmsgManager.getUsernameOf(json);
		String password = RmsgManager.getChecksum(json);
    	LOG.info("topic: " + topic);
    	LOG.info(String.format("clientId: %s, username: %s, checksum: %s", clientId, username,
    			password == null ? null : "***"));

		final String url = RmsgManager.getMqttServer(json);
		LOG.info("url: " + url);

		startConnect(url, topic, username, password, clientId);
    }

    public boolean isReachable() {
		return isNetworkAvailable(this);
    }

	/**
	 * These helpers build the ACTION broadcasts that commandReceiver parses; login and disconnect
	 * always target the INTERACTIVE_MESSAGE topic.
	 */
	public static void sendDisconnect(Context context)
	{
		LOG.info("disconnect");
		Intent it = new Intent(ACTION);
		it.putExtra("act", "disconnect");
		it.putExtra("topic", INTERACTIVE_MESSAGE);
		context.sendBroadcast(it);
	}
	
	public static void sendLogin(Context context, String username) {
		if (username == null)
			username = "";
		Intent intent = new Intent(ACTION);
		intent.putExtra("act", "login");
		intent.putExtra("usr", username);
		intent.putExtra("topic", INTERACTIVE_MESSAGE);
		context.sendBroadcast(intent);		
	}
	
	public static void sendReplyRead(Context context, String id) {
		Intent intent = new Intent(ACTION);
		intent.putExtra("act", "replyRead");
		intent.putExtra("msgId", id);
		context.sendBroadcast(intent);		
	}


	public void startConnect(final String serverUrl, final String topic, final String username, final String password, final String clientId)
	{
		// Created on the calling thread, so it runs on that thread's looper; it releases the
		// semaphore after connectClient whether or not that fails.
		final Handler handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				try
				{
					connectClient(serverUrl, topic, username, password, clientId);
				}
				finally
				{
					connectSemaphore.release();
				}
			}
		};
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					// Acquiring on a new thread lets connects queue in arrival order, one at a
					// time, without blocking the caller.
					connectSemaphore.acquire();
					Message m = new Message();
					// If a connection for the topic was closed, the new one starts retryDelay
					// later (2000 ms as initialized), otherwise at once.
					handler.sendMessageDelayed(m, closeTopic(topic) ? retryDelay : 0);
				}
				catch (InterruptedException e)
				{
					LOG.error("", e);
				}
			}
		}).start();
	}
	
	/**
	 * close a topic
	 * @return true if connection exists, otherwise false
	 */
	public boolean closeTopic(String topic)
	{
		synchronized(LOCK)
		{
			ConnectionInfo conn = connections.get(topic);
			if (conn == null)
			{
				return false;
			}
			LOG.info("did close callback - topic:" + topic);
			// The token's action callback is the MqttCallbackImpl set in connectClient, and its
			// stored connect token is what gets disconnected.
			MqttCallbackImpl cb = (MqttCallbackImpl) conn.token.getActionCallback();
			cb.disconnect(null);
			connections.remove(topic);
		}
		return true;
	}

	public void closeAllConnections()
	{
		synchronized(LOCK)
		{
			// ConcurrentHashMap allows removing entries while iterating, and LOCK is reentrant, so
			// the nested closeTopic calls take it again.
			for (ConnectionInfo conn : connections.values())
			{
				closeTopic(conn.topic);
			}
		}
	}
	
	/**
	 * create a topic connection.
	 */
	public void connectClient(final String serverUrl, final String topic, final String username, final String password, final String clientId)
	{
		synchronized (LOCK)
		{
			// Read before closeTopic removes the old record, so a reconnect by the same user keeps
			// the first connect time.
			long connectedAt = getConnectedAt(topic, username);
			closeTopic(topic);
			
			MqttCallbackImpl callback = new LoggingMqttCallback(this);
			try
			{
				MqttAndroidClient client = new MqttAndroidClient(getApplicationContext(), serverUrl, clientId, Ack.AUTO_ACK);
				// connect options: credentials, TLS socket factory and timing values
				MqttConnectOptions mco = new MqttConnectOptions();
				// The broker keeps the session across reconnects, and automatic reconnect is off
				// because MqttCallbackImpl schedules its own.
				mco.setCleanSession(false);

				mco.setUserName(username);
				mco.setPassword(password.toCharArray());
				mco.setAutomaticReconnect(false);

				// Up to 90 seconds to connect, and a keep-alive ping every 300 seconds.
				mco.setConnectionTimeout(90);
				mco.setSocketFactory(createSocketFactory());

				mco.setKeepAliveInterval(300);

				LOG.info(String.format("connect with client id: %s", clientId));

				client.setCallback(callback);
				IMqttToken token = client.connect(mco);
				// The token and topic are set on the callback before it is passed to
				// token.setActionCallback.
				callback.setConnectToken(token);
				callback.setTopic(topic);
				token.setActionCallback(callback);

				ConnectionInfo ci = new ConnectionInfo();
				ci.token = token;
				ci.username = username;
				ci.password = password;
				ci.topic = topic;
				ci.connectedAt = connectedAt;
				ci.serverUrl = serverUrl;
				
				// Stored after the connect call returns; the reconnect handler later compares this
				// token with the callback's to confirm it is still current.
				connections.put(topic, ci);
			}
			catch (Exception e)
			{
				// Messages with "background" after at least one character and followed by more are
				// logged as warnings without a stack trace; every other failure, including a
				// socket factory error, is logged in full.
				if (e.getMessage().matches(".+?background.+"))
				{
					LOG.warn(e.getMessage());
				}
				else
				{
					LOG.error("", e);
				}
			}
		}
	}

	public long getConnectedAt(String topic, String username)
	{
		synchronized (LOCK)
		{
			ConnectionInfo conn = connections.get(topic);
			// Same topic and same user keep the stored time: user u1 connected at time T and
			// reconnecting as u1 gets T, while u2 gets the current time.
			if (conn != null && conn.username.intern() == username.intern())
			{
				return conn.connectedAt;
			}
			return new Date().getTime();
		}
	}

	public void scheduleReacquire(final String topic, final String username, final Long ots) {
		// Clears connecting first so the retry's own connectTopic call is not dropped by the flag.
		connecting = false;
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ConnectionInfo conn = connections.get(topic);
				// If another user now holds the topic, this attempt is dropped, logging only when
				// that connection is newer than ots (ots 1000, connectedAt 1500). With no
				// connection or the same user, connectTopic runs again.
				if (conn != null && conn.username.intern() != username.intern()) {
					long ouuat = conn.connectedAt;
					if (ouuat > ots) {
						LOG.info("user has changed and invalide time, drop this.");
					}
				} else {
					LOG.info("re-acquireConnect...");
					connectTopic(topic, username);
				}
			}
		}, retryDelay);
	}
	
	public void sendReadReceipt(String id) {
		new RmsgManager(this).sendReadReceipt(id);
	}        
    
    public void requestSignup(RmsgManager.SignupCallback callback) {
        new RmsgManager(this).requestSignup(callback);
    }
    
	public static boolean isNetworkAvailable(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// No active network gives false; a network that is still connecting counts as available.
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

    public SocketFactory createSocketFactory ()
    {
        try
        {
            // TLS context with the platform's default trust managers
            SSLContext sc = SSLContext.getInstance ("TLS");
            sc.init (null, null, new SecureRandom ());
            return sc.getSocketFactory ();
        }
        catch (Exception e)
        {
            // Wrapped unchecked; connectClient calls this inside its try, where the error is
            // logged.
            throw new RuntimeException (e);
        }
    }
}
