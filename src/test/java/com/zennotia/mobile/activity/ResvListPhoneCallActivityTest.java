package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.ui.HouseListAdapter;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reservation phone-call list (job 23): the listings near one listing, each with a call button. */
@RunWith(RobolectricTestRunner.class)
public class ResvListPhoneCallActivityTest {

    @Before
    public void setUp() {
        StubServers.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    @After
    public void tearDown() {
        Sessions.reset(RuntimeEnvironment.getApplication());
    }

    @Test
    public void callingANearbyListingDialsItsOwnerAndMarksItCalled() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResvListPhoneCallActivity.class)
                .putExtra("hid", 2001L).putExtra("objind", "S");
        ResvListPhoneCallActivity activity = Robolectric.buildActivity(ResvListPhoneCallActivity.class, intent).setup().get();
        View root = activity.findViewById(android.R.id.content);
        Sessions.waitFor(() -> Sessions.find(root, "撥打電話") != null);

        Sessions.click(root, "撥打電話");
        Sessions.waitFor(() -> !activity.resvHids.isEmpty());

        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0922333444", dial.getDataString());
        assertNotNull(Sessions.find(root, "再打一次"));
    }

    /** A card that the list recycles from the first place to the last has its outer margin again, and its inner one. */
    @Test
    public void aCardRecycledFromTheFirstPlaceToTheLastHasItsMarginsAgain() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResvListPhoneCallActivity.class)
                .putExtra("hid", 2001L).putExtra("objind", "S");
        ResvListPhoneCallActivity activity = Robolectric.buildActivity(ResvListPhoneCallActivity.class, intent).setup().get();
        HouseListAdapter cards = activity.listView.adapter;
        Sessions.waitFor(() -> cards.getItemCount() > 1);

        HouseListAdapter.ItemViewHolder card = cards.onCreateViewHolder(activity.listView.recyclerView, 0);
        cards.onBindViewHolder(card, 0);
        int margin = card.itemCard.innerLayout.getPaddingLeft();
        cards.onBindViewHolder(card, cards.getItemCount() - 1);
        assertEquals(0, card.itemCard.innerLayout.getPaddingLeft());
        assertEquals(margin, card.itemCard.innerLayout.getPaddingRight());
        View inner = card.itemCard.detailLayout;
        assertEquals(inner.getPaddingTop(), inner.getPaddingRight());
    }
}
