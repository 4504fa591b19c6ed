/*
 * Web client for the main activity that tracks page loads, shows a delayed loading hint, routes
 * errors to ErrorReporter and decides how each navigation is handled. Each page start schedules a
 * loadingTipsRunnable on the handler and the next finish removes it, so the hint appears only when
 * a load is slower than the configured delay. Failed loads record pendingUrl on the activity;
 * onPageStarted keeps it while noNetwork.html loads and clears it for any other page. Navigations
 * are sorted into tel: dialing, qrcode: scanning, external hosts opened through openInNewPage, and
 * everything else loaded in place.
 */
package app.bridge;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.wlbsdt.MainActivity;
import com.example.wlbsdt.R;
import com.example.wlbsdt.ScanQrCodeActivity;

import java.util.Arrays;
import java.util.List;

import helper.TextHelper;
import util.ErrorReporter;
import util.NetworkUtils;
import util.PrefsStore;

public class MainWebViewClient extends WebViewClient {

    // 页面开始加载的时间
    public long loadStartTime;
    // 添加一个Runnable成员变量
    public Runnable loadingTipsRunnable;

    public final MainActivity activity;

    // 添加一个Handler成员变量
    public Handler handler = new Handler();

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Older error callback. Only a failure of exactly serverUrl is recorded and reported; errors
     * for any other url are ignored here.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (failingUrl.equals(activity.serverUrl)){
            activity.pendingUrl = failingUrl;
            ErrorReporter.reportError(activity, view, errorCode, description, failingUrl, true, true, null);
        }
    }

    /**
     * Newer error callback. It handles any main-frame failure, while subresource errors get only
     * the default handling.
     */
    @Override
    public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        // 收集错误信息
        if (request.isForMainFrame()) {            
            //加载失败，填入渲染的参数
            activity.pendingUrl = request.getUrl().toString();
            ErrorReporter.ErrorInfo errorInfo = ErrorReporter.buildErrorInfo(request,error);

            ErrorReporter.reportErrorInfo(activity, view, errorInfo, true, null);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Wall-clock time in milliseconds at which the current load started.
        loadStartTime = System.currentTimeMillis();

        // pendingUrl is kept while the error page itself loads, so the failing address remains
        // stored while that page is shown; any other page start clears it.
        if(activity.pendingUrl!=null && !url.contains("noNetwork.html")){
            activity.pendingUrl = null;
        }

        // 在开始加载页面时，延迟显示加载进度条
        if (loadingTipsRunnable != null) {
            // Removing the hint scheduled by the previous start means redirects or rapid
            // navigations never leave several hint runnables queued.
            handler.removeCallbacks(loadingTipsRunnable);
        }
        // The hint text depends on the url. passAuthHost pages get an empty hint and serverHost
        // pages get the loading message; passAuthHost wins if the url contains both. Other urls
        // keep whatever text the view already had.
        loadingTipsRunnable = new Runnable() {
            @Override
            public void run() {
                activity.loadingProgressBar.setVisibility(View.VISIBLE);
                activity.loadingTipsView.setVisibility(View.VISIBLE);
                if(!activity.passAuthHost.isEmpty() && url.contains(activity.passAuthHost)){
                    activity.loadingTipsView.setText("");
                }else if(!activity.serverHost.isEmpty() && url.contains(activity.serverHost)){
                    // 显示"正在加载资源，请稍后..."信息
                    activity.loadingTipsView.setText("正在加载资源，请稍后...");
                }
            }
        };
        // The delay is read from preferences. "1500" shows the hint after 1.5 seconds, while a
        // non-integer such as "abc" falls back to 3000 ms.
        String delayStr = PrefsStore.getString("data", "loading_tips_delay", "3000", AppConfig.instance.getContext());
        int delay = 3000; // 默认为3秒
        try {
            delay = Integer.parseInt(delayStr);
        } catch (NumberFormatException e) {
            // 如果转换失败，我们保持delay为默认值3000
        }
        handler.postDelayed(loadingTipsRunnable, delay);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // 在页面加载完成后，取消尚未显示的加载提示
        if (loadingTipsRunnable != null) {
            // Removing the pending runnable means a page that finishes before the delay never
            // shows the hint at all.
            handler.removeCallbacks(loadingTipsRunnable);
        }
        // Only a finish at full progress hides the hint, the progress bar and the welcome image; a
        // finish reported below 100 leaves them as they are.
        if (view.getProgress() == 100){
            // 页面加载完成后，隐藏进度条和加载信息
            activity.loadingTipsView.setText("");
            activity.loadingTipsView.setVisibility(View.GONE);

            activity.loadingProgressBar.setVisibility(View.GONE);
            activity.welcomeImageView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Every path returns true, so the WebView never loads a url on its own. Each navigation is
     * either reported as an error, handed to another component, or loaded here with loadUrl.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();

        // Connectivity is rechecked on every navigation and cached on the activity; a link
        // followed while offline is reported as a host-lookup error instead of being loaded.
        activity.networkAvailable = NetworkUtils.isNetworkAvailable(activity);
        if (!activity.networkAvailable) {
            ErrorReporter.reportError(activity, activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "", url, true, false, null);
            return true;
        }

        if (url.startsWith("tel:")) {
            if (!activity.privacyAccepted.equals("true")) {
                AppConfig.instance.showToast(activity.getResources().getString(R.string.privacyAgreement_title));
                return true;
            }
            // The tel: url is kept on the activity while CALL_PHONE is requested with request code
            // 115. When the permission is already held, ACTION_DIAL opens the dialer with the
            // number filled in.
            activity.dialNumber = url;
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, 115);
            } else {
                Intent intentCall = new Intent(Intent.ACTION_DIAL);
                intentCall.setData(Uri.parse(url));
                activity.startActivity(intentCall);
            }
            return true;
        } else {
            // qrcode: links start the scanner. When the callback query parameter is present it is
            // stored under KEY_CallBackName; a link without it leaves the previously stored name
            // in place.
            if (TextUtils.equals("qrcode", Uri.parse(url).getScheme())) {
                // 扫码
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
                // If CAMERA is held, the scanner opens for result code 11002. Otherwise only the
                // permission request with code 110 is made, and no scan starts here.
                if (ContextCompat.checkSelfPermission(activity.getApplication(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    Intent openCameraIntent = new Intent(activity, ScanQrCodeActivity.class);
                    activity.startActivityForResult(openCameraIntent, 11002);
                } else {
                    // 请求相机权限...
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 110);
                }
                return true;
            }
        }

        // 获取不需要弹出新页面的主机地址列表
        String ignoreLinkPopupHost = PrefsStore.getString("data", "ignoreLinkPopupHost", "", AppConfig.instance.getContext());
        if (!activity.serverHost.isEmpty() && !ignoreLinkPopupHost.contains(activity.serverHost)) {
            ignoreLinkPopupHost = TextHelper.withSeparator(ignoreLinkPopupHost, ";").append(activity.serverHost).toString();
        }
        if (!activity.passAuthHost.isEmpty() && !ignoreLinkPopupHost.contains(activity.passAuthHost)) {
            ignoreLinkPopupHost = TextHelper.withSeparator(ignoreLinkPopupHost, ";").append(activity.passAuthHost).toString();
        }

        // 确定被打开链接的主机是否为外部链接
        if (!ignoreLinkPopupHost.isEmpty() && !url.contains("noNetwork.html")) {
            ignoreLinkPopupHost = ignoreLinkPopupHost.toLowerCase();
            String host = Uri.parse(url).getHost().toLowerCase();
            List<String> hosts = Arrays.asList(ignoreLinkPopupHost.split(";"));

            // 如果主机不在列表中，则打开新页面
            if (!hosts.contains(host)) {
                activity.openInNewPage(url, "");
                return true;
            }
        }

        // 载入新页面
        view.loadUrl(url);
        return true;
    }

    /**
     * Only a main-frame HTTP 500 is reported; other status codes and subresource errors get the
     * default handling only.
     */
    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (request.isForMainFrame()) {
            int statusCode = errorResponse.getStatusCode();
            String reasonPhrase = errorResponse.getReasonPhrase();
            String failingUrl = request.getUrl().toString();
            // 在需要捕获HTTP错误的地方执行相关代码
            switch (statusCode) {
                case 500:
                    ErrorReporter.reportError(activity, view, statusCode, reasonPhrase, failingUrl, request.isForMainFrame(), true, null);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Every SSL error cancels the load, so a page with a certificate problem is not shown.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

        handler.cancel();
    }
}
