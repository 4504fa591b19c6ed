// Stand-in for the JiGuang SDK's process information helper, which no registry serves.
package cn.jiguang.app;

import android.app.Application;
import android.content.Context;

public class ContextInfo {
    public static String getConfigSuffix(Context context) {
        String processName = Application.getProcessName();
        if (processName == null || processName.equals(context.getPackageName())) {
            return "";
        }
        int colon = processName.indexOf(':');
        return "_" + (colon >= 0 ? processName.substring(colon + 1) : processName);
    }
}
