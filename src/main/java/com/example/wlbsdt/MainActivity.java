/*
 * Hosts the main web page in a WebView and connects it to native features: a JavaScript bridge,
 * photo and file picking, QR scanning, location, calls, downloads, shake-to-open and push.
 * onCreate reads stored server URLs and settings, configures both WebViews, starts the reminder
 * task and the network callback, and registers five broadcast receivers that onDestroy later tears
 * down. Results come back through onActivityResult and onRequestPermissionsResult, keyed by
 * request codes that must match the codes used when starting the request. Data for the page flows
 * back through sendToJs, which calls a JavaScript callback whose name is stored in shared
 * preferences. Sensors are used only while privacyAccepted is "true".
 */
package com.example.wlbsdt;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.bridge.AcceptAllFilter;
import app.bridge.AppConfig;
import app.bridge.BlankWebViewClient;
import app.bridge.DispatchRunnable;
import app.bridge.JsBridge2;
import app.bridge.MainChromeClient;
import app.bridge.MainWebViewClient;
import app.bridge.NetworkStateCallback;
import app.bridge.VoiceInputReceiver;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.JPushInterface;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import util.FileDownloader;
import util.PrefsStore;

/**
 * The accelerometer listener is this activity itself; it is registered in onResume and removed in
 * onPause and onStop.
 */
public class MainActivity extends Activity implements SensorEventListener {
    //储存
    public static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Passed to Uri.parse as is when the call permission (request 115) is granted, so it must
     * already be a usable URI string.
     */
    public String dialNumber;//电话号码
    /**
     * 摇一摇相关
     */
    public SensorManager sensorManager;
    /**
     * Set only while privacy is accepted; onSensorChanged uses it without a null check, which
     * works because the listener is registered only in that same state.
     */
    public Vibrator vibrator;
    /*------*/
    public WebView webView, secondWebView;
    public JsBridge2 jsBridge;
    /*long点击返回按键的系统时间*/
    public long lastBackPressTime = 0;
    //网络是否可用
    public boolean networkAvailable = false;
    //网站主目录
    public String serverUrl = "https://ehall.campus.example:8080";
    /**
     * Host part of serverUrl, filled in onCreate; if serverUrl fails to parse, both this and
     * passAuthHost stay empty.
     */
    public String serverHost = "";
    //登录统一认证
    public String passAuthUrl = "https://pass.campus.example/";
    public String passAuthHost = "";
    //上传图片
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Path of the last photo file created by openCamera, used when the camera result returns no
     * data URI.
     */
    public String cameraImagePath = "";
    //隐私协议
    public String privacyAccepted = "false";
    public PrivacyAgreementReceiver privacyAgreementReceiver;
    public JsCallbackReceiver jsCallbackReceiver;
    public DownloaderTaskReceiver downloaderTaskReceiver;
    public HiddenViewReceiver hiddenViewReceiver;
    public VoiceInputReceiver voiceInputReceiver;
    //下载
    public FileDownloader downloaderTask;
    //页面友好提示相关
    public int reminderSeconds = 30;
    public Runnable reminderRunnable = new DispatchRunnable(this);//友好提示
    public ConnectivityManager.NetworkCallback networkCallback;//网络状态
    //欢迎页
    public ImageView welcomeImageView;
    public TextView loadingTipsView;
    public ProgressBar loadingProgressBar;
    //加载失败、待网络恢复后重新加载的地址
    public String pendingUrl;
    //动态权限
    public PermissionRequest pendingPermissionRequest;

    //把结果回传给网页中保存的回调函数
    public final void sendToJs(String result) {
        // Only runs the callback when the page has stored a callback name first; the name is
        // cleared afterwards, so each stored callback fires at most once.
        String callBackName = PrefsStore.getString("data", "KEY_CallBackName", "", AppConfig.instance.getContext());
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled; for example it's becomes it\'s inside the single-quoted argument. A null
        // result ends up as the text null.
        if (!callBackName.equals("")) {
            //转义结果，避免破坏单引号字符串
            String escaped = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            webView.loadUrl("javascript:" + callBackName + "('" + escaped + "')");//(这里的单引号)
            PrefsStore.putString("data", "KEY_CallBackName", "", AppConfig.instance.getContext());
        }

    }

