/*
 * Exposes one method to WebView JavaScript that returns a stored user-info string read from
 * preferences, passing an empty default.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import util.PrefsStore;

public class JsBridge {
    @JavascriptInterface
    public String getSparktruthUserInfo() {
        return PrefsStore.getString("data", "SparktruthUserInfo", "", AppConfig.instance.getContext());
    }
}
