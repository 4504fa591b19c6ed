/*
 * Exposes native methods to page JavaScript through @JavascriptInterface, backed mainly by the
 * "data" preferences file via PrefsStore and by static state in AppConfig (current page, current
 * activity, location state). Many methods first call isOtherPage(), which is true when
 * AppConfig.currentPage is "other", and then return early or withhold account values. Location
 * methods instead require isPrivacyAuthorized(), which needs JCollectionAuth stored as exactly
 * "true". The activity comes either from the weak activityRef or from AppConfig.currentActivity,
 * and several requests go out as broadcast intents. The asynchronous location calls store the
 * JavaScript callback name in preferences before any check or request.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.example.wlbsdt.OtherActivity;
import com.example.wlbsdt.R;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import push.TagAliasHelper;
import util.PrefsStore;

/**
 * 供H5页面通过JavascriptInterface调用的原生方法。
 */
public class JsBridge2 extends JsBridge {
    /**
     * Held weakly, so get() returns null once the activity has been collected; isVoiceSupported
     * returns "false" in that case.
     */
    public WeakReference<Activity> activityRef;

    public JsBridge2(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    //获取密码
    @JavascriptInterface
    public String getPassword() {
        String result = "";
        // On the other page an empty string is returned in place of the stored password.
        if(isOtherPage())
        {
            return result;
        }

        result = PrefsStore.getString("data", "KEY_Password", "", AppConfig.instance.getContext());
        return result;
    }
    //获取用户ID
    @JavascriptInterface
    public String getUserID() {
        // Unlike getPassword, this read has no isOtherPage gate, and a missing key gives the empty
        // default.
        String result = PrefsStore.getString("data", "KEY_UserID", "", AppConfig.instance.getContext());
        return result;
    }
    //获取系统品牌
    @JavascriptInterface
    public String getDeviceBrand() {
        String result = "";
        try {
            result = Build.BRAND;     //设备品牌
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //获取版本号
    @JavascriptInterface
    public String getAppVersion() {
        String result = "";
        PackageManager packageManager = activityRef.get().getPackageManager();
        try {
            // 获取应用的包信息
            PackageInfo packageInfo = packageManager.getPackageInfo(activityRef.get().getPackageName(), 0);
            // 获取版本名
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If this app's own package cannot be found, "1" is returned in place of a version
            // name.
            result="1";
        }
        return result;
    }

    //获取系统型号
    @JavascriptInterface
    public String getSystemModel() {
        String result = "";
        try {
            result = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    //保存缓存值
    @JavascriptInterface
    public void SaveCacheValue(String key, String value) {
        // From the other page, writes to the password, user ID, remember and privacy-consent keys
        // are dropped without notice, while any other key is still written.
        if(isOtherPage() && isAccountKey(key))
        {
            return;
        }

        PrefsStore.putString("data", key, value, AppConfig.instance.getContext());
    }
    //读取缓存的值
    @JavascriptInterface
    public String GetCacheValue(String key) {
        // From the other page only the password is hidden; KEY_UserID and the other account keys
        // still read normally.
        if(isOtherPage() && "KEY_Password".equals(key))
        {
            return "";
        }

        String result = PrefsStore.getString("data", key, "", AppConfig.instance.getContext());
        return result;
    }
    //清除缓存的值
    @JavascriptInterface
    public void RemoveCacheValue(String key){
        if(isOtherPage() && isAccountKey(key))
        {
            return;
        }

        Context context = AppConfig.instance.getContext();
        try {

            // Removal goes straight through SharedPreferences and keeps the editor in the shared
            // PrefsStore.editor field; commit() writes synchronously before returning.
            SharedPreferences settings = context.getSharedPreferences("data", Context.MODE_PRIVATE);
            PrefsStore.editor = settings.edit();
            PrefsStore.editor.remove(key);
            PrefsStore.editor.commit();
        } catch(Exception ex) {
            // 清除失败时不执行任何回调
        }
    }

    //设置记住账号
    @JavascriptInterface
    public void setRemember(String value) {
        if(isOtherPage())
        {
            return;
        }

        PrefsStore.putString("data", "KEY_Remember", value, AppConfig.instance.getContext());
    }
    //设置用户ID
    @JavascriptInterface
    public void setUserID(String value) {
        if(isOtherPage())
        {
            return;
        }

        PrefsStore.putString("data", "KEY_UserID", value, AppConfig.instance.getContext());
    }
    //设置密码
    @JavascriptInterface
    public void setPassword(String value) {
        if(isOtherPage())
        {
            return;
        }

        PrefsStore.putString("data", "KEY_Password", value, AppConfig.instance.getContext());
    }
    //通知主页面加载隐藏页面
    @JavascriptInterface//Message = 要加载的url
    public void loadHiddenView(String url) {
        try {
            // A null url throws here and is caught below, so no broadcast is sent; an empty one is
            // skipped.
            if(!url.isEmpty())
            {
                // The broadcast goes out only while the main page is current; on any other page
                // the call does nothing.
                if (AppConfig.currentPage.equals("main")) {
                    Activity activity = AppConfig.currentActivity;
                    Intent intent = new Intent("android.net.conn.loadHiddenView");
                    intent.putExtra("url", url);
                    activity.sendBroadcast(intent);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    //隐私收集授权
    @JavascriptInterface//Message = value ;true-已授权 ; false-未授权
    public void setPrivacyValue(String value) {
        if(isOtherPage())
        {
            return;
        }

        try {
            // The consent value is saved before the emptiness and page checks, so it is stored
            // even when no broadcast follows.
            PrefsStore.putString("data", "JCollectionAuth", value, AppConfig.instance.getContext());

            if(!value.isEmpty())
            {
                if (AppConfig.currentPage.equals("main")) {
                    Activity activity = AppConfig.currentActivity;
                    Intent intent = new Intent("android.net.conn.loadPrivacyAgreement");
                    intent.putExtra("value", value);
                    activity.sendBroadcast(intent);
                }
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    //清空所有缓存
    @JavascriptInterface
    public void clearAllCache() {
        // Internal cache is always deleted and external cache only when storage is mounted,
        // followed by the two named WebView databases.
        Activity activity = activityRef.get();
        AppConfig.deleteDir(activity.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            AppConfig.deleteDir(activity.getExternalCacheDir());
        }
        activity.deleteDatabase("webview.db");
        activity.deleteDatabase("webviewCache.db");
    }

    @JavascriptInterface
    public void showToast(String msg) {
        Toast.makeText(activityRef.get(), msg, Toast.LENGTH_SHORT).show();
    }
    //启动其他系统浏览器打开网址
    @JavascriptInterface
    public void openLinkBySystem(String url) {
        try {
            Activity activity = AppConfig.currentActivity;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    //设置角标数字
    @JavascriptInterface
    public void setBadge(String value) {
        if(isOtherPage())
        {
            return;
        }

        try {
            // Only strings made entirely of digits reach parseInt, so "12" sets the badge to 12
            // while "-1", " 3" or "1a" do nothing. A digit string too large for int still throws
            // NumberFormatException, which is caught.
            if(value!=null&&!value.isEmpty()&&value.chars().allMatch(Character::isDigit))
            {
                JPushInterface.setBadgeNumber(AppConfig.instance.getContext(),Integer.parseInt(value));
            }
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    //获取记住账号
    @JavascriptInterface
    public String getRemember() {
        String result = PrefsStore.getString("data", "KEY_Remember", "", AppConfig.instance.getContext());
        return result;
    }

    //设置别名
    @JavascriptInterface
    public void setAlias(String alias) {
        // Requires stored consent of exactly "true" and a page other than "other". The shared
        // sequence is incremented first, so each request passes a new number to handleAction.
        if (PrefsStore.getString("data", "JCollectionAuth", "", AppConfig.instance.getContext()).equals("true") && !isOtherPage()) {
            TagAliasHelper.TagAliasBean tagAliasBean = new TagAliasHelper.TagAliasBean();
            tagAliasBean.action = TagAliasHelper.ACTION_SET;
            tagAliasBean.alias = alias;
            tagAliasBean.isAliasAction = true;
            TagAliasHelper.sequence++;
            TagAliasHelper.getInstance().handleAction(AppConfig.instance.getContext(), TagAliasHelper.sequence, tagAliasBean);
        }
    }
    //关闭应用程序
    @JavascriptInterface
    public  void systemExit()
    {
        if(isOtherPage())
        {
            return;
        }

        // Ends the whole process, not just the current activity.
        System.exit(0);
    }
    //获取总缓存大小
    @JavascriptInterface
    public String  getTotalCacheSize()
    {
        String result="";
        try {
            // Any exception while measuring leaves the result as the empty string.
            result=AppConfig.getCacheSize(activityRef.get());
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }
    //关闭进度条（无操作）
    @JavascriptInterface
    public void closeProgress() {
    }
    //语音识别输入
    @JavascriptInterface
    public void startVoiceInput(String callbackName){
        // A null or empty callback name is rejected before anything is stored or broadcast.
        if(callbackName==null||callbackName.isEmpty())
        {
            return;
        }

        try {
            // The callback name is stored before the start broadcast is sent.
            PrefsStore.putString("data", "KEY_VoiceCallBackName", callbackName, AppConfig.instance.getContext());
            AppConfig.currentActivity.sendBroadcast(new Intent("android.wlbsdt.voiceRecognition.start"));
        }catch (Exception ex){

            ex.printStackTrace();
        }
    }
    @JavascriptInterface
    public  void  cancelVoiceInput(){
        try {
            // Overwrites the stored callback name with an empty string before the cancel
            // broadcast.
            PrefsStore.putString("data", "KEY_VoiceCallBackName", "", AppConfig.instance.getContext());
            AppConfig.currentActivity.sendBroadcast(new Intent("android.wlbsdt.voiceRecognition.cancel"));
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @JavascriptInterface
    public String isVoiceSupported () {
        String result = "false";
        try {
            Activity currentActivity = activityRef.get();
            if (currentActivity== null) {
                return result;
            }
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            // resolveActivity returns null when no installed activity handles the
            // speech-recognition intent, which leaves the result "false".
            if (currentActivity.getPackageManager().resolveActivity(intent, 0) != null) {
                result = "true";
            }
        }catch (Exception ex){
            result = "false";
        }

        return result;
    }

    //打开新页面
    @JavascriptInterface
    public void OpenPage(String url,String title,String openPageCallBackName) {

        // This overload is refused from the other page and stores the callback name before
        // starting OtherActivity; the two-argument overload below does neither.
        if(isOtherPage())
        {
            return;
        }

        PrefsStore.putString("data", "KEY_openPageCallBackName", openPageCallBackName,AppConfig.instance.getContext());

        Intent intent = new Intent(activityRef.get(), OtherActivity.class);
        intent.putExtra("url", url); // 传递链接数据
        intent.putExtra("title", title); // 传递标题
        activityRef.get().startActivity(intent);
    }
    //打开新页面
    @JavascriptInterface
    public void OpenPage(String url,String title) {

        Intent intent = new Intent(activityRef.get(), OtherActivity.class);
        intent.putExtra("url", url); // 传递链接数据
        intent.putExtra("title", title); // 传递标题
        activityRef.get().startActivity(intent);
    }
    //关闭其他页
    @JavascriptInterface
    public void closeActivityPage() {
        Activity activity = AppConfig.currentActivity;
        // Compares by simple class name, so only an OtherActivity is finished and any other
        // current activity is left open.
        if(activity.getClass().getSimpleName().equals("OtherActivity")) {
            activity.finish();
        }
    }

    //Android打开应用系统信息页面
    @JavascriptInterface
    public void openAppInfoPage(String url) {
        Activity activity = AppConfig.currentActivity;
        String packname;

        // An empty argument means this app's own package; any other string is used as the package
        // name shown in application settings.
        if (url.isEmpty()) {
            packname = activity.getPackageName();
        } else {
            packname = url;
        }

        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", packname, null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    //APP退出登录
    @JavascriptInterface
    public void signOut() {

        if(isOtherPage())
        {
            return;
        }

        // Cookies are cleared before System.exit ends the process.
        CookieManager.getInstance().removeAllCookie();
        System.exit(0);
    }
    //检查版本升级
    @JavascriptInterface
    public void checkAppUpdate() {
        if(isOtherPage())
        {
            return;
        }

        // manualCheck is set before the thread starts. The loading dialog shown here lives in
        // LoadingDialogHolder.dialog, the same field that DispatchRunnable's type 2 task dismisses
        // and clears.
        UpgradeActivity upgrade = new UpgradeActivity(activityRef.get());
        upgrade.manualCheck = true;

        String message = upgrade.context.getString(R.string.commonlibs_upgrade_updating);
        Activity activity = AppConfig.currentActivity;
        if (activity != null) {
            // 显示加载对话框
            LoadingDialogHolder.show(activity, message);
        }



            // The version check runs on a new thread so this bridge call returns without waiting
            // for it.
            new Thread(upgrade.checkVersionTask).start();
    }
    //检查GPS及定位权限
    @JavascriptInterface
    public void verifyGPSPermissions() {

        if(!isPrivacyAuthorized())
        {
            return;
        }

        Activity activity = AppConfig.currentActivity;
        // With GPS off, location settings open with request code 2. With GPS on, fine-location
        // permission is requested with code 113 only if it is not yet granted; if both are already
        // satisfied, nothing happens.
        if(!AppConfig.isGpsEnabled())
        {
            Toast.makeText( activity, "请开启GPS定位服务。", Toast.LENGTH_SHORT ).show();
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
        }
        else{
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 113);
            }
        }
    }
    @JavascriptInterface
    public void checkLocationAsyn(String targetLocations,String callbackName) {

        if(!isPrivacyAuthorized())
        {
            return;
        }

        // Both values are saved before the GPS and permission checks, so they are stored even when
        // the call ends at the settings screen or the permission prompt.
        PrefsStore.putString("data", "KEY_CallBackName", callbackName,AppConfig.instance.getContext());
        PrefsStore.putString("data", "KEY_CheckLocationJson", targetLocations,AppConfig.instance.getContext());
        Activity activity = AppConfig.currentActivity;

        if (!AppConfig.isGpsEnabled()) {
            Toast.makeText(activity, "请开启GPS定位服务。", Toast.LENGTH_SHORT).show();
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 2);
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1132);
            } else {
                AppConfig.instance.requestLocation();
            }
        }
    }
    // 判断当前位置是否在任一目标地点的范围内
    @JavascriptInterface
    public String checkLocation(String targetLocations) {
        // targetLocations: JSON数组，每项含 address、longitude、latitude、r
        String result = "";

        if(!isPrivacyAuthorized())
        {
            return result;
        }

        // An empty list returns the empty string without reading the location state.
        if(targetLocations.equals("")){
            return result;
        }

        JSONObject json = null;
        try {
            int locationState = AppConfig.instance.getLocationState();

            // States 1, -1 and -2 each produce a JSON result; any other state leaves the result
            // empty.
            if (locationState == 1) {
                // 定位开启且已有定位权限
                Location location = AppConfig.instance.getLastLocation();
                // State 1 with no last known location is reported with the same code -2 and
                // message as disabled location services.
                if (location == null) {
                    json = new JSONObject();
                    json.put("code", -2);
                    json.put("msg", "设备未开启定位服务");
                    json.put("address", "");
                    json.put("longitude", "");
                    json.put("latitude", "");
                    result=json.toString();
                    return result;
                }

                double lon = location.getLongitude();
                double lat = location.getLatitude();

                JSONArray jsonArray= new JSONArray( targetLocations );
                String address="";
                // Targets are tested in order and the first one in range wins; the result carries
                // that entry's address but the device's own coordinates.
                for (int i = 0; i < jsonArray.length(); i++) {
                   JSONObject obj = jsonArray.getJSONObject(i);
                   address=obj.getString("address");
                    // Each field is read as a string and passed to AppConfig.parseOrDefault with
                    // the shown fallback. getString throws if a field is absent, and the catch
                    // below then returns result, which is still empty because it is set only on a
                    // match.
                    if(AppConfig.isInRange(lon,lat,
                            AppConfig.parseOrDefault(obj.getString("longitude"), 121.569141),
                            AppConfig.parseOrDefault(obj.getString("latitude"), 29.823102),
                            AppConfig.parseOrDefault(obj.getString("r"), 1000.00))){
                        json = new JSONObject();
                        json.put("code", 1);
                        json.put("msg", "在范围内");
                        json.put("address", address);
                        json.put("longitude", lon);
                        json.put("latitude", lat);
                        result=json.toString();
                        break;
                    }
                }
                // An empty result here means no target matched, including an empty array, which
                // gives code 0.
                if(result.equals("")){
                    json = new JSONObject();
                    json.put("code", 0);
                    json.put("msg", "不在范围内");
                    json.put("address", "");
                    json.put("longitude", "");
                    json.put("latitude", "");
                    result=json.toString();
                }
            }
            else if (locationState == -1) {
                // APP无定位权限
                json = new JSONObject();
                json.put("code", locationState);
                json.put("msg", "APP无定位权限");
                json.put("address", "");
                json.put("longitude", "");
                json.put("latitude", "");
                result=json.toString();
            }
            else if (locationState == -2) {
                // 设备未开启定位服务
                json = new JSONObject();
                json.put("code", locationState);
                json.put("msg", "设备未开启定位服务");
                json.put("address", "");
                json.put("longitude", "");
                json.put("latitude", "");
                result=json.toString();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    // 获取移动设备位置
    @JavascriptInterface
    public String getMyLocation() {
    // 返回格式: {"code":1,"msg":"定位成功","longitude":经度,"latitude":纬度}
        String result = "";

        if(!isPrivacyAuthorized())
        {
            return result;
        }

        JSONObject json = new JSONObject();
        try {
            int locationState = AppConfig.instance.getLocationState();
            double lon=0.00;
            double lat=0.00;
            // Uses the same state codes and messages as checkLocation, but returns only
            // coordinates and no address.
            if (locationState == 1) {
                // 定位开启且已有定位权限
                Location location = AppConfig.instance.getLastLocation();
                if (location == null) {
                    json.put("code", -2);
                    json.put("msg", "设备未开启定位服务");
                    json.put("longitude", "");
                    json.put("latitude", "");
                    result=json.toString();
                    return result;
                }

                lon = location.getLongitude();
                lat = location.getLatitude();

                json.put("code", locationState);
                json.put("msg", "定位成功");
                json.put("longitude", lon);
                json.put("latitude", lat);
                result=json.toString();

            }
            else if (locationState == -1) {
                // APP无定位权限
                json.put("code", locationState);
                json.put("msg", "APP无定位权限");
                json.put("longitude", "");
                json.put("latitude", "");
                result=json.toString();
            }
            else if (locationState == -2) {
                // 设备未开启定位服务
                json.put("code", locationState);
                json.put("msg", "设备未开启定位服务");
                json.put("longitude", "");
                json.put("latitude", "");
                result=json.toString();
            }
        }
        catch (JSONException e) {
            // Only JSONException is caught here, whereas checkLocation catches any Exception.
            e.printStackTrace();
        }
        return result;
    }
    @JavascriptInterface
    public void getMyLocationAsyn(String callbackName) {

        if(!isPrivacyAuthorized())
        {
            return;
        }

        PrefsStore.putString("data", "KEY_CallBackName", callbackName,AppConfig.instance.getContext());
        Activity activity = AppConfig.currentActivity;

        if (!AppConfig.isGpsEnabled()) {
            Toast.makeText(activity, "请开启GPS定位服务。", Toast.LENGTH_SHORT).show();
            // Uses settings code 3 and permission code 1133, where checkLocationAsyn uses 2 and
            // 1132. Both keep their callback under KEY_CallBackName, so a later call overwrites
            // the earlier name.
            activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 3);
        } else {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1133);
            } else {
                AppConfig.instance.requestLocation();
            }
        }
    }
    //设置当前是否为主页面
    @JavascriptInterface
    public void setCurIsMainPage (String isMainPage) {
        if(isOtherPage())
        {
            return;
        }

        // Kept only on this bridge instance, not in preferences; calls from the other page leave
        // the value unchanged.
        this.isMainPage = isMainPage;
    }
    /**
     * A string flag that reads "false" until the page calls setCurIsMainPage.
     */
    public String isMainPage = "false";//H5告知当前是否为主页面

    //H5可调用流文件下载
    @JavascriptInterface
    public void downloadStreamFile(String downloadUrl ) {

        if(isOtherPage())
        {
            return;
        }

        try {
            // A null URL throws and is caught, so nothing is broadcast; an empty one is skipped.
            if(!downloadUrl.isEmpty())
            {
                Activity activity =  AppConfig.currentActivity;
                Intent intent = new Intent("android.wlbsdt.downloaderTask");
                intent.putExtra("url",downloadUrl); // 传递下载链接数据
                activity.sendBroadcast(intent);
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public boolean isPrivacyAuthorized(){
        boolean result=true;
        // Any stored value other than exactly "true", including the empty default, shows the
        // privacy agreement title as a message and returns false.
        String authJCollectionAuth=PrefsStore.getString("data", "JCollectionAuth", "", AppConfig.instance.getContext());
        if(!authJCollectionAuth.equals("true")){
            AppConfig.instance.showMessage((activityRef.get().getResources().getString(R.string.privacyAgreement_title)));
            return false;
        }
        return result;
    }

    /**
     * The four keys that the other page may not write or remove.
     */
    private static boolean isAccountKey(String key) {
        return "KEY_Password".equals(key) || "KEY_UserID".equals(key)
                || "KEY_Remember".equals(key) || "JCollectionAuth".equals(key);
    }

    public final boolean isOtherPage(){

        boolean result=false;
        // Any currentPage other than "other", such as "main", counts as not being the other page.
        if(AppConfig.currentPage.equals("other")){

            result=true;
        }

        return result;
    }
}
