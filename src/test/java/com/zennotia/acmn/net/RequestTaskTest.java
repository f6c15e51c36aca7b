/*
 * Runs RequestTask end to end against StubServers. setUp points ApiClient at the base URL resource
 * and at the mutable identity field. request() starts a task, waits on its future and then drains
 * the main looper so that the success or failure callback has stored its result in a field. The
 * tests read those fields to check a parsed login reply, a reply whose checksum fails under the
 * identity's secret, a reply with status false, and a request with no task.
 */
package com.zennotia.acmn.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zennotia.mobile.R;
import com.zennotia.mobile.testing.StubServers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    /**
     * JUnit builds a new instance for each test, so these fields start null every time.
     */
    private Application app;
    /**
     * Read by the config provider on each request, so a test sets it before calling request();
     * null sends no member identity.
     */
    private ApiClient.Identity identity;
    private ApiResult succeeded;
    private ApiResult failed;

    @Before
    public void setUp() {
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        // as MainApplication.initNetwork sets it up
        ApiClient.setConfigProvider(new ApiClient.ClientConfigProvider() {
            @Override
            public ApiClient.Identity id() {
                // The provider returns the field's current value, so assignments made after setUp
                // take effect.
                return identity;
            }

            @Override
            public String getBaseUrl() {
                return app.getString(R.string.base_url);
            }
        });
    }

    private void request(String task, Object data) throws Exception {
        new RequestTask(new RequestTask.ContextCallback(app) {
            @Override
            public void onRequestSuccess(ApiResult result) {
                succeeded = result;
            }

            @Override
            public void onRequestFailed(ApiResult result) {
                failed = result;
            }
        }, task, data).start().get(30, TimeUnit.SECONDS);
        // The callbacks are expected on the main looper, so without idling it both fields would
        // still be null after get returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loginIsCheckedAnsweredAndParsed() throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("email", "amy@example.com");
        params.put("encPass", "edfa027b443258837dacc87b04f021e7"); // md5 of amy12345
        // identity is still null here, so the login goes out with no member identity.
        request("app.member.login", params);

        assertNull(failed);
        assertTrue(succeeded.scOk());
        assertEquals("app.member.login", succeeded.getTask());
        JsonObject data = JsonParser.parseString(succeeded.getJsonData()).getAsJsonObject();
        assertEquals("", data.get("errMsg").getAsString());
        assertEquals(1001, data.getAsJsonObject("member").get("id").getAsLong());
        assertEquals("Y", data.getAsJsonObject("member").get("status").getAsString());
    }

    @Test
    public void replySignedForAnotherSecretFailsTheChecksum() throws Exception {
        // This secret differs from the one the reply is signed with, so the reply is rejected
        // before its data reaches onRequestSuccess.
        identity = new ApiClient.Identity("1001", "0123456789abcdef0123456789abcdef");
        request("app.config.data", new HashMap<>());

        assertNull(succeeded);
        assertEquals("checksum incorrect", failed.getMessage());
    }

    @Test
    public void statusFalseGoesToOnRequestFailed() throws Exception {
        // A null body is allowed; the reply has status false, and its message reaches
        // onRequestFailed unchanged.
        request("app.member.delete", null);

        assertNull(succeeded);
        assertEquals(false, failed.getStatus());
        assertEquals("請先登入", failed.getMessage());

        // no task to send: the result has no status at all, and still reaches a callback
        failed = null;
        request(null, null);
        assertNull(succeeded);
        assertEquals("empty", failed.getMessage());
    }
}
