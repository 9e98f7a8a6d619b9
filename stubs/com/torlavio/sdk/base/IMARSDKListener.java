// Plain stand-in for the MARSDK host that loads this plug-in; no registry serves it.
package com.torlavio.sdk.base;

import com.torlavio.sdk.verify.UToken;

public interface IMARSDKListener {
    void onLoginResult(String data);

    void onLogout();

    void onResult(int code, String msg);

    void onPayResult(int code, String msg);

    void onAuthResult(UToken uToken);

    void onSwitchAccount(String result);

    void onRedeemResult(String data);
}
