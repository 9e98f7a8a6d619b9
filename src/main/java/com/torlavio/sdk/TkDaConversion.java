/*
 * Adapts the generic IAction hooks to the TkDaConversionSDK singleton. The constructor starts
 * analytics set-up, and each hook reads named values from SDKParams and passes them to the
 * matching SDK method. The register, login, createRole and enterGame hooks do nothing. Only
 * customEvent reaches a method that actually tracks; buy, purchase, levelUp and task forward to
 * SDK methods whose bodies are empty for this channel.
 */
package com.torlavio.sdk;

import android.app.Activity;

public class TkDaConversion implements IAction {

    public TkDaConversion(Activity context) {
        // Set-up only builds a tracker if parseSDKParams has already stored an app id and server
        // URL; otherwise initThinkingDataSdk logs and returns.
        TkDaConversionSDK.getInstance().initSDK();
    }

    @Override
    public boolean isSupportMethod(String name) {
        // Returns true for every name, including hooks whose bodies are empty.
        return true;
    }

    @Override
    public void register(SDKParams params) {

    }

    @Override
    public void login(SDKParams params) {

    }

    @Override
    public void buy(SDKParams params) {
        String item = params.getString("targetID");
        int num = params.getInt("targetCount");
        int costAmount = params.getInt("amount");
        TkDaConversionSDK.getInstance().buy(item,num,costAmount);

    }

    @Override
    public void purchase(SDKParams params) {
        int money = params.getInt("price");
        int num=params.getInt("productCount");
        TkDaConversionSDK.getInstance().pay(money,num);

    }


    @Override
    public void createRole(SDKParams params) {

    }

    @Override
    public void enterGame(SDKParams params) {

    }

    @Override
    public void levelUp(SDKParams params) {
        int levelup = params.getInt("levelup");
        TkDaConversionSDK.getInstance().levelup(levelup);

    }

    @Override
    public void task(SDKParams params) {
        // Only the first key found is used, checked in start, fail, finish order; params with none
        // of these keys do nothing.
        if(params.contains("startLevel")){
            String level = params.getString("startLevel");
            TkDaConversionSDK.getInstance().startLevel(level);
        }else if(params.contains("failLevel")){
            String level=params.getString("failLevel");
            TkDaConversionSDK.getInstance().failLevel(level);
        }else if(params.contains("finishLevel")){
            String level=params.getString("finishLevel");
           TkDaConversionSDK.getInstance().finishLevel(level);
        }
    }

    @Override
    public void customEvent(String event, SDKParams params) {
        // The params' map is passed unchanged; customEvent drops the event if the name is empty or
        // the map is null.
        TkDaConversionSDK.getInstance().customEvent(event,params.getConfings());
    }


}
