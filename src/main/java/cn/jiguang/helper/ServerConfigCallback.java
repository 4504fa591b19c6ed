/*
 * Copies the app key and the version fields from the event bundle and returns Boolean.TRUE to mark
 * the event handled. Any other event, or a null bundle, returns null and leaves the fields
 * untouched. The fields keep the values from the last event 10, and versionCode is 0 when jversion
 * is absent.
 */
package cn.jiguang.helper;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.commons.event.EventCallback;
import cn.jiguang.logging.Logger;

/**
 * Answers event 10, the server config init that JCommonHelper.initServerConfig dispatches, and keeps
 * the app key and SDK version it carries. Other events are left to other callbacks.
 */
public class ServerConfigCallback implements EventCallback {
    public String appKey;
    public String versionName;
    public int versionCode;

    @Override
    public Object onEvent(Context context, int event, String action, Bundle bundle, Object... args) {
        if (event != 10 || bundle == null) {
            return null;
        }
        appKey = bundle.getString("appKey");
        versionName = bundle.getString("jversion_name");
        versionCode = bundle.getInt("jversion");
        Logger.d("ServerConfigCallback", "server config for " + appKey + " " + versionName);
        return Boolean.TRUE;
    }
}
