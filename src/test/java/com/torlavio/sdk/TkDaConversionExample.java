/*
 * Runs the plug-in once end to end under Robolectric, in the order a host would. It registers the
 * application with the host singleton, initializes the analytics SDK from a settings map, sets the
 * verified user id, and then drives one activity-bound conversion object and a host result.
 */
package com.torlavio.sdk;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the MARSDK host's part, then sends a custom event, a buy and the login result.
 * Events go to -Dtkda.url (default http://127.0.0.1:8090); each is logged to stdout.
 */
@RunWith(RobolectricTestRunner.class)
public class TkDaConversionExample {

    @Test
    public void run() {
        // Sends android.util.Log output to the console, including each event that the analytics
        // SDK logs before posting it.
        ShadowLog.stream = System.out;
        // The application is registered before initSDKInApplication, which is the same order the
        // tests use.
        MARSDK.getInstance().onAppCreate(RuntimeEnvironment.getApplication());
        Map<String, String> settings = new HashMap<>();
        settings.put("TKDA_APPID", "example-app");
        // Events are POSTed to this base url plus /sync, so any receiver must listen on that path.
        settings.put("TKDA_SERVEL_URL", System.getProperty("tkda.url", "http://127.0.0.1:8090"));
        settings.put("TKDA_CHANNEL", "example");
        TkDaConversionSDK.getInstance().initSDKInApplication(new SDKParams(settings));
        MARSDK.getInstance().setSeverUserID("user-1001");

        // Robolectric creates and fully sets up the activity before the conversion object is built
        // around it.
        TkDaConversion conversion = new TkDaConversion(Robolectric.buildActivity(Activity.class).setup().get());
        Map<String, String> stage = new HashMap<>();
        stage.put("stage", "3");
        stage.put("result", "win");
        conversion.customEvent("stage_clear", new SDKParams(stage));
        Map<String, String> buy = new HashMap<>();
        buy.put("targetID", "sword");
        buy.put("targetCount", "1");
        buy.put("amount", "30");
        conversion.buy(new SDKParams(buy));
        // Code 4 is the only result the tests expect to be reported, as sdk_report_login_success.
        MARSDK.getInstance().onResult(4, "login verified");
    }
}
