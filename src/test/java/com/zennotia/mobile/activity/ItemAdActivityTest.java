/*
 * Checks how the ad payment page reports its result. The page is a WebView screen that
 * WvActivityTest.open starts at the site's deduct-confirm address, and its WebViewClient callbacks
 * decide when it finishes. reach loads an address, replays the client's start and finish callbacks
 * and idles the main looper. paid asserts that the page finished with RESULT_OK and reads the succ
 * flag from its result intent. Across the tests, succ is true only when the success address was
 * passed before the page finished or the member went back.
 */
package com.zennotia.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.zennotia.mobile.R;
import com.zennotia.mobile.testing.Sessions;
import com.zennotia.mobile.testing.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ItemAdActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The site root from resources; every pay address in these tests is built on it.
     */
    private final String site = app.getString(R.string.web_url);

    @Before
    public void setUp() {
        StubServers.start();
    }

    @After
    public void tearDown() {
        Sessions.reset(app);
    }

    private ItemAdActivity payPage() {
        return WvActivityTest.open(ItemAdActivity.class, new Intent().putExtra("loc", site + "/pay/deduct_confirm?ehid=S1"));
    }

    /** The pay page's WebView reaches the address and finishes loading it. */
    private void reach(ItemAdActivity page, String url) {
        page.webView.loadUrl(url);
        WebViewClient client = shadowOf(page.webView).getWebViewClient();
        client.onPageStarted(page.webView, url, null);
        client.onPageFinished(page.webView, url);
        // Idling the main looper runs work the callbacks posted, such as finishing the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean paid(ItemAdActivity page) {
        ShadowActivity shadow = shadowOf(page);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // A missing result intent counts as unpaid.
        return shadow.getResultIntent() != null && shadow.getResultIntent().getBooleanExtra("succ", false);
    }

    @Test
    public void theAdIsPaidOnlyWhenThePayPageReachesItsSuccessAddress() {
        ItemAdActivity page = payPage();
        reach(page, site + "/pay/deduct_confirm/success?ehid=S1&order=7");
        // The success address alone leaves the page open; the later finish address closes it and
        // reports the payment.
        assertFalse(page.isFinishing());
        reach(page, site + "/pay/deduct_confirm/finish");
        assertTrue(paid(page));
    }

    @Test
    public void aPayPageLeftBeforeItsSuccessIsNotPaid() {
        // the page ends on its finish address (or a login) without passing the success one
        ItemAdActivity page = payPage();
        reach(page, site + "/item/status/finish");
        assertFalse(paid(page));

        page = payPage();
        reach(page, site + "/mfunc/login");
        assertFalse(paid(page));

        // the member goes back out of the pay page
        page = payPage();
        // Going back without passing the success address finishes the page with no result intent
        // at all.
        page.onBackPressed();
        Sessions.waitFor(page::isFinishing);
        assertFalse(paid(page));
        assertNull(shadowOf(page).getResultIntent());
    }

    @Test
    public void backAfterTheSuccessAddressReportsThePayment() {
        ItemAdActivity page = payPage();
        reach(page, site + "/pay/deduct_confirm/success?ehid=S1&order=7");
        // Going back after the success address also reports the payment.
        page.onBackPressed();
        Sessions.waitFor(page::isFinishing);
        assertTrue(paid(page));
    }
}
