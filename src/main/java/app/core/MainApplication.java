/*
 * Sets up process-wide services when the app process starts. It opens the database, configures the
 * image loader, caches the version, installs the API config provider, registers broadcast
 * receivers, binds the messaging service, and installs an activity lifecycle tracker. The tracker
 * then drives the per-screen work. On start it runs messaging signup, error-log refresh, intent
 * handling, config sync and location upload. Resume and pause log in to or disconnect from
 * messaging, and pause also refreshes the launcher badge. The static fields instance, database,
 * cityId and versionName are shared with code that has no context of its own. setupSemaphore keeps
 * service binding and unbinding from interleaving.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.text.format.DateUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zennotia.acmn.net.ApiClient;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.ChatActivity2;
import com.zennotia.mobile.activity.ChatListActivity2;
import com.zennotia.mobile.activity.IntroActivity;
import com.zennotia.mobile.activity.MainPageActivity;
import com.zennotia.mobile.activity.StartActivity;
import com.zennotia.mobile.activity.WvActivity;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.DataSyncManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.mgr.NotifLogManager;
import com.zennotia.mobile.mgr.NotifyManager;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.service.RmsgService;

import app.imagecache.TimeLimitedDiskCache;
import app.util.AndroidUtils;
import badge.BadgeUtil;
import db.AppDatabaseHelper;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.Semaphore;

public class MainApplication extends Application {

	public static final Logger log = LoggerFactory
			.getLogger(MainApplication.class);

	/**
	 * A value of -1 means no city is known yet. It is overwritten only from a location.city
	 * response carrying an id above -1.
	 */
	public static int cityId = -1;

	/**
	 * Returns the value just stored so callers can use it inline.
	 */
	public static int setCityId(int id) {
		cityId = id;
		return cityId;
	}

	/**
	 * Guards only the first computation of versionName in loadVersionName.
	 */
	public static final Object lock = new Object();

	/**
	 * Assigned once in initDatabase. It stays null before onCreate runs, and a failed open ends
	 * the process instead of leaving it null.
	 */
	public static volatile AppDatabaseHelper database;

	public static String versionName;



	public static AppDatabaseHelper getDatabase() {
		return database;
	}

	/**
	 * The running application, for code that holds no context of its own.
	 */
	public static MainApplication instance;

	/**
	 * Returns null if called before onCreate has set instance.
	 */
	public static Context getAppContext() {
		return instance;
	}

	/**
	 * Null until registerActivityTracker runs, and isMainPageAtRoot answers false meanwhile.
	 */
	public ActivityTracker activityTracker;
	/**
	 * Handles the connection-error broadcast. It expects a JSON object in the "data" extra. Gson
	 * parses untyped JSON numbers as Double, which is why sc is cast to Double. For example, an sc
	 * of 500 arrives as 500.0 and is passed on as "500". The NotifyManager work runs on a new
	 * thread so onReceive returns quickly.
	 */
	public BroadcastReceiver taskReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context c, Intent intent) {
			log.debug("onReceive callback");

			if (!intent.hasExtra("data")) {
				return;
			}

			String jsonData = intent.getStringExtra("data");
			Map<String, Object> data = (new Gson()).fromJson(jsonData,
					new TypeToken<Map<String, Object>>() {
					}.getType());
			final String task = (String) data.get("task");
			// If task or errMsg is not a JSON string, or sc is not a number, these casts throw
			// ClassCastException inside onReceive.
			final Double sc = (Double) data.get("sc");
			final String errMsg = (String) data.get("errMsg");

			(new Thread(() -> {
				NotifyManager nm = new NotifyManager(c);
				nm.handleConnectionError(task, sc == null ? null : String.valueOf(sc.intValue()), errMsg);
			})).start();
		}
	};
	/**
	 * Any badge broadcast triggers a full recount from NotifLogManager. The intent's contents are
	 * ignored.
	 */
	public BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshUnreadCount();
		}
	};

	/**
	 * The callbacks only log. Keeping the binding, made with BIND_AUTO_CREATE, is what keeps the
	 * service alive.
	 */
	public ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			log.debug("onServiceDisconnected: " + name.getClassName());
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			log.debug("onServiceConnected: " + name.getClassName());
		}
	};

	/**
	 * Has one permit and fair ordering. It makes bindRmsgService and unbindRmsgService exclusive,
	 * so the isServiceRunning check and the register or unregister that follows it happen as one
	 * step.
	 */
	public final Semaphore setupSemaphore = new Semaphore(1, true);

	public BroadcastReceiver messageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			log.debug("onReceive callback");

			// Both sides are interned, so the == comparisons below match equal strings. A missing
			// "act" extra gives null and throws here.
			String act = intent.getStringExtra("act").intern();

			if (act == "messageArrived".intern()) {
				String id = intent.getStringExtra("id");
				String msg = intent.getStringExtra("msg");
				log.debug(String.format("act: %s, id: %s, msg: %s", act, id, msg));
				MainApplication.this.handleMessageArrived(id, msg);
			} else if (act == "deliveryComplete".intern()) {
				String msg = intent.getStringExtra("msg");
				log.debug(String.format("act: %s, msg: %s", act, msg));
			}
		}
	};

	/**
	 * Messages from the same sender, or any message arriving while signup fails, are dropped.
	 * Otherwise the JSON is saved on a background thread. The unread broadcast is sent only after
	 * the save, so listeners counting pending entries see the new one.
	 */
	public void handleMessageArrived(String id, final String msg) {
		final RmsgManager manager = new RmsgManager(this);
		manager.requestSignup(new RmsgManager.SignupCallback() {
			@Override
			public void onResult(String data, String err) {
				if (err != null) {
					log.error(String.format("rmsg singup err: %s", err));
					return;
				}

				if (manager.isSameSender(msg)) {
					return;
				}

				(new Thread(new Runnable() {
					@Override
					public void run() {
						NotifLogManager m = new NotifLogManager(MainApplication.this);
						m.saveFromJson(msg);
						MainApplication.this
								.sendBroadcast(new Intent("con.zennotia.mobile.action.UNREADBROADCAST"));
					}
				})).start();
			}
		});
	}

	public long lastLocationTime;

	/**
	 * Returns true at most once per 15 seconds, and records the time only when it returns true.
	 * lastLocationTime starts at 0, so the first call passes. If it passes at t, a call at t+10s
	 * returns false and one at t+15s returns true. Calls are not synchronized.
	 */
	public boolean shouldRefreshLocation() {
		long now = System.currentTimeMillis();
		if (now - lastLocationTime < DateUtils.SECOND_IN_MILLIS * 15) {
			return false;
		}
		lastLocationTime = now;
		return true;
	}

	/**
	 * Skips three start screens, a disabled GPS provider and a missing fix before consulting the
	 * throttle. Because of that order, those early exits don't use up the 15-second window. After
	 * ApiClient.updateLocation accepts the location, it asks "location.city" with no parameters
	 * and stores the returned cityId.
	 */
	public void uploadLocation(Activity activity) {
		if (activity instanceof StartActivity) {
			return;
		}

		if (activity instanceof IntroActivity) {
			return;
		}

		if (activity instanceof WvActivity) {
			return;
		}

		if (!this.isGpsEnabled()) {
			log.error("gps is off");
			return;
		}

		Location l = getLastLocation();
		if (l == null) {
			log.error("location empty, drop");
			return ;
		}

		if (!shouldRefreshLocation()) {
			return;
		}

		if (!ApiClient.updateLocation(l)) {
			return;
		}

		// Any exception from building or starting the request is swallowed, and a failed request
		// changes nothing.
		try {
			(new RequestTask(new RequestTask.RequestCallback() {
				@Override
				public Context getContext() {
					return activity;
				}

				@Override
				public void onRequestSuccess(ApiResult result) {
					if (!result.getStatus()) {
						return;
					}

					String jsonData = result.getJsonData();
					JsonObject jObj = (new JsonParser()).parse(jsonData)
							.getAsJsonObject();
					// Both the transport status and the JSON "status" field must be true before
					// cityId is read.
					if (jObj.get("status").getAsBoolean() != true) {
						return;
					}

					int id = jObj.get("cityId").getAsInt();
					if (id > -1) {
						setCityId(id);
					}
				}

				@Override
				public void onRequestFailed(ApiResult result) {
				}
			}, "location.city", new HashMap<>())).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Applies only to the two chat screens and the main page. Pausing one of them, or having no
	 * member, sends a disconnect. Resuming with a member logs in.
	 */
	public void updateMessaging(Activity activity, boolean resumed) {
		if (!(activity instanceof ChatActivity2)
				&& !(activity instanceof ChatListActivity2)
				&& !(activity instanceof MainPageActivity)) {
			return;
		}

		if (!resumed || !(new MemberManager(this)).hasMember()) {
			stopRmsgService();
			return;
		}

		startMessaging();
	}

	public void stopRmsgService() {
		RmsgService.sendDisconnect(this);
	}

	public void startMessaging() {
		startMessagingService(false);
	}

	/**
	 * With reset true, the stored messaging info is cleared before login. Without a member, the
	 * login is sent with an empty userId.
	 */
	public void startMessagingService(boolean reset) {
		if (reset) {
			(new RmsgManager(this)).clearRmsgInfo();
		}

		String userId = "";
		Member m = (new MemberManager(this)).getMember();
		if (m != null) {
			userId = String.valueOf(m.getId());
		}

		RmsgService.sendLogin(this, userId);
	}

	/**
	 * Runs only for the main page. A fetch error is logged and otherwise ignored.
	 */
	public void syncConfigDataOnMainPage(Activity activity) {
		if (!(activity instanceof MainPageActivity)) {
			return;
		}

		(new DataSyncManager(this)).fetchConfigData(new DataSyncManager.DataCallback() {
			@Override
			public void onData(String err) {
				boolean success = (err == null);
				if (!success) {
					log.error(err);
				}
			}
		});
	}

	public boolean isMainPageAtRoot() {
		if (activityTracker == null) {
			return false;
		}
		return activityTracker.isMainPageAtRoot();
	}

	/**
	 * Runs only when StartActivity starts with a member present. The signup result is only logged.
	 */
	public void signUpRmsg(Activity activity) {
		if (!(activity instanceof StartActivity)) {
			return;
		}

		if (!(new MemberManager(this)).hasMember()) {
			return;
		}

		RmsgManager m = new RmsgManager(MainApplication.this);
		m.requestSignup(new RmsgManager.SignupCallback() {
			@Override
			public void onResult(String data, String err) {
				if (err != null) {
					log.error(String.format("rmsg singup err: %s", err));
					return ;
				}

				log.debug(String.format("rmsg singedup info: %s", data));
			}
		});
	}

	public Location getLastLocation() {
		return AndroidUtils.getBestLastKnownLocation(getApplicationContext());
	}

	/**
	 * Checks the GPS provider only. It returns false even when a network-based fix exists, and
	 * uploadLocation stops there.
	 */
	public boolean isGpsEnabled() {
		Context context = getApplicationContext();
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean isNetworkReady() {
		return MainApplication.isNetworkConnected(this);
	}

	/**
	 * A connecting network counts as connected. Any exception, including a missing service, yields
	 * false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean ret = false;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			ret = networkInfo != null && networkInfo.isConnectedOrConnecting();
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		return ret;
	}

	/**
	 * When the service is not yet running, it binds to it and registers messageReceiver for the
	 * service's internal action. When the service is already running, it does neither, which keeps
	 * the receiver from being registered twice. The finally block hands the permit back however
	 * the body exits.
	 */
	public void bindRmsgService() {
		try {
			setupSemaphore.acquire();

			boolean running = isServiceRunning(RmsgService.class);
			if (!running) {
				Intent i = new Intent(MainApplication.this, RmsgService.class);
				bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
				registerReceiver(
						messageReceiver,
						new IntentFilter(RmsgService.INTERNAL_ACTION),
						RECEIVER_NOT_EXPORTED);
			} else {
				log.debug("running, drop setup");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			setupSemaphore.release();
		}
	}

	/**
	 * Unregisters and unbinds only while the service is running, under the same permit as binding.
	 */
	public void unbindRmsgService() {
		try {
			setupSemaphore.acquire();

			boolean running = isServiceRunning(RmsgService.class);
			if (running) {
				MainApplication.this.unregisterReceiver(messageReceiver);
				MainApplication.this.unbindService(serviceConnection);
			} else {
				log.debug("running, drop teardown");
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			setupSemaphore.release();
		}
	}

	public int getCityId() {
		return cityId;
	}

	/**
	 * Skipped on StartActivity. On every other screen it asks NotifyManager to refresh.
	 */
	public void uploadErrorLogs(Activity activity) {
		if (activity instanceof StartActivity) {
			return;
		}

		new NotifyManager(this).refresh();
	}

	public void refreshUnreadCount() {
		updateBadgeCount(null);
	}

	/**
	 * The badge is binary. Any positive pending count, whether 1 or 7, shows 1, and zero clears
	 * it. Failures are logged and the badge is left as it was.
	 */
	public void updateBadgeCount(Activity activity) {
		try {
			NotifLogManager m = new NotifLogManager(this);
			long num = m.countPending();
			if (num > 0) {
				BadgeUtil.setCount(this, 1);
			} else {
				BadgeUtil.clear(this);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/**
	 * Keeps every created activity not yet destroyed, in creation order, and holds each one until
	 * its onActivityDestroyed call.
	 */
	public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

		public Stack<Activity> activityStack = new Stack<>();

		public boolean isMainPageAtRoot() {
			if (activityStack == null) {
				return false;
			}
			if (activityStack.isEmpty()) {
				return false;
			}
			// Index 0 is the oldest activity still alive, which is not necessarily the root of the
			// current task.
			if (activityStack.get(0) instanceof MainPageActivity) {
				return true;
			}
			return false;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			activityStack.push(activity);
			log.debug(String.format("onActivityCreated: Activity added to stack. " +
					"Stack size: %s, %s", activityStack.size(), activity.getClass()));
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			// Removes by identity rather than popping, because activities can be destroyed out of
			// creation order.
			activityStack.remove(activity);
			log.debug(String.format("onActivityDestroyed: Activity removed from stack. " +
					"Stack size: %s, %s", activityStack.size(), activity.getClass()));
		}

		@Override
		public void onActivityStarted(Activity activity) {
			log.debug(String.format("onActivityStarted: %s", activity.getClass()));

			// Offline starts skip all the work below. None of it is retried until the next
			// onActivityStarted.
			if (!isNetworkReady()) {
				return;
			}

			MainApplication.this.signUpRmsg(activity);
			MainApplication.this.uploadErrorLogs(activity);
			MainApplication.this.handleIntent(activity);
			MainApplication.this.syncConfigDataOnMainPage(activity);

			MainApplication.this.uploadLocation(activity); // last
		}

		@Override
		public void onActivityResumed(Activity activity) {
			log.debug(String.format("onActivityResumed: %s", activity.getClass()));

			if (!isNetworkReady()) {
				return;
			}

			MainApplication.this.updateMessaging(activity, true);
		}

		@Override
		public void onActivityPaused(Activity activity) {
			log.debug(String.format("onActivityPaused: %s", activity.getClass()));

			// Runs before the network check, so the badge updates even when offline.
			MainApplication.this.updateBadgeCount(activity);

			if (!isNetworkReady()) {
				return;
			}

			MainApplication.this.updateMessaging(activity, false);
		}

		@Override
		public void onActivityStopped(Activity activity) {
			log.debug(String.format("onActivityStopped: %s", activity.getClass()));
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}
	}

	@Override
	public void onCreate() {
		log.debug("onCreate callback");
		super.onCreate();
		// Set first so getAppContext works for the init steps that follow.
		instance = this;

		// Either returns with the database open or ends the process.
		initDatabase();
		initImageLoader();
		loadVersion();
		initNetwork();
		registerTaskReceiver();

		bindRmsgService();

		registerActivityTracker();
		registerBadgeReceiver();

		MemberManager.init(getApplicationContext());
	}

	public void initDatabase() {
		try {
			database = AppDatabaseHelper.getInstance(this);
		} catch (SQLiteCantOpenDatabaseException e) {
			// Shows a toast, sends the user to the home screen, then kills the process, so nothing
			// after initDatabase in onCreate runs.
			Toast.makeText(getApplicationContext(),"資料存取失敗，請檢查存取權限", Toast.LENGTH_LONG).show();

			//結束app
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			Process.killProcess(Process.myPid());
		}
	}

	public void initImageLoader() {
		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4, which halves memory use for
		// bitmaps without alpha.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageOnLoading(R.drawable.loader)
				.considerExifParams(true).build();

		// Uses two worker threads in FIFO order. Images cached to disk are capped at 480x800 with
		// no post-processor, and the disk size is 10 * 1024 * 1024 = 10,485,760 bytes. Denying
		// multiple sizes in memory keeps one cached bitmap per URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.diskCacheExtraOptions(480, 800, null)
				.threadPoolSize(2)
				.threadPriority(4)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.diskCacheSize(10 * 1024 * 1024)
				.diskCache(new TimeLimitedDiskCache(StorageUtils.getCacheDirectory(getApplicationContext()), 600L))
				.imageDecoder(new BaseImageDecoder(true))
				.denyCacheImageMultipleSizesInMemory()
				.build();
		ImageLoader.getInstance().init(config);
	}

	@Override
	public void onTerminate() {
		log.debug("onTerminate callback");
		super.onTerminate();
		unregisterActivityTracker();
		unbindRmsgService();
		unregisterTaskReceiver();
		unregisterBadgeReceiver();
		closeDatabase();
	}

	public void loadVersion() {
		loadVersionName();
	}

	/**
	 * A fast unlocked check is followed by a locked re-check, so the package lookup runs at most
	 * once per success. Only a single leading lowercase "v" is stripped. Any failure, including a
	 * null versionName, stores "0".
	 */
	public String loadVersionName() {
		if (versionName != null) {
			return versionName;
		}

		synchronized (lock) {
			if (versionName == null) {
				try {
					versionName = MainApplication.this.getPackageManager()
							.getPackageInfo(MainApplication.this.getPackageName(),
									PackageManager.GET_CONFIGURATIONS)
							.versionName
							.replaceFirst("^v", "");
				} catch (Exception e) {
					log.error(e.getMessage());
					versionName = "0";
				}
			}
			return versionName;
		}
	}

	public Boolean debuggable;

	/**
	 * Reads the FLAG_DEBUGGABLE bit on the first call and caches it in debuggable for later calls.
	 */
	public boolean isDebuggable() {
		if (debuggable != null) {
			return debuggable;
		}

		//是否為開發者模式下
		debuggable = (0 != (getApplicationInfo().flags &
				ApplicationInfo.FLAG_DEBUGGABLE));
		return debuggable;
	}

	/**
	 * Matches by fully qualified class name against the running services the system reports.
	 */
	public boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
				Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A second call does nothing, so the callbacks are never registered twice.
	 */
	public void registerActivityTracker() {
		if (activityTracker != null) {
			return;
		}
		activityTracker = new ActivityTracker();
		registerActivityLifecycleCallbacks(activityTracker);
	}

	/**
	 * Leaves activityTracker set after unregistering, so a later registerActivityTracker returns
	 * early.
	 */
	public void unregisterActivityTracker() {
		if (activityTracker == null) {
			return;
		}
		unregisterActivityLifecycleCallbacks(activityTracker);
	}

	public void registerBadgeReceiver() {
		// RECEIVER_EXPORTED lets broadcasts from other apps reach badgeReceiver.
		registerReceiver(badgeReceiver, new IntentFilter("com.zennotia.mobile.service.brdcst.badge"),
				RECEIVER_EXPORTED);
	}

	public void unregisterBadgeReceiver() {
		unregisterReceiver(badgeReceiver);
	}

	public void registerTaskReceiver() {
		// RECEIVER_NOT_EXPORTED limits this receiver to broadcasts from within the app.
		registerReceiver(taskReceiver,
				new IntentFilter("com.zennotia.acmn.net.brdcst.connerr"), RECEIVER_NOT_EXPORTED);
	}

	public void unregisterTaskReceiver() {
		unregisterReceiver(taskReceiver);
	}

	public void initNetwork() {
		// Both methods are evaluated on each call. The identity is rebuilt from the current
		// member, so login and logout take effect immediately, and null is returned while no
		// member exists.
		ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
			@Override
			public String getBaseUrl() {
				Context context = MainApplication.this;
				return context.getString(R.string.base_url);
			}

			@Override
			public ApiClient.Identity id() {
				Member m = (new MemberManager(MainApplication.this)).getMember();
				if (m == null) {
					return null;
				}
				return new ApiClient.Identity(String.valueOf(m.getId()), m.getEncPass());
			}
		});
	}

	/**
	 * Passes the activity's current intent on every start, so the same intent is handed over again
	 * each time that activity restarts.
	 */
	public void handleIntent(Activity activity) {
		(new NotifyManager(this)).handleIntent(activity.getIntent());
	}

	public void closeDatabase() {
		// Does nothing if initDatabase never assigned a database.
		if (database == null) {
			return;
		}
		database.closeIfOpen();
	}

	/**
	 * Every registerReceiver call in this class comes here. The three-argument Context overload
	 * exists from API 26 (O), so older devices go through the AndroidUtils helper instead.
	 */
	@Override
	public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter,
	                               int flags) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return AndroidUtils.registerContextReceiver(this, receiver, filter, flags);
		}
		return super.registerReceiver(receiver, filter, flags);
	}
}
