// Stand-in for the JiGuang SDK's logger, which no registry serves: passes messages on to android.util.Log.
package cn.jiguang.logging;

import android.util.Log;

public class Logger {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
