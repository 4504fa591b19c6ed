/*
 * Hosts a WebView page opened with url and title extras, resolving relative addresses against the
 * saved server URL and starting a load timeout. It wires up the JavaScript bridge, the web and
 * chrome clients, a downloader and a voice receiver, and records itself in AppConfig as the
 * current page. Results reach the page three ways: scans and bridge results go through sendToJs to
 * the name stored under KEY_CallBackName, file choices through filePathCallback, and web
 * permission requests through pendingPermissionRequest. Permission dialogs started by the chooser
 * listeners come back to onRequestPermissionsResult by request code.
 */
package com.example.wlbsdt;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.bridge.AppConfig;
import app.bridge.JsBridge2;
import app.bridge.LoadTimeoutTask;
import app.bridge.OtherAcceptAllFilter;
import app.bridge.OtherChromeClient;
import app.bridge.OtherWebViewClient;
import app.bridge.VoiceInputReceiver;

import java.io.File;
import java.net.URL;

import util.FileDownloader;
import util.NetworkUtils;
import util.PrefsStore;

//其他页面：打开外部链接、OpenPage 和扫码得到的网址
public class OtherActivity extends Activity {
    public WebView webView;
    public JsBridge2 jsBridge;
    //页面地址
    public String serverUrl = "";
    public boolean networkAvailable = true;
    /**
     * Holds the stored JCollectionAuth value read in onCreate; it becomes "" when nothing was
     * saved.
     */
    public String privacyAccepted = "false";
    /**
     * Parsed as the data URI of an ACTION_DIAL intent once permission code 116 is granted.
     */
    public String dialNumber;
    /**
     * Web page request waiting on a runtime permission; it is granted or denied under code 115 or
     * 117 and then cleared.
     */
    public PermissionRequest pendingPermissionRequest;
    /**
     * Pending answer for the page's file input; each path answers it once and clears it, and null
     * means cancelled.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Path of the last photo file made by openCamera, used when the camera result carries no data.
     */
    public String cameraImagePath = "";
    //加载超时（秒）及其检测
    public int loadTimeout = 30;
    /**
     * Main-thread handler for the load timeout; onDestroy clears every callback posted to it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public FileDownloader downloaderTask;
    public VoiceInputReceiver voiceInputReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_other);
        webView = findViewById(R.id.otherWebView);
        TextView titleView = findViewById(R.id.otherTitle);
        titleView.setText(getIntent().getStringExtra("title"));

        // Set here and again in onResume so AppConfig helpers and the voice receiver act on this
        // page.
        AppConfig.currentActivity = this;
        AppConfig.currentPage = "other";
        privacyAccepted = PrefsStore.getString("data", "JCollectionAuth", "", AppConfig.instance.getContext());
        networkAvailable = NetworkUtils.isNetworkAvailable(this);

        // Base settings come first; the bridge is then exposed to scripts as android before the
        // remaining settings and clients are applied.
        WebSettings settings = AppConfig.initWebSettings(webView, getApplication());
        jsBridge = new JsBridge2(this);
        webView.addJavascriptInterface(jsBridge, "android");
        AppConfig.applySettings(settings, jsBridge);
        webView.setWebViewClient(new OtherWebViewClient(this));
        webView.setWebChromeClient(new OtherChromeClient(this));

        downloaderTask = new FileDownloader(this);
        downloaderTask.filter = new OtherAcceptAllFilter(this);
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Passes the page's cookies and user agent so the download request carries the
                // same session as the page.
                downloaderTask.cookie = CookieManager.getInstance().getCookie(url);
                downloaderTask.userAgent = userAgent;
                downloaderTask.download(url);
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.wlbsdt.voiceRecognition.start");
        intentFilter.addAction("android.wlbsdt.voiceRecognition.cancel");
        voiceInputReceiver = new VoiceInputReceiver(this, webView);
        // Not exported, so only broadcasts from inside the app reach the receiver; onDestroy
        // unregisters it.
        ContextCompat.registerReceiver(this, voiceInputReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        String reminder = PrefsStore.getString("data", "PageFriendlyReminderTime", "", AppConfig.instance.getContext());
        if (!reminder.isEmpty()) {
            // Takes the number before the first '|' as seconds, so "45|..." sets a 45 second
            // timeout.
            loadTimeout = Integer.parseInt(reminder.split("\\|")[0]);
        }
        serverUrl = resolveUrl(getIntent().getStringExtra("url"));
        webView.loadUrl(serverUrl);
        // Seconds become milliseconds; the task gets this activity and the URL being loaded.
        handler.postDelayed(new LoadTimeoutTask(this, serverUrl), loadTimeout * 1000L);
    }

    //相对地址按主站地址补全
    public String resolveUrl(String url) {
        // Null, or anything containing ':', is taken as absolute and returned unchanged. Otherwise
        // the address resolves against the server URL, so "page/a.html" against a server URL
        // ending in /app/ gives .../app/page/a.html.
        if (url == null || url.contains(":")) {
            return url;
        }
        try {
            return new URL(new URL(AppConfig.instance.getServerUrl()), url).toString();
        } catch (Exception e) {
            // An empty or malformed server URL leaves the relative address as it was.
            return url;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AppConfig.currentActivity = this;
        AppConfig.currentPage = "other";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending timeout task so it cannot run after the page is gone.
        handler.removeCallbacksAndMessages(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        if (voiceInputReceiver != null) {
            unregisterReceiver(voiceInputReceiver);
            voiceInputReceiver = null;
        }
        // Stops downloader work and its queued posts before release.
        downloaderTask.executor.shutdownNow();
        downloaderTask.handler.removeCallbacksAndMessages(null);
        downloaderTask.release();
    }

    //返回键：有历史则后退，否则关闭页面
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every back-key release is consumed: the page goes back through its history, and the
        // activity finishes when there is none.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    //把结果回传给网页中保存的回调函数
    public final void sendToJs(String result) {
        // Reads the name the page saved; with none stored, the result is dropped.
        String callBackName = PrefsStore.getString("data", "KEY_CallBackName", "", AppConfig.instance.getContext());
        if (!callBackName.equals("")) {
            String escaped = result == null ? null : result.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r");
            webView.loadUrl("javascript:" + callBackName + "('" + escaped + "')");
            // Cleared after one use, so each stored callback receives one result.
            PrefsStore.putString("data", "KEY_CallBackName", "", AppConfig.instance.getContext());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 11002 is the scan started after permission 110. The text goes to a stored callback
        // if there is one; otherwise a web URL opens in a new OtherActivity, and anything else
        // shows a failure toast.
        if (requestCode == 11002 && resultCode == RESULT_OK) {//二维码结果
            String result = data.getStringExtra("qr_scan_result");
            String callBackName = PrefsStore.getString("data", "KEY_CallBackName", "", AppConfig.instance.getContext());
            if (!callBackName.equals("")) {
                sendToJs(result);
            } else if (AppConfig.isValidUrl(result)) {
                Intent intent = new Intent(this, OtherActivity.class);
                intent.putExtra("url", result);
                intent.putExtra("title", "");
                startActivity(intent);
            } else {
                Toast.makeText(this, "扫描失败！", Toast.LENGTH_LONG).show();
            }
            return;
        }
        // Past this point only file-chooser results are handled, and with no pending callback
        // there is nothing to answer.
        if (filePathCallback == null) {
            return;
        }
        Uri[] results = null;
        // Code 1 serves both the gallery picker and the camera; any other code or a cancelled
        // result answers null.
        if (requestCode == 1 && resultCode == RESULT_OK) {//选择文件或拍照
            // With a data Uri, a multiple selection is read from ClipData, otherwise the single
            // Uri is used.
            if (data != null && data.getData() != null) {
                ClipData clipData = data.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        results[i] = clipData.getItemAt(i).getUri();
                    }
                } else {
                    results = new Uri[]{data.getData()};
                }
            } else if (!TextUtils.isEmpty(cameraImagePath)) {
                // With no data Uri, the photo file that openCamera recorded is returned as a file
                // Uri.
                results = new Uri[]{Uri.fromFile(new File(cameraImagePath))};
            }
        }
        filePathCallback.onReceiveValue(results);
        filePathCallback = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // True only when there is at least one result and all are granted; an empty array, as on
        // an interrupted request, counts as denied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (requestCode == 110) {//扫码
            if (granted) {
                startActivityForResult(new Intent(this, ScanQrCodeActivity.class), 11002);
            } else {
                Toast.makeText(this, "相机权限已被禁止，请在应用管理中开启权限。", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 111) {//相册
            if (granted) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
            } else {
                Toast.makeText(this, "文件权限已被禁止，请在应用管理中开启权限。", Toast.LENGTH_LONG).show();
                // On denial the file input is answered with null so the page is not left waiting.
                cancelFileChooser();
            }
        } else if (requestCode == 112) {//拍照
            if (granted) {
                openCamera();
            } else {
                Toast.makeText(this, "相机权限已被禁止，请在应用管理中开启权限。", Toast.LENGTH_LONG).show();
                cancelFileChooser();
            }
        } else if (requestCode == 115 || requestCode == 117) {//网页请求麦克风/摄像头
            if (pendingPermissionRequest != null) {
                if (granted) {
                    // Grants every resource the page asked for, not only the permission just
                    // granted.
                    pendingPermissionRequest.grant(pendingPermissionRequest.getResources());
                } else {
                    pendingPermissionRequest.deny();
                }
                pendingPermissionRequest = null;
            }
        } else if (requestCode == 116) {//拨号
            if (granted) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(dialNumber));
                startActivity(intent);
            } else {
                Toast.makeText(this, "拨打电话权限已被禁止，请在应用管理中开启权限。", Toast.LENGTH_LONG).show();
            }
        }
    }

    public final void cancelFileChooser() {
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    public final void openCamera() {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A timestamped name in the external cache gives each photo its own file; getUriForFile
        // needs a FileProvider declared with this authority.
        File cameraImageFile = new File(getExternalCacheDir().getPath(), System.currentTimeMillis() + ".jpg");
        cameraImagePath = cameraImageFile.getPath();
        Uri cameraImageUri = FileProvider.getUriForFile(this, "com.example.wlbsdt.fileprovider", cameraImageFile);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
        // Code 1 lets onActivityResult fall back to cameraImagePath when the camera returns no
        // data.
        startActivityForResult(captureIntent, 1);
    }
}
