/*
 * Stands up the services behind the realtime channel for a test. The constructor creates Paho's
 * MqttService and registers its binder for bindService. It then creates RmsgService, whose
 * connection map isConnected reads. stop destroys both and clears the cached realtime login. The
 * static call runs one request synchronously as another member by swapping ApiClient's config
 * provider, and always restores the previous one. waitFor keeps the paused main looper moving
 * while background threads answer.
 */
package com.zennotia.mobile.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.zennotia.acmn.net.ApiClient;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.acmn.net.RequestTask;
import com.zennotia.mobile.R;
import com.zennotia.mobile.mgr.RmsgManager;
import com.zennotia.mobile.service.RmsgService;

import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

/**
 * The host's part of the realtime channel: Robolectric creates no service that is bound, so this
 * creates Paho's MqttService, handed to the MqttAndroidClient that binds it, and the app's
 * RmsgService, as Android creates it when MainApplication binds it. call() runs a task as another
 * member, as that member's own phone would.
 */
public final class RealtimeChannel {
    public final ServiceController<MqttService> mqtt;
    public final ServiceController<RmsgService> rmsg;
    private final Application app;

    public RealtimeChannel(Application app) {
        this.app = app;
        mqtt = Robolectric.buildService(MqttService.class).create();
        // Registered before RmsgService is created, so any bind the app makes for MqttService is
        // answered with this running service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                mqtt.get().onBind(new Intent()));
        rmsg = Robolectric.buildService(RmsgService.class).create();
    }

    public boolean isConnected() {
        RmsgService.ConnectionInfo info = rmsg.get().connections.get(RmsgService.INTERACTIVE_MESSAGE);
        // Counts as connected only when the interactive-message entry exists, its connect token
        // has completed and its client reports connected; a connect still pending gives false.
        return info != null && info.token.isComplete() && info.token.getClient().isConnected();
    }

    /** Ends the services and forgets the member's MQTT login, which the next test's member must not inherit. */
    public void stop() {
        // The app's service is destroyed first, while the MQTT service it talks to still runs,
        // then the MQTT service itself.
        rmsg.destroy();
        mqtt.destroy();
        new RmsgManager(app).resetCache();
    }

    /**
     * Runs a task as the member and gives its jsonData (or "failed: " and the message). It runs on
     * the test's thread once the app's own requests are done, so none of them goes as this member.
     */
    public static String call(final Context context, final String memberId, final String encPass, String task,
            Map<String, Object> params) {
        // Waits until no AsyncTask is running in the pool, so none of the app's requests reads the
        // provider while it names this other member.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
        // The app's provider as it was; the finally block puts it back even if the request throws.
        ApiClient.ClientConfigProvider app = ApiClient.configProvider;
        ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
            @Override
            public ApiClient.Identity id() {
                return new ApiClient.Identity(memberId, encPass);
            }

            @Override
            public String getBaseUrl() {
                return context.getString(R.string.base_url);
            }
        });
        try {
            // doInBackground is called directly, so the request runs on the test's thread and its
            // result is ready on return.
            ApiResult result = new RequestTask(new RequestTask.ContextCallback(context), task, params).doInBackground();
            // A failed status gives "failed: " plus the message, so a caller that parses the
            // answer as JSON fails there.
            return result.getStatus() ? result.getJsonData() : "failed: " + result.getMessage();
        } finally {
            ApiClient.setConfigProvider(app);
        }
    }

    /** Runs the main looper until the condition holds (answers come on it), at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        // Each round moves the main looper 20 ms and sleeps 20 ms of real time so other threads
        // can progress. After 20 s of real time it throws. One more frame after success lets work
        // posted by the final step run.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Sessions.frames(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        Sessions.frames(20);
    }
}
