/*
 * Exercises MainActivity's WebViewClient directly: delayed loading tips, error pages, reload when
 * the network returns, the reminder timeout, and link routing. start saves one preference, builds
 * the activity and keeps its client. The helpers fake requests, force the reported progress to
 * 100, advance the main looper's clock, and check the error-page path and query. errorPage returns
 * the parsed Uri so that tests can check further parameters.
 */
package com.example.wlbsdt;

import static android.os.Looper.getMainLooper;
import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.webkit.*;
import java.lang.reflect.Proxy;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.*;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.util.ReflectionHelpers;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PageLoadTest {
    /**
     * Links on this host and port are expected to load in place; links on other hosts go to
     * OtherActivity.
     */
    static final String SITE = "https://ehall.campus.example:8080";
    MainActivity a;
    WebViewClient c;

    void start(String key, String value) {
        PrefsStore.putString("data", key, value, RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        c = shadowOf(a.webView).getWebViewClient();
    }

    static WebResourceRequest req(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(PageLoadTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (p, m, x) -> m.getName().equals("getUrl") ? Uri.parse(url) : (Object) m.getName().equals("isForMainFrame"));
    }

    static void progress100(WebView w) {
        // Replaces the provider with a proxy whose getProgress always returns 100 and which
        // forwards every other call. The change lasts for the rest of the test.
        Object old = ReflectionHelpers.getField(w, "mProvider");
        ReflectionHelpers.setField(w, "mProvider", Proxy.newProxyInstance(PageLoadTest.class.getClassLoader(),
                old.getClass().getInterfaces(), (p, m, x) -> m.getName().equals("getProgress") ? 100 : m.invoke(old, x)));
    }

    static void idle(long ms) {
        // Advances the looper's clock by ms and runs the tasks that become due. Delayed posts fire
        // only once the clock reaches their time.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void go(String u) {
        c.shouldOverrideUrlLoading(a.webView, req(u));
    }

    ConnectivityManager cm() {
        return a.getSystemService(ConnectivityManager.class);
    }

    String url() {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    Uri errorPage(int code, String url) {
        Uri u = Uri.parse(url());
        assertEquals("/android_asset/noNetwork.html", u.getPath());
        assertEquals("" + code, u.getQueryParameter("code"));
        assertEquals(url, u.getQueryParameter("url"));
        return u;
    }

    @Test
    public void pageStartShowsTipsAfterDelayAndFinishAt100HidesThem() {
        start("loading_tips_delay", "1000");
        c.onPageStarted(a.webView, SITE, null);
        // With a 1000 ms delay the tips are still hidden at 999 ms and appear at exactly 1000 ms.
        idle(999);
        assertEquals(GONE, a.loadingTipsView.getVisibility());
        idle(1);
        assertEquals(VISIBLE, a.loadingTipsView.getVisibility());
        assertEquals("正在加载资源，请稍后...", a.loadingTipsView.getText().toString());
        // A finish below 100 percent leaves the welcome image up; only the finish after
        // progress100 is expected to hide tips, bar and image.
        c.onPageFinished(a.webView, SITE);
        assertEquals(VISIBLE, a.welcomeImageView.getVisibility());
        progress100(a.webView);
        c.onPageFinished(a.webView, SITE);
        assertEquals(GONE, a.loadingTipsView.getVisibility());
        assertEquals(GONE, a.loadingProgressBar.getVisibility());
        assertEquals(INVISIBLE, a.welcomeImageView.getVisibility());
    }

    @Test
    public void mainFrameErrorShowsErrorPageAndNetworkReturnReloads() {
        start("x", "");
        // req reports isForMainFrame as true, so this counts as a main-frame failure with code -2.
        c.onReceivedError(a.webView, req(SITE), new WebResourceError() {
            public int getErrorCode() { return -2; }
            public CharSequence getDescription() { return "net::ERR"; }
        });
        errorPage(-2, SITE);
        assertEquals(SITE, a.pendingUrl);
        // Every callback registered with ConnectivityManager gets onAvailable. The expected result
        // is a reload of pendingUrl, after which pendingUrl is cleared.
        shadowOf(cm()).getNetworkCallbacks().forEach(n -> n.onAvailable(ShadowNetwork.newInstance(1)));
        assertEquals(SITE, url());
        assertNull(a.pendingUrl);
        // Here an HTTP error on a URL other than the loaded page is still expected to show the
        // error page for that URL.
        c.onReceivedHttpError(a.webView, req(SITE + "/p"), new WebResourceResponse(null, null, 500, "Error", null, null));
        errorPage(500, SITE + "/p");
    }

    @Test
    public void pageUnder100AtReminderTimeIsStoppedWithTimeoutErrorPage() {
        // Only the 5 before the '|' is expected to count as seconds, so the timeout fires at 5000
        // ms with code -8 and a description that carries the 5.
        start("PageFriendlyReminderTime", "5|x");
        idle(5000);
        assertEquals("连接超过5秒自动超时", errorPage(-8, SITE).getQueryParameter("description"));
    }

    @Test
    public void linkRouting() {
        // Consent is saved so that permission requests are made rather than skipped.
        start("JCollectionAuth", "true");
        String pass = "https://pass.campus.example/login";
        go(SITE + "/a");
        assertEquals(SITE + "/a", url());
        go(pass);
        assertEquals(pass, url());
        go("https://news.example.org/n");
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("https://news.example.org/n", i.getStringExtra("url"));
        // Opening another host in OtherActivity is expected to keep the pass page loaded here.
        assertEquals(pass, url());
        // With CALL_PHONE already granted, the tel link is expected to dial without a permission
        // request.
        shadowOf(a.getApplication()).grantPermissions("android.permission.CALL_PHONE");
        go("tel:10086");
        i = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, i.getAction());
        assertEquals("tel:10086", i.getDataString());
        go("qrcode://scan?callback=onScan");
        // The callback name is expected to be stored before the camera permission is even
        // answered.
        assertEquals("onScan", PrefsStore.getString("data", "KEY_CallBackName", "", a));
        answer("android.permission.CAMERA");
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ScanQrCodeActivity.class.getName(), r.intent.getComponent().getClassName());
        assertEquals(11002, r.requestCode);
        shadowOf(cm()).setActiveNetworkInfo(null);
        go(SITE + "/b");
        errorPage(WebViewClient.ERROR_HOST_LOOKUP, SITE + "/b");
    }

    void answer(String perm) {
        // Expects exactly one permission in the latest request and grants it. Each test here makes
        // at most one request, so the activity's pending-request flag is never cleared.
        PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{perm}, p.requestedPermissions);
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[]{0});
    }
}
