// Plain stand-in for the MARSDK host that loads this plug-in; no registry serves it.
package com.torlavio.sdk;

public interface IAction {
    boolean isSupportMethod(String name);

    void register(SDKParams params);

    void login(SDKParams params);

    void buy(SDKParams params);

    void purchase(SDKParams params);

    void createRole(SDKParams params);

    void enterGame(SDKParams params);

    void levelUp(SDKParams params);

    void task(SDKParams params);

    void customEvent(String event, SDKParams params);
}
