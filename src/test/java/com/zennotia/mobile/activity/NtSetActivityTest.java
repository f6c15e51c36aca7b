/*
 * Checks that a notification switch turned off in NtSetActivity is saved and reads back off on a
 * new screen, while the other switches stay on. setUp starts the servers and stores a logged-in
 * member before any screen opens. open waits until newItemSwitch is shown and the adapter is idle,
 * so the switches hold the loaded settings.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NtSetActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServers.start();
        Sessions.storeMember(app, Sessions.AMY, Sessions.AMY_PASS);
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private NtSetActivity open() {
        NtSetActivity settings = Robolectric.buildActivity(NtSetActivity.class).setup().get();
        Sessions.waitFor(() -> settings.newItemSwitch.getVisibility() == View.VISIBLE && settings.adapter.isIdle());
        return settings;
    }

    @Test
    public void aSwitchTurnedOffReadsBackOff() {
        NtSetActivity settings = open();
        assertTrue(settings.newItemSwitch.isChecked());
        settings.newItemSwitch.performClick();
        // Waiting for idle again lets the save request finish before a second screen reads the
        // settings back.
        Sessions.waitFor(() -> settings.adapter.isIdle());

        NtSetActivity again = open();
        // Only the switch clicked changes; itemSwitch and itemPriceSwitch keep their on state.
        assertFalse(again.newItemSwitch.isChecked());
        assertTrue(again.itemSwitch.isChecked());
        assertTrue(again.itemPriceSwitch.isChecked());
    }
}
