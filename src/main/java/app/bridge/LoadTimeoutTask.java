/*
 * A deferred check that treats a page still below 100 percent progress as timed out. In that case
 * it stops the load and reports a timeout error for the url, formatted with the activity's
 * loadTimeout. If the page has already reached 100, running it does nothing.
 */
package app.bridge;

import android.webkit.WebViewClient;

import com.example.wlbsdt.OtherActivity;

import format.StringFormatter;
import helper.StringResources;
import util.ErrorReporter;

public class LoadTimeoutTask implements Runnable {

    public final OtherActivity activity;
    public final String url;

    public LoadTimeoutTask(OtherActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (activity.webView.getProgress() < 100) {
            activity.webView.stopLoading();
            ErrorReporter.reportError(activity, activity.webView, WebViewClient.ERROR_TIMEOUT, StringFormatter.format(StringResources.getString(""), activity.loadTimeout, ""), url, true, false, "NetworkNot");
        }
    }
}
