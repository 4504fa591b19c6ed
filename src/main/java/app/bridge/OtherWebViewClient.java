/*
 * Web client for the secondary activity. It closes the loading dialog when a page completes,
 * reports main-frame failures and selected HTTP errors through ErrorReporter, cancels on SSL
 * errors and routes navigations. Unlike the main client it keeps no host list: apart from the tel:
 * and qrcode: cases, every url is rewritten by the activity's resolveUrl and loaded in place. A
 * completed load also clears everything still posted on the activity's handler.
 */
package app.bridge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.wlbsdt.OtherActivity;
import com.example.wlbsdt.R;
import com.example.wlbsdt.ScanQrCodeActivity;

import util.ErrorReporter;
import util.NetworkUtils;
import util.PrefsStore;

public class OtherWebViewClient extends WebViewClient {

    public final OtherActivity activity;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Wall-clock milliseconds at the latest page start, set in onPageStarted.
     */
    public long loadStartTime;

    public OtherWebViewClient(OtherActivity activity) {
        this.activity = activity;
    }



    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        loadStartTime = System.currentTimeMillis();
    }

    /**
     * Acts only when progress is 100; a finish reported earlier leaves the dialog and the handler
     * untouched.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // 在页面加载完成后，隐藏加载进度条
        if (view.getProgress() == 100) {

            // 判断是否在主线程执行
            if(Looper.myLooper() != Looper.getMainLooper()) {
                // Off the main thread, the work is handed to a DispatchRunnable on the UI thread
                // instead of touching the dialog here.
                activity.runOnUiThread(new DispatchRunnable(this));
            } else {
                // 统一收敛：关闭Loading对话框
                if(LoadingDialogHolder.dialog != null){
                    LoadingDialogHolder.dialog.dismiss();
                    // Setting the shared static holder to null after dismissing means later
                    // finishes find nothing to dismiss.
                    LoadingDialogHolder.dialog = null;
                }
                // 关闭 超时检测的handler
                if(activity.handler!=null){
                    // A null token removes every pending callback and message on the activity's
                    // handler, not just one.
                    activity.handler.removeCallbacksAndMessages(null);
                }
            }
        }
    }

    /**
     * Handles main-frame failures only, passing false and "NetworkNot" where the main client
     * passes true and null.
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // 在需要捕获错误问题的地方执行相关代码
        // 收集错误信息
        if (request.isForMainFrame()) {
            ErrorReporter.ErrorInfo errorInfo = ErrorReporter.buildErrorInfo(request,error);
            ErrorReporter.reportErrorInfo(activity, view, errorInfo, false, "NetworkNot");
        }
    }

    /**
     * Reports a 500 in any frame under "WebPageError", and a 404 only when the failing url is
     * exactly serverUrl, under "Page404". For example, a 404 on an image or on another page is
     * ignored.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);

        // 在需要捕获错误问题的地方执行相关代码

        final int statusCode = errorResponse.getStatusCode();
        final String reasonPhrase = errorResponse.getReasonPhrase();
        final String failingUrl = request.getUrl().toString();
        final boolean isMainFrame = request.isForMainFrame();

        if (500 == statusCode) {// 加载失败，填入渲染的参数
            ErrorReporter.reportError(activity, view, statusCode, reasonPhrase, failingUrl, isMainFrame, false, "WebPageError");

        } else if (404 == statusCode && activity.serverUrl.equals(failingUrl)) {// 加载失败，填入渲染的参数
            ErrorReporter.reportError(activity, view, statusCode, reasonPhrase, failingUrl, isMainFrame, false, "Page404");
        }
    }

    /**
     * Every SSL error cancels the load, so a page with a certificate problem is not shown.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    /**
     * This is the deprecated String overload. It returns true on every path and loads the url
     * itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        // The url is resolved up front but used only by the final loadUrl; the network report and
        // the tel: and qrcode: checks all use the raw url.
        String processedUrl = activity.resolveUrl(url);

        activity.networkAvailable = NetworkUtils.isNetworkAvailable(activity);
        if (!activity.networkAvailable) {
            ErrorReporter.reportError(activity, activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "", url, true, false, "NetworkNot");
            return true;
        }

        if (url.startsWith("tel:")) {
            if (!activity.privacyAccepted.equals("true")) {
                AppConfig.instance.showToast(activity.getResources().getString(R.string.privacyAgreement_title));
                return true;
            }

            // The tel: url is kept on the activity while CALL_PHONE is requested, here with
            // request code 116 where the main client uses 115.
            activity.dialNumber = url;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 116);
            } else {
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse(url));
                activity.startActivity(intentCall);
            }
            return true;
        } else {
            // Stores the callback parameter under KEY_CallBackName when it is present. It then
            // opens the scanner for result code 11002, or requests CAMERA with code 110.
            if (TextUtils.equals("qrcode", Uri.parse(url).getScheme())) {
                if (!activity.privacyAccepted.equals("true")) {
                    AppConfig.instance.showToast(activity.getResources().getString(R.string.privacyAgreement_title));
                    return true;
                }
                // 解析从H5传过来的callback
                String callback = AppConfig.getQueryParam(url, "callback");

                // 保存回调JS方法名字到本地
                if (callback != null) {
                    PrefsStore.putString("data", "KEY_CallBackName", callback, AppConfig.instance.getContext());
                }

                if (ContextCompat.checkSelfPermission(activity.getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent openCameraIntent = new Intent(activity, ScanQrCodeActivity.class);
                    activity.startActivityForResult(openCameraIntent, 11002);
                } else {
                    //请求相机权限
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 110);
                }
                return true;
            }
        }

        // 载入新页面
        view.loadUrl(processedUrl);
        return true;
    }
}
