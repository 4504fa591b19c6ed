/*
 * Runs one of four kinds of deferred UI work through a single Runnable. Each constructor fixes
 * taskType and target, and run() switches on taskType and casts target back to its real type. Type
 * 0 stops a page load that is still under 100% and reports a timeout. Type 1 loads and clears the
 * activity's pending URL. Type 2 dismisses the shared loading dialog and drops the handler's
 * queue. Type 5 reaches the default branch and signals the end of a download with progress -1.
 */
package app.bridge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.webkit.WebViewClient;

import com.example.wlbsdt.MainActivity;

import util.FileDownloader;
import util.ErrorReporter;

public final class DispatchRunnable implements Runnable {

    /**
     * Chooses the branch in run(). The constructors set only 0, 1, 2 or 5, and any value other
     * than 0 to 2 goes to the default branch.
     */
    public final int taskType;
    public final Object target;

    public DispatchRunnable(MainActivity target) {
        this.taskType = 0;
        this.target = target;
    }

    public DispatchRunnable(NetworkStateCallback target) {
        this.taskType = 1;
        this.target = target;
    }

    public DispatchRunnable(OtherWebViewClient target) {
        this.taskType = 2;
        this.target = target;
    }

    public DispatchRunnable(FileDownloader target) {
        this.taskType = 5;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0: { // 页面加载超时处理
                final MainActivity activity = (MainActivity) target;
                // WebView progress runs from 0 to 100, so 100 means the page finished before this
                // task ran and nothing is reported.
                if(activity.webView.getProgress() < 100)
                {
                    activity.webView.stopLoading();
                    ErrorReporter.reportError(activity,activity.webView, WebViewClient.ERROR_TIMEOUT, "连接超过" + activity.reminderSeconds + "秒自动超时",
                            activity.serverUrl, true, true,
                            null);
                }
                break;
            }
            case 1: { // 加载待处理的URL
                final MainActivity activity = ((NetworkStateCallback) target).activity;
                String pendingUrl = activity.pendingUrl;

                if (pendingUrl != null && !pendingUrl.isEmpty()) {
                    // The field is cleared before loading, so running the task again does not
                    // reload the same URL.
                    activity.pendingUrl = null;
                    activity.webView.loadUrl(pendingUrl);
                }
                break;
            }
            case 2: {
                final OtherWebViewClient client = (OtherWebViewClient) target;
                // 关闭加载提示
                Dialog dialog = LoadingDialogHolder.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    LoadingDialogHolder.dialog = null;
                }
                Handler handler = client.activity.handler;
                if (handler != null) {
                    // Passing null removes every pending callback and message on that handler, not
                    // just this runnable.
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            }
            default: { // 下载结束，进度置为-1
                final FileDownloader downloader = (FileDownloader) target;
                FileDownloader.Listener callback = downloader.listener;
                if (callback != null) {
                    callback.onProgress(-1);
                }
                ProgressDialog pd = downloader.progressDialog;
                if (pd != null && pd.isShowing()) {
                    pd.setProgress(-1);
                }
                break;
            }
        }
    }
}
