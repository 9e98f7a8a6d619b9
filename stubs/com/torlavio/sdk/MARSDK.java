// Plain stand-in for the MARSDK host that loads this plug-in; no registry serves it.
package com.torlavio.sdk;

import android.app.Application;

import com.torlavio.sdk.base.IMARSDKListener;

public class MARSDK {
    private static final MARSDK instance = new MARSDK();
    private Application application;
    private String severUserID;
    private IMARSDKListener listener;

    public static MARSDK getInstance() {
        return instance;
    }

    public void onAppCreate(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    /** Set by login verification. */
    public void setSeverUserID(String severUserID) {
        this.severUserID = severUserID;
    }

    public String getSeverUserID() {
        return severUserID;
    }

    public void setSDKListener(IMARSDKListener listener) {
        this.listener = listener;
    }

    /** Hands a result on to the listener; code 4: login verified. */
    public void onResult(int code, String msg) {
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }
}
