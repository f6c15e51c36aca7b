/*
 * Toggles one listing's favorite state three times through FavMgr against the stub server and
 * checks that the state flips each time. Unlike the anonymous setups elsewhere, ApiClient is given
 * a member identity here. toggle waits on the main looper for either handler method and then
 * insists on the success shape.
 */
package com.zennotia.mobile.mgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;
import com.zennotia.acmn.net.ApiClient;
import com.zennotia.acmn.net.ApiResult;
import com.zennotia.mobile.R;
import com.zennotia.mobile.data.Item;
import com.zennotia.mobile.testing.StubServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FavMgrTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Either a one-element array holding the failure message, or a two-element array of hid and
     * the new favorite state. It stays null until a handler runs.
     */
    private Object[] toggled;

    private boolean toggle(FavMgr manager, Item item) throws Exception {
        toggled = null;
        manager.toggleFavorite(item, new FavMgr.ToggleFavHandler() {
            @Override
            public void onFailed(ApiResult res) {
                toggled = new Object[]{res.getMessage()};
            }

            @Override
            public void onToggled(long hid, boolean isFavAfterToggle) {
                toggled = new Object[]{hid, isFavAfterToggle};
            }
        });
        // Waits up to about 15 seconds (300 times 50 ms), idling the main looper so a handler
        // posted there can fire.
        for (int i = 0; i < 300 && toggled == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Two elements means onToggled ran. A failure leaves only the message, and then this
        // assertion fails without reporting it.
        assertEquals(2, toggled.length);
        // The reported hid must match the hid 2003 of the item built in the test.
        assertEquals(2003L, toggled[0]);
        return (Boolean) toggled[1];
    }

    @Test
    public void favoriteIsToggledOnAndOffForTheMember() throws Exception {
        StubServers.start();
        ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
            @Override
            public ApiClient.Identity id() {
                return new ApiClient.Identity("1003", "fe5b0fb05dab26140d119a298156e7db");
            }

            @Override
            public String getBaseUrl() {
                return context.getString(R.string.base_url);
            }
        });
        FavMgr manager = new FavMgr(context);
        Item item = new Gson().fromJson("{\"hid\":2003,\"objind\":\"S\"}", Item.class);

        // The starting state is not assumed. The test only checks that the second call reverses
        // the first and the third reverses it back.
        boolean first = toggle(manager, item);
        boolean second = toggle(manager, item);
        assertNotEquals(first, second);
        assertEquals(first, toggle(manager, item));
    }
}
