package app.bridge;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

import com.example.wlbsdt.MainActivity;

import util.FileDownloader;
import util.ErrorReporter;

public final class DispatchRunnable implements Runnable {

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
                final MainActivity self = (MainActivity) target;
                if(self.webView.getProgress() < 100)
                {
                    self.webView.stopLoading();
                    ErrorReporter.reportError(self,self.webView, -8, "连接超过" + self.reminderSeconds + "秒自动超时",
                            self.serverUrl, true, true,
                            null);
                }
                break;
            }
            case 1: { // 加载待处理的URL
                final NetworkStateCallback f = (NetworkStateCallback) target;
                String title = f.activity.pendingValue;

                if (title != null && !title.isEmpty()) {
                    MainActivity z_activity = f.activity;
                    String curTitle = z_activity.pendingValue;
                    z_activity.pendingValue = null;
                    z_activity.webView.loadUrl(curTitle);
                }
                break;
            }
            case 2: {
                final OtherWebViewClient f = (OtherWebViewClient) target;
                // 关闭加载提示
                Dialog dialog = LoadingDialogHolder.dialog;
                if (dialog != null) {
                    dialog.dismiss();
                    LoadingDialogHolder.dialog = null;
                }
                Handler handler = f.activity.handler;
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                break;
            }
            default: { // 下载结束，进度置为-1
                final FileDownloader f = (FileDownloader) target;
                FileDownloader.Listener callback = f.listener;
                if (callback != null) {
                    callback.onProgress(-1);
                }
                ProgressDialog pd = f.progressDialog;
                if (pd != null && pd.isShowing()) {
                    pd.setProgress(-1);
                }
                break;
            }
        }
    }
}
