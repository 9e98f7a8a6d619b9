/*
 * Wraps ThinkingData analytics in a lazily created singleton. Calls must come in order:
 * parseSDKParams, usually via initSDKInApplication, stores the app id, server URL and channel.
 * initSDK then builds the tracker from the application's base context, identifies the user, sets
 * channel and registration-time properties, and enables automatic tracking. It also registers a
 * listener that reports login success. The tracker field stays null until that set-up succeeds,
 * and customEvent silently drops events until then.
 */
package com.torlavio.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

import com.torlavio.sdk.base.IMARSDKListener;
import com.torlavio.sdk.log.Log;
import com.torlavio.sdk.verify.UToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TkDaConversionSDK {
    private static TkDaConversionSDK instance;
    private String tkda_app_id;
    private String tkda_server_url;
    private String tkda_channel = "_default";
    private ThinkingAnalyticsSDK thinkingAnalyticsSDK = null;

    private TkDaConversionSDK() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static TkDaConversionSDK getInstance() {
        if (instance == null) {
            instance = new TkDaConversionSDK();
        }
        return instance;
    }

    /**
     * 设置参数 必须在Application中初始化
     *
     * @param params
     */
    public void initSDKInApplication(SDKParams params) {
        parseSDKParams(params);
        Log.d("MARSDK", "rangersAppLog request param ");
    }

    /**
     * 获取用户配置的参数
     *
     * @param params
     */
    public void parseSDKParams(SDKParams params) {
        if (params == null) {
            return;
        }

        // A missing key becomes an empty string, which later makes initThinkingDataSdk abort
        // without creating a tracker.
        tkda_app_id = params.contains("TKDA_APPID") ? params.getString("TKDA_APPID") : "";
        tkda_server_url = params.contains("TKDA_SERVEL_URL") ? params.getString("TKDA_SERVEL_URL") : "";
        // The channel falls back to "_default" when the key is absent, matching the field's
        // initial value.
        tkda_channel = params.contains("TKDA_CHANNEL") ? params.getString("TKDA_CHANNEL") : "_default";
    }

    /**
     * 初始化ThinkingData SDK
     */
    public void initSDK() {
        // Does nothing when MARSDK has no application yet, leaving the tracker null.
        if (MARSDK.getInstance().getApplication() != null) {
            initThinkingDataSdk(MARSDK.getInstance().getApplication().getBaseContext());
        }
    }

    /**
     * 充值接口，此渠道不上报
     */
    public void pay(double money, int currencyNum) {
    }

    /**
     * 游戏内购买道具，此渠道不上报
     */
    public void buy(String item, int itemNum, double priceNum) {
    }

    /**
     * 开始关卡，此渠道不上报
     */
    public void startLevel(String level) {
    }

    /**
     * 失败关卡，此渠道不上报
     */
    public void failLevel(String levelid) {
    }

    /**
     * 完成关卡，此渠道不上报
     */
    public void finishLevel(String levelid) {
    }

    /**
     * 玩家升级，此渠道不上报
     */
    public void levelup(int level) {
    }

    /**
     * 该接口作为用户自定义事件上报接口 eventName 与 eventParam 均不支持空，若出现空参数，
     * 则直接返回不上报
     */
    public void customEvent(String eventName, Map<String, String> eventParam) {
        // An empty but non-null map still passes this check and is tracked as an event with no
        // properties, as the login-success report does.
        if (TextUtils.isEmpty(eventName) || eventParam == null) {
            return;
        }
        // Events sent before set-up has succeeded are dropped here rather than queued.
        if (this.thinkingAnalyticsSDK != null) {
            this.thinkingAnalyticsSDK.track(eventName,getThinkingDataEventParam(eventParam));
        }
    }

    public void initThinkingDataSdk(Context context) {
        Log.d("MARSDK", "TkDaConversionSDK initThinkingDataSdk");
        if (TextUtils.isEmpty(tkda_app_id) || TextUtils.isEmpty(tkda_server_url)) {
            Log.e("MARSDK", " ThinkingData param is empty");
            return;
        }
        // The three-argument call registers the app id with its server URL; the tracker kept in
        // the field is then looked up by app id alone.
        ThinkingAnalyticsSDK.sharedInstance(context, tkda_app_id, tkda_server_url);
        thinkingAnalyticsSDK = ThinkingAnalyticsSDK.sharedInstance(context, tkda_app_id);
        // The user is identified only if MARSDK already holds a server user id at the time set-up
        // runs.
        if (!TextUtils.isEmpty(MARSDK.getInstance().getSeverUserID())) {
            Log.e("MARSDK", "TkDaConversionSDK report userId");
            thinkingAnalyticsSDK.identify(MARSDK.getInstance().getSeverUserID());
        } else {
            Log.e("MARSDK", "TkDaConversionSDK not report userId");
        }
        // Properties are set before auto tracking is enabled, so events recorded from here on
        // carry the channel.
        setProperties();
        List<ThinkingAnalyticsSDK.AutoTrackEventType> autoTrackEventTypes = new ArrayList<>();
        autoTrackEventTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_INSTALL);
        autoTrackEventTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_START);
        autoTrackEventTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_END);
        autoTrackEventTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_VIEW_SCREEN);
        autoTrackEventTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CLICK);
        autoTrackEventTypes.add(ThinkingAnalyticsSDK.AutoTrackEventType.APP_CRASH);
        thinkingAnalyticsSDK.enableAutoTrack(autoTrackEventTypes);
        // Of this listener's callbacks, only onResult does anything.
        MARSDK.getInstance().setSDKListener(new IMARSDKListener() {
            @Override
            public void onLoginResult(String data) {

            }

            @Override
            public void onLogout() {

            }

            @Override
            public void onResult(int code, String msg) {
                // 4: 登录验证成功
                if (code == 4) {
                    Log.d("MARSDK", "TkDaConversionSDK login success report thinkingData");
                    // Goes through customEvent, so it is tracked only while the tracker field is
                    // set.
                    TkDaConversionSDK.this.customEvent("sdk_report_login_success", new HashMap<>());
                }
            }

            @Override
            public void onPayResult(int code, String msg) {

            }

            @Override
            public void onAuthResult(UToken uToken) {

            }

            @Override
            public void onSwitchAccount(String result) {

            }

            @Override
            public void onRedeemResult(String data) {

            }

        });
    }

    public void setProperties() {
        Log.d("MARSDK", "TkDaConversionSDK setProperties");
        // 超级属性，对当前APP所有事件都有效
        try {
            JSONObject properties = new JSONObject();
            // A super property is attached to every event this tracker sends.
            properties.put("Channel", this.tkda_channel);
            thinkingAnalyticsSDK.setSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 设置用户属性
        try {
            JSONObject properties = new JSONObject();
            properties.put("Channel", this.tkda_channel);
            // user_set overwrites the Channel user property on each set-up.
            thinkingAnalyticsSDK.user_set(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 首次设置用户属性
        try {
            JSONObject properties = new JSONObject();
            properties.put("RegisterTime", getTodayDate("yyyy-MM-dd HH:mm:ss.SSS"));
            // user_setOnce keeps the first value, so RegisterTime records the time of the first
            // set-up, not later ones.
            thinkingAnalyticsSDK.user_setOnce(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTodayDate(String formatStr) {
        // The fixed locale keeps the digits and format independent of device settings; the time
        // itself comes from the device clock in its default time zone.
        return new SimpleDateFormat(formatStr, Locale.CHINA).format(new Date(System.currentTimeMillis()));
    }

    /**
     * Shared between calls and replaced by each call to getThinkingDataEventParam.
     */
    private JSONObject thinkingDataJsonObject;

    public JSONObject getThinkingDataEventParam(Map<String, String> custom) {
        // A fresh object is built each call, so an object returned earlier is not changed by later
        // calls.
        thinkingDataJsonObject = new JSONObject();
        try {
            // Each entry is copied as a string value; if put throws, the loop stops and the object
            // holds only the keys added before the failure.
            for (String key : custom.keySet()) {
                thinkingDataJsonObject.put(key, custom.get(key));
            }
        } catch (JSONException e) {
        }
        return thinkingDataJsonObject;
    }

}
