/*
 * Shared helpers that set up, drive and tear down the app's state in Robolectric tests.
 * storeMember and syncConfig run the app's own managers against the stub server and wait for their
 * answers. waitFor and frames advance the paused main looper in 20 ms steps, the only way posted
 * work and drawing happen. click, find and press act on shown views, and push hands a messaging
 * bundle straight to FcmMsgService. reset goes last in a test: it waits for background work, then
 * clears the database, the managers' static fields and the local broadcast singleton.
 */
package com.zennotia.mobile.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.zennotia.mobile.data.Member;
import com.zennotia.mobile.mgr.DataSyncManager;
import com.zennotia.mobile.mgr.MemberManager;
import com.zennotia.mobile.service.FcmMsgService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.core.MainApplication;
import db.AppDatabaseHelper;

/**
 * The app's state around a test: the stub server up, the member a test starts with (logged in on
 * the server and stored, as the login screen leaves it) and the static caches the next test must
 * not inherit.
 */
public final class Sessions {
    /**
     * Login emails and encPass values of the seeded member and agent; the pass values equal
     * RmsgServiceTest's.
     */
    public static final String AMY = "amy@example.com";
    public static final String AMY_PASS = "edfa027b443258837dacc87b04f021e7";
    public static final String AGENT = "agent.chen@example.com";
    public static final String AGENT_PASS = "3562ca04e1823f5c4c994162b64e6c75";

    private Sessions() {
    }

    /** Logs in on the stub server and stores the member, as the login screen does. */
    public static Member storeMember(Context context, String email, String encPass) {
        StubServers.start();
        // A one-element array lets the callback lambda hand the member out.
        final Member[] member = new Member[1];
        // the login answers through the screen that asked for it
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        new MemberManager(screen.get()).loginWithCredentials(email, encPass, null, false, null,
                (m, err) -> member[0] = m);
        waitFor(() -> member[0] != null);
        screen.destroy();
        // Saved through the given context, and read back to check the stored member is what later
        // managers will find.
        new MemberManager(context).saveMember(member[0]);
        assertNotNull(new MemberManager(context).getMember());
        return member[0];
    }

    /** Stores the server's config data (search options, cities, upload address), as the main page's start does. */
    public static void syncConfig(Context context) {
        StubServers.start();
        final boolean[] done = {false};
        // done is set whatever err holds, so this waits for the answer but does not check that the
        // sync succeeded.
        new DataSyncManager(context).fetchConfigData(err -> done[0] = true);
        waitFor(() -> done[0]);
    }

    /** Runs the main looper until the condition holds (requests answer on it), at most 20 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            frames(20);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        frames(20);
    }

    /** A manager's own thread (such as the one that saves the search options) is still running. */
    private static boolean managersAtWork() {
        // Looks at every thread other than the caller's and reports true if any frame in its stack
        // belongs to a class in the mgr package.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().startsWith("com.zennotia.mobile.mgr.")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Taps what shows the text: the text's view or the nearest clickable view around it. */
    public static void click(View root, String text) {
        // a user's taps are apart: the screens ignore a second tap within half a second
        frames(600);
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no view shows " + text);
        }
        // Climbs to the nearest clickable ancestor. If none is found before the root, the
        // outermost view reached is clicked.
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        frames(20);
    }

    /**
     * Lets the clock go on for that long, frame by frame as a phone's screen draws (the host draws
     * a frame only as the clock moves: robolectric's paused choreographer, TestMainApplication).
     */
    public static void frames(long millis) {
        // Steps of 20 ms: frames(600) runs 30 steps, and a length that is not a multiple of 20
        // rounds up, so 30 gives 2 steps (40 ms); zero or less runs none.
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** The host delivers a push of that type, text and value to the app's service; the one notification it posts. */
    public static Notification push(Context context, int type, String message, String value) {
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        // Cancels earlier notifications first, so the single notification counted below is this
        // push's.
        nm.cancelAll();
        Bundle data = new Bundle();
        // The push's data as the service reads it; message_id is "m" plus the type, so type 5
        // gives "m5".
        data.putString("message_type_rky", String.valueOf(type));
        data.putString("message_id", "m" + type);
        data.putString("message", message);
        data.putString("message_value", value);
        data.putString("created_at", String.valueOf(System.currentTimeMillis()));
        // setupService creates the service, and onMessageReceived is called directly on the test's
        // thread, so the notification is posted on return.
        Robolectric.setupService(FcmMsgService.class).onMessageReceived(new RemoteMessage(data));
        // Fails unless the push posted exactly one notification.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        return shadowOf(nm).getAllNotifications().get(0);
    }

    /** Presses a dialog's button; the dialog hands the press on through the main looper. */
    public static void press(Dialog dialog, int which) {
        ((AlertDialog) dialog).getButton(which).performClick();
        frames(20);
    }

    /**
     * Depth first, in child order: returns the first TextView, or subclass such as a Button, whose
     * text equals the given text, or null. String.valueOf turns a null text into "null".
     */
    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the requests still running finish (they read the member from the database), then drops
     * the database, the managers' caches of the member and the intro, and the in-process
     * broadcasts' receivers (the screens of the test, which would hear the next test's messages).
     */
    public static void reset(Context context) {
        // Waits first because running requests and manager threads still read the member from the
        // database that is closed next.
        waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0 && !managersAtWork());
        AppDatabaseHelper.getInstance(context).closeIfOpen();
        AppDatabaseHelper.instance = null;
        // Static caches of the member and the analysis info; resetting the loaded flags makes the
        // next read load them again.
        MemberManager.member = null;
        MemberManager.memberLoaded = false;
        MemberManager.analyzeInfo = null;
        MemberManager.analyzeInfoLoaded = false;
        MainApplication.cityId = -1;
        try {
            // LocalBroadcastManager keeps its singleton in the private field mInstance. Setting it
            // to null makes the next getInstance build a new one with no receivers; a reflection
            // failure becomes an IllegalStateException.
            Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            broadcasts.setAccessible(true);
            broadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
