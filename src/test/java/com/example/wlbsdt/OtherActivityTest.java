/*
 * Exercises OtherActivity under Robolectric. Each test saves one preference, builds the activity
 * with a url and title extra, then calls its WebViewClient and WebChromeClient directly and reads
 * back what the shadow WebView last loaded. start sets the shared fields a, c and cc, so it must
 * run before any helper. The helpers fake requests with a dynamic proxy, answer the latest
 * permission request and check the error-page URL.
 */
package com.example.wlbsdt;

import static android.webkit.WebViewClient.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.*;

import android.content.*;
import android.net.*;
import android.webkit.*;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import app.bridge.*;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowActivity.*;
import org.robolectric.shadows.ShadowDialog;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {
    static final String PAGE = "https://n.ex/a";
    OtherActivity a;
    WebViewClient c;
    WebChromeClient cc;
    /**
     * Collects what page callbacks receive: chooser values turned into strings by Arrays.toString,
     * so a null array shows as "null", and granted arrays or "deny".
     */
    List<Object> got = new ArrayList<>();

    @Before
    public void setUp() {
        // Static state outlives one test. FileProvider keeps a static per-authority cache of path
        // strategies, and clearing it makes each test build its strategy from the current
        // application.
        AppConfig.currentPage = "";
        LoadingDialogHolder.dialog = null;
        ((Map<?, ?>) getStaticField(FileProvider.class, "sCache")).clear();
    }

    void start(String key, String value) {
        // The preference is written before the activity is built, so it is already in place when
        // onCreate runs; the pair "x", "" sets nothing the tests depend on.
        PrefsStore.putString("data", key, value, RuntimeEnvironment.getApplication());
        a = Robolectric.buildActivity(OtherActivity.class, new Intent().putExtra("url", PAGE).putExtra("title", "News")).setup().get();
        c = shadowOf(a.webView).getWebViewClient();
        cc = shadowOf(a.webView).getWebChromeClient();
    }

    static WebResourceRequest req(String url) {
        // getUrl gets the parsed url and isForMainFrame gets true. Every other method gets Boolean
        // false, which only fits methods that return boolean.
        return (WebResourceRequest) Proxy.newProxyInstance(Uri.class.getClassLoader(), new Class[]{WebResourceRequest.class},
                (p, m, x) -> m.getName().equals("getUrl") ? Uri.parse(url) : (Object) m.getName().equals("isForMainFrame"));
    }

    String url() { return shadowOf(a.webView).getLastLoadedUrl(); }
    void go(String u) { c.shouldOverrideUrlLoading(a.webView, req(u)); }

    void errorPage(String type, int code, String url) {
        Uri u = Uri.parse(url());
        assertEquals("/android_asset/noNetwork.html " + type + code + url,
                u.getPath() + " " + u.getQueryParameter("type") + u.getQueryParameter("code") + u.getQueryParameter("url"));
    }

    void answer(int r) {
        PermissionsRequest p = shadowOf(a).getLastRequestedPermission();
        // Calling onRequestPermissionsResult directly skips the framework dispatch that clears
        // this flag. If it stayed set, a second requestPermissions in the same test would be
        // refused.
        setField(a, "mHasCurrentPermissionsRequest", false);
        // Every requested permission gets the same result r: 0 means granted and -1 means denied.
        a.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, Arrays.stream(p.requestedPermissions).mapToInt(x -> r).toArray());
    }

    void http(String url, int code) { c.onReceivedHttpError(a.webView, req(url), new WebResourceResponse(null, null, code, "E", null, null)); }

    @Test
    public void openedWithUrlAndTitleRefusesAccountCalls() {
        start("KEY_Password", "s");
        assertEquals("News", a.<TextView>findViewById(R.id.otherTitle).getText().toString());
        assertEquals(PAGE, url());
        assertEquals("other", AppConfig.currentPage);
        JsBridge2 js = (JsBridge2) shadowOf(a.webView).getJavascriptInterface("android");
        assertEquals("", js.getPassword());
        js.setUserID("u");
        assertEquals("", js.getUserID());
    }

    @Test
    public void loadTimeoutShowsErrorPageUnlessFinished() {
        start("PageFriendlyReminderTime", "5");
        // With a reminder time of "5", five seconds of looper time without a finished load are
        // expected to produce the timeout error page.
        shadowOf(a.getMainLooper()).idleFor(Duration.ofSeconds(5));
        errorPage("NetworkNot", ERROR_TIMEOUT, PAGE);
        start("x", "");
        Object o = getField(a.webView, "mProvider");
        // Swaps the WebView's provider for a proxy that answers getProgress with 100 and passes
        // every other call to the old provider, so onPageFinished sees a complete load.
        setField(a.webView, "mProvider", Proxy.newProxyInstance(getClass().getClassLoader(),
                o.getClass().getInterfaces(), (p, m, x) -> m.getName().equals("getProgress") ? 100 : m.invoke(o, x)));
        c.onPageFinished(a.webView, PAGE);
        // Finishing at 100 is expected to remove the pending timeout callback.
        assertFalse(a.handler.hasMessagesOrCallbacks());
    }

    @Test
    public void httpErrorsAndNoNetworkShowErrorPage() {
        start("x", "");
        // An error for a URL other than the current page is expected to leave the page as it is.
        http(PAGE + "2", 404);
        assertEquals(PAGE, url());
        http(PAGE, 404);
        errorPage("Page404", 404, PAGE);
        http(PAGE, 500);
        errorPage("WebPageError", 500, PAGE);
        // With no active network, any navigation is expected to show the no-network page for its
        // target.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        go(PAGE + "2");
        errorPage("NetworkNot", ERROR_HOST_LOOKUP, PAGE + "2");
    }

    void choose(int id, int answer, Intent data) {
        // choose opens the sheet and clicks one item. An answer of 1 means no permission step is
        // involved; any other value replies to the permission request. A started activity then
        // gets RESULT_OK (-1) with data.
        cc.onShowFileChooser(a.webView, v -> got.add(Arrays.toString(v)), null);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        if (answer != 1) answer(answer);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        if (r != null) shadowOf(a).receiveResult(r.intent, -1, data);
    }

    @Test
    public void fileInputSheetEndsInPageCallback() {
        start("JCollectionAuth", "true");
        choose(R.id.tv_take_photo, 0, null);
        choose(R.id.tv_take_pic, 0, new Intent().setData(Uri.parse("content://x/1")));
        choose(R.id.tv_cancel, 1, null);
        choose(R.id.tv_take_photo, -1, null);
        // The expected values, in order: camera gives cameraImagePath as a file URI, album gives
        // the returned content URI, cancel gives null, and a refused camera permission gives null.
        assertEquals(Arrays.asList("[file://" + a.cameraImagePath + "]", "[content://x/1]", "null", "null"), got);
    }

    @Test
    public void mediaRequestGrantedOnAnswerDeniedWithoutConsent() {
        start("JCollectionAuth", "true");
        String[] res = {PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        PermissionRequest pr = new PermissionRequest() {
            public Uri getOrigin() { return null; }
            public String[] getResources() { return res; }
            public void grant(String[] r) { got.add(r); }
            public void deny() { got.add("deny"); }
        };
        cc.onPermissionRequest(pr);
        // With consent, the request waits for the runtime permission answer before granting.
        assertTrue(got.isEmpty());
        answer(0);
        PrefsStore.putString("data", "JCollectionAuth", "false", a);
        cc.onPermissionRequest(pr);
        // List equality compares arrays by identity, so grant must receive the very array that
        // getResources returned.
        assertEquals(Arrays.asList(res, "deny"), got);
    }

    @Test
    public void qrcodeLinkOpensScannerAndTelLinkDials() {
        start("JCollectionAuth", "true");
        go("tel:10086");
        answer(0);
        // filterEquals compares action, data, type, component and categories, but not extras.
        assertTrue(shadowOf(a).getNextStartedActivity().filterEquals(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"))));
        go("qrcode://scan");
        answer(0);
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertTrue(r.intent.filterEquals(new Intent(a, ScanQrCodeActivity.class)));
        assertEquals(11002, r.requestCode);
    }
}
