/*
 * Replaces a failed WebView page with the bundled error page from the app's assets, and passes the
 * failure details to that page as query parameters. buildErrorInfo turns a request and error pair
 * into an ErrorInfo, and reportErrorInfo unpacks it into reportError, which does the work. Only
 * main-frame failures redirect the view. Failures of images, scripts or frames inside the page are
 * dropped.
 */
package util;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.example.wlbsdt.MainActivity;

//网页加载出错时显示本地错误页
public class ErrorReporter {
    public static final String ERROR_PAGE = "file:///android_asset/noNetwork.html";

    public static class ErrorInfo {
        public int code;
        public String description;
        public String failingUrl;
        public boolean isMainFrame;
    }

    public static ErrorInfo buildErrorInfo(WebResourceRequest request, WebResourceError error) {
        ErrorInfo info = new ErrorInfo();
        info.code = error.getErrorCode();
        // String.valueOf on a null description gives the text "null", so this field is never null.
        // The empty-value check in reportError only matters for callers that pass a description
        // directly.
        info.description = String.valueOf(error.getDescription());
        info.failingUrl = request.getUrl().toString();
        info.isMainFrame = request.isForMainFrame();
        return info;
    }

    public static void reportErrorInfo(Activity activity, WebView view, ErrorInfo info, boolean mainPage, String pageKind) {
        reportError(activity, view, info.code, info.description, info.failingUrl, info.isMainFrame, mainPage, pageKind);
    }

    /**
     * mainPage: the error is the main page's, which keeps the failing URL to load again when the network returns.
     * pageKind: the kind of error the page tells of (null for the main page's plain error).
     */
    public static void reportError(Activity activity, WebView view, int code, String description, String failingUrl,
                                   boolean isMainFrame, boolean mainPage, String pageKind) {
        if (!isMainFrame) {
            return;
        }
        // The cast means activity must be a MainActivity whenever mainPage is true.
        if (mainPage) {
            ((MainActivity) activity).pendingUrl = failingUrl;
        }
        Uri.Builder page = Uri.parse(ERROR_PAGE).buildUpon()
                .appendQueryParameter("code", String.valueOf(code))
                .appendQueryParameter("description", description == null ? "" : description)
                .appendQueryParameter("url", failingUrl);
        if (pageKind != null) {
            page.appendQueryParameter("type", pageKind);
        }
        view.loadUrl(page.build().toString());
    }
}
