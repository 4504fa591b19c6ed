// Stand-in for the JiGuang SDK's app key lookup, which no registry serves: reads JPUSH_APPKEY from the manifest meta-data.
package cn.jiguang.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AppKeyHelper {
    @SuppressWarnings("deprecation")
    public static String getAppKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData == null) {
                return null;
            }
            Object value = metaData.get("JPUSH_APPKEY");
            return value == null ? null : String.valueOf(value);
        } catch (Exception e) {
            return null;
        }
    }
}
