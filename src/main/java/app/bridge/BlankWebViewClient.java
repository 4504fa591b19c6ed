/*
 * A WebViewClient that adds no behavior: page-finished events go straight to the default handling,
 * and the activity passed to the constructor is discarded.
 */
package app.bridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.example.wlbsdt.MainActivity;

public class BlankWebViewClient extends WebViewClient {

    public BlankWebViewClient(MainActivity activity) {

    }
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }
}
