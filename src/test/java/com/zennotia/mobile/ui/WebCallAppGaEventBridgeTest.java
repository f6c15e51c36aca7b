/*
 * Checks that the bridge a web page calls turns a JSON message into an analytics event. A FAQ page
 * is started against the stub servers, its adapter is swapped for one that records every event it
 * is asked to track, and messages are run through the bridge. tearDown resets the session state
 * with Sessions.reset after the test.
 */
package com.zennotia.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.zennotia.mobile.R;
import com.zennotia.mobile.activity.FaqActivity;
import com.zennotia.mobile.application.ActivityAdapter;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebCallAppGaEventBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    @Test
    public void anEventOfThePageIsRecordedWithItsParams() {
        StubServers.start();
        Intent intent = new Intent(app, FaqActivity.class).putExtra("loc", app.getString(R.string.web_url) + "/faq");
        FaqActivity page = Robolectric.buildActivity(FaqActivity.class, intent).setup().get();
        // the events the app hands to its analytics
        final List<ActivityAdapter.PushMessageBuilder> events = new ArrayList<>();
        // The adapter is replaced after setup, so only the events the bridge sends from here on
        // are recorded, and none reaches real analytics.
        page.adapter = new ActivityAdapter(page) {
            @Override
            public void track(PushMessageBuilder builder) {
                events.add(builder);
            }
        };

        WebCallAppGaEventBridge bridge = new WebCallAppGaEventBridge(page);
        // data.event becomes the event's name, and the other keys of data land in its bundle as
        // strings.
        bridge.run("{\"data\":{\"event\":\"faq_open\",\"topic\":\"publish\",\"index\":\"3\"}}");
        assertEquals(1, events.size());
        assertEquals("faq_open", events.get(0).name);
        assertEquals("publish", events.get(0).bundle.getString("topic"));
        assertEquals("3", events.get(0).bundle.getString("index"));

        // what is not an event is dropped
        bridge.run("[\"faq_open\"]");
        bridge.run("{\"data\":{\"topic\":\"publish\"}}");
        bridge.run("{\"event\":\"faq_open\"}");
        // None of them added an event, so only the first one is still recorded.
        assertTrue(events.size() == 1);
    }
}
