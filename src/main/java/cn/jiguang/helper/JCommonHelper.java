/*
 * Turns device-data queries, config checks and state updates into numbered events that go through
 * EventBridge.onEvent, and hands back typed results with fallbacks. Most getters call getDataById
 * (event 14 with an id) or getData (event 14 with an id and a flag). Each then checks the type of
 * the raw result, and a wrong type, a null or a caught Throwable gives an empty string, a caller
 * default or null. State-sync methods pack values into a Bundle and dispatch events 11, 12, 13, 15
 * or 16. initServerConfig needs a non-empty app key and runs only once per process.
 * DataCollectorDefaultApi is a lazily built singleton whose stored boolean picks which of the two
 * lookup paths its getters use.
 */
package cn.jiguang.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jiguang.app.AppKeyHelper;
import cn.jiguang.app.ContextInfo;
import cn.jiguang.commons.event.EventBridge;
import cn.jiguang.commons.event.EventCallback;
import cn.jiguang.config.ConfigItem;
import cn.jiguang.config.ConfigStore;
import cn.jiguang.logging.Logger;
import cn.jiguang.version.SdkVersion;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class JCommonHelper {
    private static final String TAG = "JCommonHelper";
    public static String DISABLE_DATA_KEY = "DISABLE_DATA";
    public static String ENABLE_DATA_KEY = "ENABLE_DATA";
    /**
     * Bundle key under which syncChannel sends the channel with event 11. Like the other key
     * fields it is public and not final, so reassigning it changes the key used by every later
     * call.
     */
    public static String CHANNEL_KEY = "KEY_CHANNEL";
    public static String PLATFORM_TYPE_KEY = "KEY_PLATFORM_TYPE";
    public static String PLATFORM_REGID_KEY = "KEY_PLATFORM_REGID";

    /**
     * Once-per-process guard for initServerConfig. Nothing shown ever resets it to false.
     */
    private static AtomicBoolean serverConfigInitialized = new AtomicBoolean();

    /**
     * 初始化加载 serverconfig
     */
    public static void initServerConfig(Context context) {
        try {
            Logger.d(TAG, "initServerConfig");
            String appKey = AppKeyHelper.getAppKey(context);
            // An empty or null key returns before the flag is touched, so a later call made once a
            // key is available can still initialize.
            if (TextUtils.isEmpty(appKey)) {
                Logger.i(TAG, "initServerConfig appKey: " + appKey);
                return;
            }
            // The flag is raised atomically before the callback and init dispatch, so only one of
            // several concurrent callers initializes; both swallow their own exceptions, so a
            // failed first attempt is not retried in this process.
            if (serverConfigInitialized.compareAndSet(false, true)) {
                // The callback is registered before event 10 is dispatched, so it is already in
                // place when the initialization request goes out.
                JCommonHelper.addCallback(new ServerConfigCallback());
                JCommonHelper.initServerConfigImpl(context, appKey, SdkVersion.VERSION_NAME, SdkVersion.VERSION_CODE);
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in initServerConfig: "+throwable.getMessage());
        }
    }

    /**
     * Template for the String getters that follow: data id 2001 goes through getDataById, and any
     * non-String result, null included, becomes "". getDataById already catches its own failures,
     * so this catch covers only the logging and cast here.
     */
    public static String getBaseBand2() {
        try {
            Object o = getDataById(2001);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getBaseBand() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getBaseBand: "+throwable.getMessage());
        }
        return "";
    }

    public static String getOaid2() {
        try {
            Object o = getDataById(1900);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getOaid() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getOaid: "+throwable.getMessage());
        }
        return "";
    }

    public static String getGaid2() {
        try {
            Object o = getDataById(1901);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getGaid() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getGaid: "+throwable.getMessage());
        }
        return "";
    }

    public static String getAndroidId2() {
        try {
            Object o = getDataById(1001);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getAndroidId() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getAndroidId: "+throwable.getMessage());
        }
        return "";
    }

    public static String getBrand2() {
        try {
            Object o = getDataById(1002);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getBrand() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getBrand: "+throwable.getMessage());
        }
        return "";
    }

    public static String getModel2() {
        try {
            Object o = getDataById(1013);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getModel() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getModel: "+throwable.getMessage());
        }
        return "";
    }

    /**
     * Same id as getModel2, but it goes through getData with true as the second extra argument,
     * which is the same split DataCollectorDefaultApi makes with its configEnabled flag.
     */
    public static String getModelApi() {
        try {
            Object o = getData(1013, true);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getModel() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getModel: "+throwable.getMessage());
        }
        return "";
    }

    public static String getProduct2() {
        try {
            Object o = getDataById(1015);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getProduct() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getProduct: "+throwable.getMessage());
        }
        return "";
    }

    public static String getOsVersionName2() {
        try {
            Object o = getDataById(1014);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getOsVersionName() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getOsVersionName: "+throwable.getMessage());
        }
        return "";
    }

    public static String getManufacturer2() {
        try {
            Object o = getDataById(1011);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getManufacturer() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getManufacturer: "+throwable.getMessage());
        }
        return "";
    }

    public static String getManufacturerApi2() {
        try {
            Object o = getData(1011, true);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getManufacturerApi() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getManufacturerApi: "+throwable.getMessage());
        }
        return "";
    }

    /**
     * The fallback is "0" rather than "", so callers that parse the value as a number still get a
     * parseable string.
     */
    public static String getScreenSize2() {
        try {
            Object o = getDataById(1020);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getScreenSize() returned non-String object: " + o);
                return "0";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getScreenSize: "+throwable.getMessage());
        }
        return "0";
    }

    /**
     * Falls back to "0*0", which keeps the width*height shape for callers that split on the
     * asterisk. DataCollectorDefaultApi.fetchResolutionApi uses the same fallback.
     */
    public static String getResolution() {
        try {
            Object o = getDataById(1017);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getResolutione() returned non-String object: " + o);
                return "0*0";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getResolutione: "+throwable.getMessage());
        }
        return "0*0";
    }

    public static String getLocalSsid2() {
        try {
            Object o = getDataById(1608);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getLocalSsid() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getLocalSsid: "+throwable.getMessage());
        }
        return "";
    }

    public static String getLocalBssid2() {
        try {
            Object o = getDataById(1601);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getLocalBssid() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getLocalBssid: "+throwable.getMessage());
        }
        return "";
    }

    public static String getFingerprint2() {
        try {
            Object o = getDataById(1007);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getFingerprint() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getFingerprint: "+throwable.getMessage());
        }
        return "";
    }

    /**
     * Unlike the no-argument getters, the fallback comes from the caller. getImeiOrEmpty passes
     * "".
     */
    public static String getImei2(String defaultValue) {
        try {
            Object o = getDataById(2004);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getImei() returned non-String object: " + o);
                return defaultValue;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getImei: "+throwable.getMessage());
        }
        return defaultValue;
    }

    public static String getImsi2(String defaultValue) {
        try {
            Object o = getDataById(2005);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getImsi() returned non-String object: " + o);
                return defaultValue;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getImsi: "+throwable.getMessage());
        }
        return defaultValue;
    }

    public static String getRomVersion2() {
        try {
            Object o = getDataById(1019);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getRomVersion() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getRomVersion: "+throwable.getMessage());
        }
        return "";
    }

    /**
     * Event 27 is dispatched with no extras and is expected to yield a JSONObject. When isCharging
     * is false or missing the result is -1 whatever defaultValue is; otherwise it is plugged, or
     * -1 if that is absent. For example {"isCharging":true,"plugged":2} gives 2 and
     * {"isCharging":false,"plugged":2} gives -1. Only a non-JSON result or a Throwable returns
     * defaultValue.
     */
    public static int getChargedStatus2(int defaultValue) {
        try {
            Object obj = EventDispatcher.dispatchEvent(27, null, null);
            if (obj instanceof JSONObject) {
                JSONObject json  = (JSONObject) obj;
                return !json.optBoolean("isCharging") ? -1 : json.optInt("plugged", -1);
            } else {
                Logger.i(TAG, "getChargedStatus() returned non-Integer object: " + obj);
                return defaultValue;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getChargedStatus: "+throwable.getMessage());
        }
        return defaultValue;
    }

    public static String getNetworkOperator2(String defaultValue) {
        try {
            Object o = getDataById(1506);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getNetworkOperator() returned non-String object: " + o);
                return defaultValue;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getNetworkOperator: "+throwable.getMessage());
        }
        return defaultValue;
    }

    /**
     * Passes true for the first two flags and false for the other three. That is the same argument
     * list that isConfigEnabledByDefault produces through isConfigEnableBasic(id, true).
     */
    public static boolean isConfigEnabled(int serverFlagId) {
        return isConfigEnable(serverFlagId, true, true, false, false, false);
    }

    public static boolean isConfigEnabledByDefault(int serverFlagId) {
        return isConfigEnableBasic(serverFlagId, true);
    }

    /**
     * The caller supplies only the second argument of isConfigEnable. The power-saving flag is
     * fixed at true and the last three at false.
     */
    public static boolean isConfigEnableBasic(int serverFlagId, boolean enabledData) {
        return isConfigEnable(serverFlagId, enabledData, true, false, false, false);
    }

    /**
     * Differs from isConfigEnableBasic only in setting the fourth isConfigEnable argument
     * (checkDataIntegrity) to true.
     */
    public static boolean isConfigEnableForeground(int serverFlagId, boolean enabledData) {
        return isConfigEnable(serverFlagId, enabledData, true, true, false, false);
    }

    /**
     * A null config, a missing "sc" or a non-numeric "sc" all come out as 0, because optLong
     * defaults to 0.
     */
    public static long getConfigSc(int serverFlagId) {
        JSONObject config = getConfig(serverFlagId);
        if (config != null) {
            return config.optLong("sc");
        }
        return 0;
    }

    /**
     * Any non-Boolean result, null included, reads as false, so a failed lookup looks the same as
     * a false answer.
     */
    public static boolean getRootState2() {
        try {
            Object o = getDataById(2500);
            if (o instanceof Boolean) {
                return (Boolean) o;
            } else {
                Logger.i(TAG, "getRootState() returned non-Boolean object: " + o);
                return false;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getRootState: "+throwable.getMessage());
        }
        return false;
    }

    public static String getMac2() {
        try {
            Object o = getDataById(1010);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getMac() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getMac: "+throwable.getMessage());
        }
        return "";
    }

    public static String getTimeZone2() {
        try {
            Object o = getDataById(1026);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getTimeZone() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getTimeZone: "+throwable.getMessage());
        }
        return "";
    }

    public static String getLanguage2() {
        try {
            Object o = getDataById(1009);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getLanguage() returned non-String object: " + o);
                return "";
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getLanguage: "+throwable.getMessage());
        }
        return "";
    }

    /**
     * Only a String result is accepted. Any other type, an Integer included, falls back to the
     * caller's defaultValue.
     */
    public static String getIntNetworkType2(String defaultValue) {
        try {
            Object o = getDataById(1504);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getIntNetworkType() returned non-Integer object: " + o);
                return defaultValue;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getIntNetworkType: "+throwable.getMessage());
        }
        return defaultValue;
    }

    /**
     * 获取 gps 信息
     */
    public static Bundle getGps2() {
        // Event 19 is dispatched with a single false extra. The caller gets null for a non-Bundle
        // result or a failure, so it must null-check.
        try {
            Object o = EventDispatcher.dispatchEvent(19, null, null, false);
            if (o instanceof Bundle) {
                return (Bundle) o;
            }else{
                Logger.i(TAG, "getGps() returned non-Bundle object: " + o);
                return null;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getGps: "+throwable.getMessage());
        }
        return null;
    }

    /**
     * 获取特殊配置信息
     */
    public static JSONObject getConfig(int id) {
        // The cast is unchecked. A non-JSONObject result throws ClassCastException, which is
        // caught here and turned into null, and getConfigSc then turns that into 0.
        try {
            JSONObject result = (JSONObject) EventDispatcher.dispatchEvent(24, null, null, id);
            Logger.d(TAG, "getConfig: " + result);
            return result;
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getConfig: "+throwable.getMessage());
        }
        return null;
    }

    /**
     * The only shown dispatch that forwards a Context to the bridge. The app key and both SDK
     * version values travel in the Bundle under the keys "appKey", "jversion_name" and "jversion".
     */
    private static void initServerConfigImpl(Context context, String appKey, String jversionName, int jversion) {
        try {
            Logger.d(TAG, "initServerConfig imp");
            Bundle bundle = new Bundle();
            bundle.putString("appKey", appKey);
            bundle.putString("jversion_name", jversionName);
            bundle.putInt("jversion", jversion);
            EventDispatcher.dispatchEventWithContext(context, 10, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in init: "+throwable.getMessage());
        }
    }

    /**
     * 获取键值对
     *
     * @param dataId 参数标识
     */
    public static Object getDataById(int dataId) {
        try {
            return EventDispatcher.dispatchEvent(14, null, null, dataId);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getData: "+throwable.getMessage());
        }
        return null;
    }

    /**
     * 获取键值对
     *
     * @param dataId 参数标识
     */
    public static Object getData(int dataId, boolean isGetActualVal) {
        // The same as getDataById except that isGetActualVal is sent as a second extra after the
        // id.
        try {
            Object result = EventDispatcher.dispatchEvent(14, null, null, dataId, isGetActualVal);
            return result;
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getData: "+throwable.getMessage());
        }
        return null;
    }

    /**
     * 下发事件
     *
     * @param data   需要传递的数据
     * @param params 额外参数
     * @return 结果
     */
    public static Object sendAction(Bundle data, Object... params) {
        // Because params is already an Object[], Java passes it straight through as the varargs
        // array rather than wrapping it. The bridge therefore sees the caller's extras as given.
        try {
            Object obj = EventDispatcher.dispatchEvent(26, null, data, params);
            return obj;
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in sendAction: "+throwable.getMessage());
        }
        return null;
    }

    /**
     * 触发命名事件
     *
     * @param action 事件名
     * @param params 额外参数
     */
    public static void sendNamedAction(String action, Bundle params) {
        // The event name goes in the action slot and nothing goes in the extras. Any failure is
        // only logged, and the caller gets no result.
        try {
            EventDispatcher.dispatchEvent(25, action, params);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in sendAction: "+throwable.getMessage());
        }
    }

    /**
     * 添加回调
     */
    private static void addCallback(EventCallback callback) {
        // Private, and called in the shown code only from initServerConfig, behind the
        // compare-and-set guard, so that call happens at most once.
        try {
            EventDispatcher.addCallback(callback);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in addCallback: "+throwable.getMessage());
        }
    }

    public static JSONObject getDeviceInfoDefault() {
        // Event 21 with includeGps set to false.
        return getDeviceInfo2(false);
    }

    /**
     * 获取手机的基本信息
     *
     * @return 手机的基本信息
     */
    public static JSONObject getDeviceInfo2(boolean includeGps) {
        try {
            // includeGps is the only extra. A non-JSONObject result and a failure both give null.
            Object result = EventDispatcher.dispatchEvent(21, null, null, includeGps);
            if (result instanceof JSONObject) {
                Logger.d(TAG, "getDeviceInfo: " + result.toString());
                return (JSONObject) result;
            } else {
                Logger.i(TAG, "getDeviceInfo() returned non-JSONObject object: " + result);
                return null;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getDeviceInfo: " + throwable.getMessage());
        }
        return null;
    }

    /**
     * Event 11 carries whatever Bundle the caller built. syncConnectedState, syncChannel,
     * syncForegroundState, syncAuthState and syncInitState use the same event, each sending a
     * fresh Bundle with a single key.
     */
    public static void syncUserConfig(Bundle bundle) {
        try {
            Logger.d(TAG, "syncUserConfig");
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in syncUserConfig: "+throwable.getMessage());
        }
    }

    public static void syncConnectedState(boolean connected) {
        try {
            Logger.d(TAG, "syncConnectedState");
            Bundle bundle = new Bundle();
            bundle.putBoolean("connected", connected);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in syncConnectedState: "+throwable.getMessage());
        }
    }

    /**
     * Event 12 gets uid, regId and password together in one Bundle.
     */
    public static void onRegister(long uid, String password, String rId) {
        try {
            Logger.d(TAG, "onRegister");
            Bundle bundle = new Bundle();
            bundle.putLong("uid", uid);
            bundle.putString("regId", rId);
            bundle.putString("password", password);
            EventDispatcher.dispatchEvent(12, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in onRegister: "+throwable.getMessage());
        }
    }

    /**
     * Event 13 carries the caller's time under the key "serverTime".
     */
    public static void onLogin(long currentTime) {
        try {
            Logger.d(TAG, "onLogin");
            Bundle bundle = new Bundle();
            bundle.putLong("serverTime", currentTime);
            EventDispatcher.dispatchEvent(13, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in onLogin: "+throwable.getMessage());
        }
    }

    public static void syncChannel(String channel) {
        try {
            Logger.d(TAG, "syncChannel");
            Bundle bundle = new Bundle();
            bundle.putString(JCommonHelper.CHANNEL_KEY, channel);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in syncChannel: "+throwable.getMessage());
        }
    }

    /**
     * Event 15 forwards the caller's Bundle as given. The log tags use short labels instead of the
     * method name.
     */
    public static void syncSiInfo(Bundle bundle) {
        try {
            Logger.d(TAG, "si");
            EventDispatcher.dispatchEvent(15, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in si: "+throwable.getMessage());
        }
    }

    /**
     * Event 16 forwards the caller's Bundle as given, in the same way as syncSiInfo.
     */
    public static void syncCustomInfo(Bundle bundle) {
        try {
            Logger.d(TAG, "cm");
            EventDispatcher.dispatchEvent(16, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in cm: "+throwable.getMessage());
        }
    }

    public static void syncForegroundState(boolean isForeground) {
        try {
            Logger.d(TAG, "syncForegroundState");
            Bundle bundle = new Bundle();
            bundle.putBoolean("isForeground", isForeground);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in syncForegroundState: "+throwable.getMessage());
        }
    }

    public static void syncAuthState(boolean isFlag) {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("auth", isFlag);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in syncAuthState: "+throwable.getMessage());
        }
    }

    /**
     * The catch block is empty, so a failure here leaves no log entry, unlike the other sync
     * methods.
     */
    public static void syncInitState(int state) {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("init_state", state);
            EventDispatcher.dispatchEvent(11, null, bundle);
        } catch (Throwable throwable) {
        }
    }

    /**
     * Event 22 is dispatched with ignoreSys and types as extras. The List is cast without checking
     * its elements, so a list holding non-Strings only fails when a caller reads an element as a
     * String.
     */
    public static List<String> getAppList(boolean ignoreSys, int types) {
        try {
            Object result = EventDispatcher.dispatchEvent(22, null, null, ignoreSys, types);
            if (result == null) {
                return null;
            }
            return result instanceof List ? (List<String>) result : null;
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getAppList: "+throwable.getMessage());
        }
        return null;
    }

    public static List<String> getAppListFor(int types) {
        // Always sends false for ignoreSys.
        return getAppList(false, types);
    }

    public static PackageInfo getPackageInfo(String name, int flag) {
        try {
            // Event 17 with the name and flag. A result that is not a PackageInfo throws
            // ClassCastException, which the catch below turns into null.
            return (PackageInfo) EventDispatcher.dispatchEvent(17, null, null, name, flag);
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getPackageInfo: "+throwable.getMessage());
        }
        return null;
    }

    public static List<String> getAppPackageNames2() {
        try {
            // Event 20 with no extras. As with getAppList, only the List type is checked, not its
            // elements.
            Object o = EventDispatcher.dispatchEvent(20, null, null);
            if (o instanceof List) {
                return (List<String>) o;
            } else {
                Logger.i(TAG, "getAppPackageNames() returned non-List object: " + o);
                return null;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getAppPackageNames: "+throwable.getMessage());
        }
        return null;
    }

    public static JSONArray getJsonArrayData() {
        try {
            // Equivalent to getDataById(1022) but calls the dispatcher directly. Only a JSONArray
            // is kept, and anything else gives null.
            Object result = EventDispatcher.dispatchEvent(14, null, null, 1022);
            return result == null ? null : result instanceof JSONArray ? (JSONArray) result : null;
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in sendAction: "+throwable.getMessage());
        }
        return null;
    }

    public static JSONObject getNcidBox2() {
        try {
            // Goes through getDataById, so a failed dispatch arrives as null and is logged as a
            // non-JSONObject result.
            Object o = JCommonHelper.getDataById(1029);
            if (o instanceof JSONObject) {
                return (JSONObject) o;
            } else {
                Logger.i(TAG, "getNcidBox() returned non-JSONObject object: " + o);
                return null;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getNcidBox: "+throwable.getMessage());
        }
        return null;
    }

    public static String getFirstBoot2(String defaultValue) {
        try {
            Object o = getDataById(1032);
            if (o instanceof String) {
                return (String) o;
            } else {
                Logger.i(TAG, "getFirstBoot() returned non-String object: " + o);
                return defaultValue;
            }
        } catch (Throwable throwable) {
            Logger.w(TAG, "Exception in getFirstBoot: "+throwable.getMessage());
        }
        return defaultValue;
    }

    public static String getFirstBootDefault() {
        return getFirstBoot2("");
    }

    /**
     * Thin forwarders that log the event number and action and then call EventBridge. They catch
     * nothing, so any Throwable reaches the calling JCommonHelper method, which does the catching
     * and picks the fallback.
     */
    public static class EventDispatcher {
        public static Object dispatchEvent(int event, String action, Bundle bundle, Object... objs) {
            Logger.d(TAG, "onEvent: " + event + ", action:" + action);
            return EventBridge.onEvent(event, action, bundle, objs);
        }

        public static Object dispatchEventWithContext(Context context, int event, String action, Bundle bundle, Object... objs) {
            Logger.d(TAG, "onEvent c: " + event + ", action:" + action);
            return EventBridge.onEvent(context, event, action, bundle, objs);
        }

        public static void addCallback(EventCallback callback) {
            EventBridge.addCallback(callback);
        }
    }

    /**
     * The body is empty, so a call has no effect and the argument is ignored.
     */
    public static void placeholder(String placeholder) {
    }

    /**
     * The lint suppression covers String.format being called without a Locale.
     */
    @SuppressLint("DefaultLocale")
    public static boolean isConfigEnable(int serverFlagId, boolean checkUserConfig,
                                         boolean checkPowerSavingMode, boolean checkDataIntegrity,
                                         boolean applyIntegerAggregation, boolean useAccumulator) {
        try {
            Logger.d(TAG, String.format("Checking isConfigEnable, params: configId=%d, useUserConfig=%b, useRegisterPro=%b, useForeground=%b, useMethodFrq=%b, useMethodCount=%b",
                    serverFlagId, checkUserConfig, checkPowerSavingMode, checkDataIntegrity, applyIntegerAggregation, useAccumulator));
            // Event 18 gets the six arguments in declaration order. Any non-Boolean result, null
            // included, and any Throwable count as disabled, so a failing bridge turns features
            // off rather than on.
            Object o = EventDispatcher.dispatchEvent(18, null, null, serverFlagId, checkUserConfig, checkPowerSavingMode, checkDataIntegrity, applyIntegerAggregation, useAccumulator);
            if (o instanceof Boolean) {
                Logger.d(TAG, "isConfigEnable result: " + o);
                return (Boolean) o;
            } else {
                Logger.i(TAG, "isConfigEnable returned non-Boolean: " + o);
                return false;
            }
        } catch (Throwable throwable) {
            Logger.i(TAG, String.format("Exception in isConfigEnable (configId=%d): %s", serverFlagId, throwable.getMessage()));
            return false;
        }
    }

    /**
     * Returns 0 for any argument.
     */
    public static long getStubLong(String s) {
        return 0;
    }

    public static int getChargedStatusDefault() {
        // Passes -1 as the default, so a failed lookup cannot be told apart from "not charging".
        return getChargedStatus2(-1);
    }

    public static String getNetworkOperatorDefault() {
        return getNetworkOperator2("");
    }

    public static String getImeiOrEmpty() {
        return getImei2("");
    }

    /**
     * Singleton that reads a persisted Boolean once, in its constructor, and keeps it in
     * configEnabled. When the flag is true its getters use the JCommonHelper getDataById path, and
     * when it is false they use getData with true as the second extra. enableConfigControl can
     * only move the flag from false to true.
     */
    public static class DataCollectorDefaultApi {
        private static final String TAG = "DataCollectorDefaultApi";
        /**
         * volatile lets the double-checked locking in getInstance publish a fully constructed
         * instance to other threads.
         */
        private static volatile DataCollectorDefaultApi instance;
        /**
         * The Context from the first getInstance call. Later calls reuse this instance and ignore
         * the context they pass.
         */
        private Context context;
        private boolean configEnabled = false;

        private DataCollectorDefaultApi(Context context) {
            this.context = context;
            // This is the only read from the store. Later changes made through other instances or
            // processes are not seen until the process restarts.
            configEnabled = ConfigStore.read(context, createConfigItem(context)).booleanValue();
            Logger.d(TAG, "isConfigControl:" + configEnabled);
        }

        /**
         * Double-checked locking: the unsynchronized check skips the lock once the instance
         * exists, and the second check inside the lock stops two racing first callers from both
         * constructing one.
         */
        public static DataCollectorDefaultApi getInstance(Context context) {
            if (instance == null) {
                synchronized (DataCollectorDefaultApi.class) {
                    if (instance == null) {
                        instance = new DataCollectorDefaultApi(context);
                    }
                }
            }

            return instance;
        }

        private static ConfigItem<Boolean> createConfigItem(Context context) {
            // Built from a fixed prefix joined to ContextInfo.getConfigSuffix(context), the name
            // "load_config" and false. The constructor and enableConfigControl both call this, so
            // they always address the same item.
            return new ConfigItem<Boolean>("cn.jiguang.sdk.common.core_middle_common_" + ContextInfo.getConfigSuffix(context), "load_config", false);
        }

        /**
         * With the flag true the result comes from getDataById(2001). With it false the same id
         * goes through getData(2001, true). Both paths fall back to "".
         */
        public String getBaseBand3() {
            if (configEnabled) {
                return JCommonHelper.getBaseBand2();
            } else {
                Logger.d(TAG, "getBaseBandApi:" + configEnabled);
                return fetchBaseBandApi();
            }
        }

        private static String fetchBaseBandApi() {
            try {
                Logger.d(TAG, "getBaseBandApi");
                // Unqualified getData resolves to the outer JCommonHelper.getData, because this
                // nested class declares no method by that name.
                Object o = getData(2001, true);
                if (o instanceof String) {
                    return (String) o;
                } else {
                    Logger.i(TAG, "getBaseBandApi() returned non-String object: " + o);
                    return "";
                }
            } catch (Throwable throwable) {
                Logger.w(TAG, "Exception in getBaseBandApi: "+throwable.getMessage());
            }
            return "";
        }

        public String getAndroidId3() {
            // Same split as getBaseBand3 for id 1001, written as a conditional expression without
            // the debug log.
            return configEnabled ? JCommonHelper.getAndroidId2() : fetchAndroidIdApi();
        }

        private static String fetchAndroidIdApi() {
            try {
                Logger.d(TAG, "getAndroidIdApi");
                Object o = getData(1001, true);
                if (o instanceof String) {
                    return (String) o;
                } else {
                    Logger.i(TAG, "getAndroidIdApi() returned non-String object: " + o);
                    return "";
                }
            } catch (Throwable throwable) {
                Logger.w(TAG, "Exception in getAndroidIdApi: "+throwable.getMessage());
            }
            return "";
        }

        /**
         * The call below must be qualified: this class declares its own getResolution(), so an
         * unqualified call would resolve to this method and recurse forever.
         */
        public String getResolution() {
            if (configEnabled) {
                return JCommonHelper.getResolution();
            } else {
                Logger.d(TAG, "getResolutioneApi:" + configEnabled);
                return fetchResolutionApi();
            }
        }

        private static String fetchResolutionApi() {
            try {
                Logger.d(TAG, "getAndroidIdApi");
                // Id 1017 with true as the second extra, the same id JCommonHelper.getResolution
                // reads through getDataById.
                Object o = getData(1017, true);
                if (o instanceof String) {
                    return (String) o;
                } else {
                    Logger.i(TAG, "getResolutioneApi() returned non-String object: " + o);
                    return "0*0";
                }
            } catch (Throwable throwable) {
                Logger.w(TAG, "Exception in getResolutioneApi: "+throwable.getMessage());
            }
            return "0*0";
        }

        /**
         * Returns the in-memory flag, which changes only when enableConfigControl runs on this
         * instance. Its name hides the outer static isConfigEnabled(int), so code in this class
         * has to qualify that one.
         */
        public boolean isConfigEnabled() {
            return configEnabled;
        }

        public void enableConfigControl() {
            Logger.d(TAG, "setConfigControl:" + configEnabled);
            // Returning early when the flag is already true avoids rewriting the stored item.
            if (configEnabled) {
                return;
            }

            // The store is written before the in-memory flag is set. If write throws,
            // configEnabled stays false and the exception reaches the caller, because nothing here
            // catches it.
            ConfigStore.write(context, new ConfigItem[]{createConfigItem(context).withValue(true)});
            configEnabled = true;
        }
    }
}
