// Stand-in for the JPush SDK's JPushInterface, which no registry serves: no network; it keeps what it is told.
package cn.jpush.android.api;

import android.content.Context;

import cn.jiguang.helper.JCommonHelper;

public class JPushInterface {
    public static boolean initialized;
    public static boolean stopped;
    public static int badgeNumber;
    public static String alias;
    public static int aliasSequence;

    public static void init(Context context) {
        initialized = true;
        //the SDK's init loads its server config
        JCommonHelper.initServerConfig(context);
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void setBadgeNumber(Context context, int num) {
        badgeNumber = num;
    }

    /**
     * The JPush SDK sends the alias to its server and reports the result by sequence; this stub
     * only stores both.
     */
    public static void setAlias(Context context, int sequence, String alias) {
        JPushInterface.alias = alias;
        aliasSequence = sequence;
    }
}
