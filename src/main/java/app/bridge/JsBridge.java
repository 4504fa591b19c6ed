package app.bridge;

import android.webkit.JavascriptInterface;

import storage.StorageHelper;

public class JsBridge {
    @JavascriptInterface
    public String getSparktruthUserInfo() {
        return StorageHelper.getString("data", "SparktruthUserInfo", "", AppConfig.instance.getContext());
    }
}
