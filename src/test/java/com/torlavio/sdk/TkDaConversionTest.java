/*
 * Checks what the conversion plug-in reports by pointing its server url at an in-process HTTP
 * server, which parses each POSTed body as JSON and collects it. Each test calls start, which
 * follows the host's setup order (application, verified user id, SDK init, activity) and returns
 * the conversion object. The assertions then look up collected events by name through names and
 * properties. Tests that care only about later events clear the list after init, because init
 * itself sends four events.
 */
package com.torlavio.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sets the plug-in going as the host does, with a receiver on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class TkDaConversionTest {
    /**
     * The list is copy-on-write because the server's handler thread adds to it while the test
     * thread reads it. The stub SDK waits for each response, so an event is already in the list
     * when the call that sent it returns.
     */
    private final List<JSONObject> received = new CopyOnWriteArrayList<>();
    private HttpServer receiver;

    @Before
    public void startReceiver() throws IOException {
        // Port 0 lets the system pick a free port, which start reads back. A backlog of 0 means
        // the system default.
        receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/sync", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                received.add(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
            } catch (JSONException e) {
                // A body that is not valid JSON is rethrown as IOException, which aborts the
                // exchange without recording anything.
                throw new IOException(e);
            }
            // A length of -1 declares an empty response body. 200 is the only code the SDK stub
            // treats as success.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();
    }

    @After
    public void stopReceiver() {
        receiver.stop(0);
    }

    /** The singletons outlive each test, so every test gives its own app id. */
    private TkDaConversion start(String appId, String channel) {
        Map<String, String> settings = new HashMap<>();
        // A null appId leaves the key out entirely, which is how the no-app-id case is tested.
        if (appId != null) {
            settings.put("TKDA_APPID", appId);
        }
        // The SDK appends /sync to this url, which matches the context registered in
        // startReceiver.
        settings.put("TKDA_SERVEL_URL", "http://127.0.0.1:" + receiver.getAddress().getPort());
        if (channel != null) {
            settings.put("TKDA_CHANNEL", channel);
        }
        MARSDK.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        // The user id is set before init so that the init events carry it as #distinct_id. The
        // test asserts this with user-init-app.
        MARSDK.getInstance().setSeverUserID("user-" + appId);
        TkDaConversionSDK.getInstance().initSDKInApplication(new SDKParams(settings));
        return new TkDaConversion(Robolectric.buildActivity(Activity.class).setup().get());
    }

    private static SDKParams params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        // Arguments alternate key and value, so params("k", "v") gives {k=v}. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new SDKParams(map);
    }

    /** Each received event's name, or its type where it has none. */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : received) {
            // User events have no #event_name, because putOpt skips a null name, so they are named
            // by #type, such as user_set.
            names.add(event.optString("#event_name", event.optString("#type")));
        }
        return names;
    }

    private JSONObject properties(String name) throws JSONException {
        // Takes the first event with that name. An absent name gives index -1, and get then
        // throws.
        return received.get(names().indexOf(name)).getJSONObject("properties");
    }

    @Test
    public void initReportsTheUserAndAppStartUnderTheVerifiedUserId() throws JSONException {
        start("init-app", "store");

        // The order is asserted too: both user property calls come before the auto-tracked install
        // and start events.
        assertEquals(Arrays.asList("user_set", "user_setOnce", "ta_app_install", "ta_app_start"), names());
        for (JSONObject event : received) {
            assertEquals("user-init-app", event.getString("#distinct_id"));
        }
        assertEquals("store", properties("user_set").getString("Channel"));
        assertTrue(properties("user_setOnce").has("RegisterTime"));
        assertEquals("store", properties("ta_app_install").getString("Channel"));
        assertEquals("store", properties("ta_app_start").getString("Channel"));
    }

    @Test
    public void initWithoutAppIdSendsNothingAndWithoutChannelUsesDefault() throws JSONException {
        // With no app id, nothing may arrive, either from init or from a later event.
        start(null, "store").customEvent("dropped", params("k", "v"));
        assertTrue(received.isEmpty());

        // A second start in the same test re-runs onAppCreate and init under a new app id, with no
        // channel given.
        start("default-channel-app", null);
        assertEquals("_default", properties("ta_app_start").getString("Channel"));
    }

    @Test
    public void customEventCarriesOnlyItsOwnPropertiesAndChannel() throws JSONException {
        TkDaConversion conversion = start("custom-app", "store");
        // Drops the four init events so that only the custom events are checked.
        received.clear();

        conversion.customEvent("stage_clear", params("stage", "3", "result", "win"));
        conversion.customEvent("shop_open", params("tab", "gems"));
        // An empty event name sends nothing, so only two names arrive.
        conversion.customEvent("", params("k", "v"));

        assertEquals(Arrays.asList("stage_clear", "shop_open"), names());
        JSONObject first = properties("stage_clear");
        assertEquals("3", first.getString("stage"));
        assertEquals("win", first.getString("result"));
        assertEquals("store", first.getString("Channel"));
        JSONObject second = properties("shop_open");
        // The first event's properties must not carry over into the next one.
        assertFalse(second.has("stage") || second.has("result"));
        assertEquals("store", second.getString("Channel"));
    }

    @Test
    public void onlyVerifiedLoginIsReported() {
        start("login-app", "store");
        received.clear();

        // Code 1 must send nothing; only the verified-login code 4 yields an event.
        MARSDK.getInstance().onResult(1, "other result");
        MARSDK.getInstance().onResult(4, "login verified");

        assertEquals(Arrays.asList("sdk_report_login_success"), names());
    }

    @Test
    public void eventsThisChannelDoesNotReportSendNothing() {
        TkDaConversion conversion = start("silent-app", "store");
        received.clear();
        SDKParams params = params("targetID", "sword", "targetCount", "2", "amount", "30", "price", "6",
                "productCount", "1", "levelup", "5", "startLevel", "3");

        // The method reports itself as supported even though calling it sends nothing for this
        // channel.
        assertTrue(conversion.isSupportMethod("register"));
        conversion.register(params);
        conversion.login(params);
        conversion.buy(params);
        conversion.purchase(params);
        conversion.createRole(params);
        conversion.enterGame(params);
        conversion.levelUp(params);
        conversion.task(params);

        // Even with all these keys supplied, none of the eight calls reached the receiver.
        assertTrue(received.isEmpty());
    }
}
