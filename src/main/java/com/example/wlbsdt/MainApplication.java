/*
 * Stores the application context in a static field and, at process start, passes the saved privacy
 * consent to the push SDK's collection auth before any activity runs.
 */
package com.example.wlbsdt;

import android.app.Application;
import android.content.Context;

import cn.jiguang.api.utils.JCollectionAuth;

import app.bridge.AppConfig;

import util.PrefsStore;

public class MainApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化全局变量
        appContext = getApplicationContext();
        String collectionAuth = PrefsStore.getString("data", "JCollectionAuth", "", AppConfig.instance.getContext());
        // Any stored value other than exactly "true", including an empty one, keeps collection
        // turned off.
        boolean isAuthorized = collectionAuth.equals("true");
        JCollectionAuth.setAuth(this, isAuthorized);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

}
