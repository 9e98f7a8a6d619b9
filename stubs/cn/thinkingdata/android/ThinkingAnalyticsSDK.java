// Small working replacement for ThinkingData's Android SDK, which no registry here serves: each
// event is POSTed as JSON to the server url + "/sync", on the calling thread.
package cn.thinkingdata.android;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final int TIMEOUT_MS = 3000;
    private static final Map<String, ThinkingAnalyticsSDK> instances = new HashMap<>();

    public enum AutoTrackEventType {
        APP_INSTALL, APP_START, APP_END, APP_VIEW_SCREEN, APP_CLICK, APP_CRASH
    }

    private final String appId;
    private final String serverUrl;
    private final JSONObject superProperties = new JSONObject();
    /**
     * This is a fresh random id per instance until identify is called, whereas the ThinkingData
     * SDK keeps its distinct id across launches.
     */
    private String distinctId = UUID.randomUUID().toString();

    private ThinkingAnalyticsSDK(String appId, String serverUrl) {
        this.appId = appId;
        this.serverUrl = serverUrl;
    }

    /** Creates the instance for this app id on the first call and returns the kept one after. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId, String serverUrl) {
        ThinkingAnalyticsSDK sdk = instances.get(appId);
        if (sdk == null) {
            sdk = new ThinkingAnalyticsSDK(appId, serverUrl);
            instances.put(appId, sdk);
        }
        return sdk;
    }

    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        return instances.get(appId);
    }

    public void identify(String distinctId) {
        this.distinctId = distinctId;
    }

    public void setSuperProperties(JSONObject properties) {
        try {
            merge(superProperties, properties);
        } catch (JSONException e) {
            Log.e(TAG, "super properties not set: " + e);
        }
    }

    /** The event's own properties override the super properties of the same name. */
    public void track(String eventName, JSONObject properties) {
        try {
            send("track", eventName, merge(merge(new JSONObject(), superProperties), properties));
        } catch (JSONException e) {
            Log.e(TAG, "event " + eventName + " dropped: " + e);
        }
    }

    public void user_set(JSONObject properties) {
        send("user_set", null, properties);
    }

    public void user_setOnce(JSONObject properties) {
        send("user_setOnce", null, properties);
    }

    /** Only install and start are sent; the other types need lifecycle and crash hooks. */
    public void enableAutoTrack(List<AutoTrackEventType> types) {
        if (types.contains(AutoTrackEventType.APP_INSTALL)) {
            // This stub sends ta_app_install on every call, whereas the ThinkingData SDK reports
            // it only on an app's first launch.
            track("ta_app_install", new JSONObject());
        }
        if (types.contains(AutoTrackEventType.APP_START)) {
            track("ta_app_start", new JSONObject());
        }
    }

    private static JSONObject merge(JSONObject into, JSONObject from) throws JSONException {
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, from.get(key));
        }
        return into;
    }

    /**
     * The ThinkingData SDK queues events and uploads them in batches off the calling thread. Here
     * each event is posted at once and blocks for up to two 3-second timeouts.
     */
    private void send(String type, String eventName, JSONObject properties) {
        HttpURLConnection connection = null;
        try {
            String event = new JSONObject()
                    .put("#type", type)
                    .putOpt("#event_name", eventName)
                    .put("#distinct_id", distinctId)
                    .put("#time", System.currentTimeMillis())
                    .put("#app_id", appId)
                    .put("properties", properties)
                    .toString();
            Log.d(TAG, event);
            connection = (HttpURLConnection) new URL(serverUrl + "/sync").openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(event.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, type + " dropped: HTTP " + code);
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, type + " dropped: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