    //手动销毁广播接收器
    public final void unregisterSafely(BroadcastReceiver receiver) {
        // Each receiver may already be unregistered, so a failure is only logged instead of
        // aborting the remaining cleanup in onDestroy.
        if (receiver != null) {
            try {
                unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                Log.e("Xmgsd", "注销广播接收器失败：接收器未注册");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理各请求的返回结果
        try {
            // QR result: with no pending JavaScript callback a valid URL opens in OtherActivity;
            // otherwise the scanned text is handed to the page via sendToJs.
            if (requestCode == 11002 && resultCode == RESULT_OK) {//检查二维码结果
                Bundle bundle = data.getExtras();
                String result = bundle.getString("qr_scan_result");

                String callBackName = PrefsStore.getString("data", "KEY_CallBackName", "", AppConfig.instance.getContext());
                if (callBackName.equals("")) {
                    if (AppConfig.isValidUrl(result)) {
                        openInNewPage(result, "");
                    } else {
                        Toast.makeText(this, "扫描失败！", Toast.LENGTH_LONG).show();
                    }

                } else {
                    sendToJs(result);
                }
                return;
            } else if (requestCode == 1 && resultCode == Activity.RESULT_OK) {//打开文件
                // Request code 1 serves both the file picker (request 111) and openCamera, so both
                // are resolved here.
                Uri[] results = null;
                Uri pathUri = null;
                if (data != null && resultCode == RESULT_OK) {
                    pathUri = data.getData();
                }
                //没有返回数据时使用拍照保存的图片
                if (pathUri == null && !TextUtils.isEmpty(cameraImagePath)) {
                    Uri imageUri = Uri.fromFile(new File(cameraImagePath));
                    results = new Uri[]{imageUri};
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                }

                if (pathUri != null) {
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();

                    // A multi-select result fills the array from the clip items; when the single
                    // data string is also present it replaces that array with one URI.
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }

                    if (dataString != null) results = new Uri[]{Uri.parse(dataString)};
                }

                filePathCallback.onReceiveValue(results);

            } else if (requestCode == 3) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION}, 1133);
                } else {
                    AppConfig.instance.requestLocation();
                }
                return;

            } else if (requestCode == 2) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 1132);
                } else {
                    AppConfig.instance.requestLocation();
                }
                return;
            } else {
                if (filePathCallback == null) return;
                filePathCallback.onReceiveValue(null);
            }
            // Reached only by the file branches; the QR and location branches return earlier and
            // leave filePathCallback as it is.
            filePathCallback = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 隐藏标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        webView = findViewById(R.id.webView1);
        welcomeImageView = findViewById(R.id.welcomeImageView);
        loadingTipsView = findViewById(R.id.loadingTips);
        loadingProgressBar = findViewById(R.id.loadingProgress);

        int statusBarColor = AppConfig.instance.getContext().getColor(android.R.color.transparent);
        Window window = getWindow();
        //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状态栏颜色
        window.setStatusBarColor(statusBarColor);
        window.setNavigationBarColor(statusBarColor);

        // The layout draws behind the now transparent status and navigation bars; LAYOUT_STABLE
        // keeps the insets fixed as the bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // A missing preference reads as empty, which counts the same as not accepted.
        privacyAccepted = PrefsStore.getString("data", "JCollectionAuth", "", AppConfig.instance.getContext());
        //如果同意了隐私协议政策，则初始化加速陀螺仪
        if (privacyAccepted.equals("true")) {
            //初始化传感器服务
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        }
        //记录当前Activity
        AppConfig.currentActivity = this;
        AppConfig.currentPage = "main";

        //获取主站域名
        String serverUrlValue = PrefsStore.getString("data", "ServerUrl", "", AppConfig.instance.getContext());
        if (!serverUrlValue.isEmpty()) {
            serverUrl = serverUrlValue;
        }
        PrefsStore.putString("data", "ServerUrl", serverUrl, AppConfig.instance.getContext());

        //获取统一认证
        String passAuthUrlValue = PrefsStore.getString("data", "PassAuthUrl", "", AppConfig.instance.getContext());
        if (!passAuthUrlValue.isEmpty()) {
            passAuthUrl = passAuthUrlValue;
        }
        PrefsStore.putString("data", "PassAuthUrl", passAuthUrl, AppConfig.instance.getContext());
        try {
            serverHost = new URL(serverUrl).getHost();
            passAuthHost = new URL(passAuthUrl).getHost();
        } catch (MalformedURLException ignored) {
        }

        // 跳转到新页面
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");

        // A url extra, or failing that a url query parameter on the launch data URI, opens that
        // page in OtherActivity on top; the main page below still loads serverUrl.
        if (url != null) {
            openInNewPage(url, title);
        } else if (intent.getData() != null) {
            Uri uri = intent.getData();
            String urlWeb = uri.getQueryParameter("url");
            String titleWeb = uri.getQueryParameter("title");
            if (urlWeb != null) {
                openInNewPage(urlWeb, titleWeb);
            }
        }

        WebSettings webviewSettings = AppConfig.initWebSettings(webView, getApplication());
        jsBridge = new JsBridge2(this);
        // The bridge is exposed to page scripts under the name android, so page code calls
        // window.android methods.
        webView.addJavascriptInterface(jsBridge, "android");
        AppConfig.applySettings(webviewSettings, jsBridge);

        // 使用自定义的 WebViewClient
        webView.setWebViewClient(new MainWebViewClient(MainActivity.this));
        //使用自定义的 chromeClient
        webView.setWebChromeClient(new MainChromeClient(MainActivity.this));
        //设置下载监听器
        webView.setDownloadListener(new DownloadStartListener());
        //加载主站地址
        webView.loadUrl(serverUrl);

        /*以下是客户端友好提示的页面地址设置---------------------------------------*/
        String pageFriendlyReminder = PrefsStore.getString("data", "PageFriendlyReminderTime", "", AppConfig.instance.getContext());
        // The stored value is split on |, and only its first field is read as seconds; for example
        // "45|..." gives 45 and a post delay of 45000 ms, while the default gives 30000 ms. A
        // non-numeric first field throws NumberFormatException.
        if (!pageFriendlyReminder.isEmpty()) {
            String[] parts = pageFriendlyReminder.split("\\|");
            reminderSeconds = Integer.parseInt(parts[0]);
        }
        webView.postDelayed(reminderRunnable, reminderSeconds * 1000);
        /*以下是网络监控---------------------------------------*/
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            networkCallback = new NetworkStateCallback(this);
            // The default-network callback keeps reporting until onDestroy unregisters it.
            connectivityManager.registerDefaultNetworkCallback(networkCallback);
        }
        //第二webView，作为其他webView代理
        secondWebView = findViewById(R.id.webView2);
        // The second WebView is loaded only by HiddenViewReceiver broadcasts.
        secondWebView.setWebViewClient(new BlankWebViewClient(this));

        //隐私协议+极光推送--------------
        JCollectionAuth.enableAutoWakeup(this, false);
        JPushInterface.init(this);
        //隐私协议+极光推送--------------END------------

        //注册接收器------------------------start-----
        if (privacyAgreementReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.loadPrivacyAgreement");
            privacyAgreementReceiver = new PrivacyAgreementReceiver();
            ContextCompat.registerReceiver(this, privacyAgreementReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        //注册接收器------------------------start-----
        if (jsCallbackReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.wlbsdt.mainLocation");
            jsCallbackReceiver = new JsCallbackReceiver();
            ContextCompat.registerReceiver(this, jsCallbackReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        //接收器------------------------start-----
        if (hiddenViewReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.loadHiddenView");
            hiddenViewReceiver = new HiddenViewReceiver();
            ContextCompat.registerReceiver(this, hiddenViewReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        //接收器------------------------start-----
        if (downloaderTaskReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.wlbsdt.downloaderTask");
            downloaderTaskReceiver = new DownloaderTaskReceiver();
            ContextCompat.registerReceiver(this, downloaderTaskReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        //接收器------------------------start-----
        if (voiceInputReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.wlbsdt.voiceRecognition.start");
            intentFilter.addAction("android.wlbsdt.voiceRecognition.cancel");
            voiceInputReceiver = new VoiceInputReceiver(this, webView);
            ContextCompat.registerReceiver(this, voiceInputReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        //注册接收器------------------------end-----
        //下载文件
        downloaderTask = new FileDownloader(this);
        downloaderTask.filter = new AcceptAllFilter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 避免Activity销毁后仍触发回调导致的内存泄漏
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        // 禁用JavaScript
        webView.getSettings().setJavaScriptEnabled(false);
        //取消友好提示任务
        webView.removeCallbacks(reminderRunnable);

        // 注销 NetworkCallback
        if (networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            if (cm != null) {
                cm.unregisterNetworkCallback(networkCallback);
            }
            networkCallback = null;
        }

        unregisterSafely(hiddenViewReceiver);
        hiddenViewReceiver = null;
        unregisterSafely(privacyAgreementReceiver);
        privacyAgreementReceiver = null;
        unregisterSafely(jsCallbackReceiver);
        jsCallbackReceiver = null;
        unregisterSafely(downloaderTaskReceiver);
        downloaderTaskReceiver = null;
        unregisterSafely(voiceInputReceiver);
        voiceInputReceiver = null;
        //移除正在执行的任务
        if (downloaderTask != null) {
            // Interrupts running download tasks and drops queued UI updates before the downloader
            // releases its resources.
            downloaderTask.executor.shutdownNow(); // 停止所有任务
            downloaderTask.handler.removeCallbacksAndMessages(null); // 移除UI更新
            downloaderTask.release();
        }
    }

    // 捕获返回键点击事件并处理
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back navigates inside the page unless the bridge reports the main page; isMainPage
            // is compared as the string "false".
            if (webView.canGoBack() && jsBridge.isMainPage.equals("false")) {
                webView.goBack();
            } else {
                //点击返回按钮退出程序
                long currentTime = System.currentTimeMillis();
                // Exit needs two presses within 1200 ms: a press at 1000 ms shows the toast, a
                // second at 2000 ms (1000 ms later) exits, but one at 2500 ms (1500 ms later) only
                // shows the toast again.
                if (currentTime - lastBackPressTime > 1200L) {
                    // 如果不是最近一次点击，显示提示信息并记录当前点击的行为
                    Toast.makeText(this, getString(R.string.main_press_again_exit_tip), Toast.LENGTH_LONG).show();
                    lastBackPressTime = currentTime;
                } else {
                    // 如果是最近一次点击，则退出应用
                    System.exit(0);
                }
            }
            //网页内点击返回键
            return true; // 表示事件已处理
        }
        // 其他键的处理
        return super.onKeyUp(keyCode, event);
    }

    /// 请求授予权限时触发的回调。
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each block below matches one request code; their order does not matter because any call
        // carries only one code.
        if (requestCode == 115) {// 检查请求码
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // 检查权限是否被授予
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(dialNumber)); // 设置电话号码
                startActivity(intent);
            } else {
                //用户拒绝了权限或者权限被禁用
                Toast.makeText(this, "拨打电话权限已被禁止，请在应用管理中开启权限。", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 110) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // The camera grant opens the scanner, whose result comes back to onActivityResult
                // as 11002.
                Intent intent = new Intent(this, ScanQrCodeActivity.class);
                startActivityForResult(intent, 11002);
            } else {
                //用户拒绝了权限或者权限被禁用
                Toast.makeText(this, "相机权限已被禁止，请在应用管理中开启权限。", Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == 112) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授予了相机权限，可以拍摄照片了
                openCamera();
            } else {
                // 用户拒绝了权限或者权限被禁用
                Toast.makeText(this, "相机权限已被禁止，请在应用管理中开启权限。", Toast.LENGTH_LONG).show();
                // The file chooser must still get an answer when permission is refused, so it is
                // cancelled with null.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
        if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户授予了存储权限，可以选择图片了
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                // The picker result comes back to onActivityResult as request code 1.
                startActivityForResult(intent, 1);

            } else {
                // 用户拒绝了权限或者权限被禁用
                Toast.makeText(this, "文件权限已被禁止，请在应用管理中开启权限。", Toast.LENGTH_LONG).show();
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                    filePathCallback = null;
                }
            }
        }
        // Location is requested again whether or not the permission was granted.
        if (requestCode == 1132) {
            AppConfig.instance.requestLocation();
        }
        if (requestCode == 1133) {
            AppConfig.instance.requestLocation();
        }
        if (requestCode == 114) {
            // Only re-requests location, using code 113, when it is still missing; the result of
            // 114 itself is not checked.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.ACCESS_FINE_LOCATION}, 113);
            }
        }
        if (requestCode == 116) {
            if (pendingPermissionRequest != null) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Grants every resource the page asked for or denies all of them, then clears
                    // the request so the next one can be stored.
                    pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                } else {
                    pendingPermissionRequest.deny();
                }
                pendingPermissionRequest = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Becomes the current activity again when returning from another screen, so AppConfig
        // calls reach this instance.
        AppConfig.currentActivity = this;
        AppConfig.currentPage = "main";
        registerSensorListener();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        float[] values = event.values;
        //任一轴加速度超过19时，振动并打开摇一摇页面
        if (sensorType == Sensor.TYPE_ACCELEROMETER) {
            // At rest one axis reads about 9.8 m/s² from gravity, so only a sharp shake over 19 on
            // any axis triggers; nothing happens until a shake URL is stored under yyyurl.
            if ((Math.abs(values[0]) > 19 || Math.abs(values[1]) > 19 || Math.abs(values[2]) > 19)) {
                String url = PrefsStore.getString("data", "yyyurl", "", AppConfig.instance.getContext());
                if (!url.isEmpty()) {
                    vibrator.vibrate(200);
                    openInNewPage(url, "");
                }
            }
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onStart() {
        super.onStart();
        // A callback name stored before another screen opened is invoked once when this activity
        // becomes visible again, then cleared.
        String openPageCallBackName = PrefsStore.getString("data", "KEY_openPageCallBackName", "", AppConfig.instance.getContext());
        if (!openPageCallBackName.isEmpty()) {
            webView.loadUrl("javascript:" + openPageCallBackName + "()");
            PrefsStore.putString("data", "KEY_openPageCallBackName", "", AppConfig.instance.getContext());
        }
    }

    // 其他页面的 url
    public void openInNewPage(String url, String title) {
        Intent intent = new Intent(MainActivity.this, OtherActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // 取消注册
        if (sensorManager != null) {
            // Stopping sensor updates while in the background avoids shake events and battery use
            // until onResume registers again.
            sensorManager.unregisterListener(this);
        }
        super.onPause();
    }

    @Override
    public void onStop() {
        // 取消注册
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onStop();
    }

    //注册传感器
    public final void registerSensorListener() {
        // Relies on sensorManager having been set whenever privacyAccepted is "true", which
        // onCreate and PrivacyAgreementReceiver both do.
        if (privacyAccepted.equals("true")) {
            Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    //open camera
    public final void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds, giving each capture a new file in the
        // app's external cache folder.
        File cameraImageFile = new File(AppConfig.instance.getContext().getExternalCacheDir().getPath(), System.currentTimeMillis() + ".jpg");
        cameraImagePath = cameraImageFile.getPath();
        // The authority string must match the FileProvider declared for this app, or getUriForFile
        // throws.
        Uri cameraImageUri = FileProvider.getUriForFile(AppConfig.instance.getContext(), "com.example.wlbsdt.fileprovider", cameraImageFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);

        // Uses request code 1 so the capture is resolved by the same branch as the file picker.
        startActivityForResult(captureIntent, 1);
    }

    //隐私协议广播
    public class PrivacyAgreementReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("value");
            // "true" turns on push and sensors at once; "false" undoes this only when consent was
            // active, and any other value is ignored.
            if (result.equals("true")) {
                privacyAccepted = result;
                JCollectionAuth.setAuth(MainActivity.this, true);
                // 关闭进程自启功能
                JCollectionAuth.enableAutoWakeup(MainActivity.this, false);
                JPushInterface.init(MainActivity.this);
                JPushInterface.resumePush(MainActivity.this);
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
                vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                registerSensorListener();
            } else if (result.equals("false")) {
                if (privacyAccepted.equals("true")) {
                    privacyAccepted = result;
                    JPushInterface.stopPush(MainActivity.this);
                    // 撤回同意时取消监听器
                    sensorManager.unregisterListener(MainActivity.this);
                    sensorManager = null;
                    vibrator = null;
                }
            }
        }
    }

    public class JsCallbackReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The json extra is forwarded to the page only if a JavaScript callback name is
            // stored.
            String result = intent.getStringExtra("json");
            sendToJs(result);
        }
    }

    //接收隐形网页
    public class HiddenViewReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            // Loads the URL into the second WebView, leaving the main page alone.
            secondWebView.loadUrl(url);
        }
    }

    //接收下载任务
    public class DownloaderTaskReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            // Uses whatever cookie and userAgent were last set on downloaderTask, since this path
            // does not set them.
            downloaderTask.download(url);
        }
    }

    //下载
    public class DownloadStartListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            //检查隐私政策协议
            if (!privacyAccepted.equals("true")) {
                AppConfig.instance.showPrivacyAgreement(getResources().getString(R.string.privacyAgreement_title));
                return;
            }

            //验证是否有SD卡
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                //判断SD卡是否存在
                Toast toast = Toast.makeText(MainActivity.this, "需要SD卡。", Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            }
            CookieManager cookieManager = CookieManager.getInstance();
            // The WebView's cookies for this URL are passed on so the downloader sends the same
            // session as the page.
            String cookies = cookieManager.getCookie(url);
            downloaderTask.cookie = cookies;
            downloaderTask.userAgent = userAgent;
            downloaderTask.download(url);
        }
    }
}
