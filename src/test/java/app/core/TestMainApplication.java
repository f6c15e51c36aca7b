/*
 * Runs its setup before MainApplication.onCreate so everything the parent starts finds per-test
 * state. Static caches and the database helper are replaced, the stub servers are reset, and the
 * service binding and frame clock are configured. super.onCreate runs last.
 */
package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import com.zennotia.mobile.service.RmsgService;

/**
 * The app's MainApplication as the tests run it (robolectric.properties): the host reports the
 * bound service's component to the connection, as Android does (Robolectric reports none unless
 * told), and each test's start opens its own database and finds the stub server's seed data.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        // Each test has an application (and files) of its own; the database helper and the search
        // options' cache are static, so those left from an earlier test's files are dropped here,
        // and so is the member's MQTT login cached from them. The helper is set to one on this
        // test's files at once: a thread left from an earlier test that asks for it now gets this
        // one, and makes none on its own test's files for this test to use.
        db.AppDatabaseHelper.instance = new db.AppDatabaseHelper(this);
        com.zennotia.mobile.mgr.SrchMgr.optionCache.clear();
        new com.zennotia.mobile.mgr.RmsgManager(this).resetCache();
        com.zennotia.mobile.testing.StubServers.reset();
        // When the app binds RmsgService, the connection is handed this component name with a null
        // binder.
        shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, RmsgService.class), null);
        // Frames come as the clock moves, as on a phone: a drawn frame doesn't move the clock on by
        // itself, so an animation that starts itself again at its end (the badge's wiggle) lets
        // the looper go idle.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        // Runs last so the parent's start-up uses the fresh helper, caches and stubs set above.
        super.onCreate();
    }
}
