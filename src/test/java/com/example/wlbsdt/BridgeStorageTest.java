/*
 * Robolectric tests for the JsBridge2 bridge as seen from MainActivity and OtherActivity: cached
 * values, saved account fields, device data, page opening, the hidden WebView and shake handling.
 * The controller mc is kept so that other and back can replay the lifecycle of leaving
 * MainActivity for an OtherActivity and returning to it, which several bridge behaviours depend
 * on.
 */
package com.example.wlbsdt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Sensor;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import app.bridge.*;
import java.io.File;
import java.nio.file.Files;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class BridgeStorageTest {
    ActivityController<MainActivity> mc;
    MainActivity a;
    JsBridge2 b;

    void start() {
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        a = mc.get();
        b = a.jsBridge;
    }

    void save(String k, String v) {
        PrefsStore.putString("data", k, v, RuntimeEnvironment.getApplication());
    }

    Intent next() {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Pauses the main activity before the new one is set up and stops it afterwards, which is the
     * order Android uses when one activity starts another.
     */
    OtherActivity other(Intent i) {
        mc.pause();
        OtherActivity o = Robolectric.buildActivity(OtherActivity.class, i).setup().get();
        mc.stop();
        return o;
    }

    void back() {
        mc.restart().resume();
    }

    @Test
    public void cacheAndAccountValuesAreGuardedOnOtherPage() {
        start();
        b.SaveCacheValue("k", "v");
        assertEquals("v", b.GetCacheValue("k"));
        b.RemoveCacheValue("k");
        // A removed key reads back as the empty string, not null.
        assertEquals("", b.GetCacheValue("k"));
        b.setUserID("u");
        b.setPassword("p");
        b.setRemember("1");
        assertEquals("u|p|1", b.getUserID() + "|" + b.getPassword() + "|" + b.getRemember());

        // On OtherActivity the account setters and the KEY_ cache entries are shielded. Writes and
        // removals there leave MainActivity's values intact and the password reads as empty, while
        // ordinary keys still work.
        JsBridge2 ob = other(new Intent().putExtra("url", "http://x/")).jsBridge;
        ob.setUserID("x");
        ob.setPassword("x");
        ob.setRemember("x");
        ob.SaveCacheValue("KEY_UserID", "x");
        ob.RemoveCacheValue("KEY_Password");
        ob.RemoveCacheValue("KEY_Remember");
        assertEquals("", ob.getPassword());
        assertEquals("", ob.GetCacheValue("KEY_Password"));
        ob.SaveCacheValue("k", "w");
        assertEquals("w", ob.GetCacheValue("k"));
        back();
        assertEquals("u|p|1", b.getUserID() + "|" + b.getPassword() + "|" + b.getRemember());
    }

    @Test
    public void sparktruthUserInfoReachesPage() throws Exception {
        start();
        b.SaveCacheValue("SparktruthUserInfo", "{\"id\":7}");
        JsBridge page = (JsBridge) shadowOf(a.webView).getJavascriptInterface("android");
        assertEquals("{\"id\":7}", page.getSparktruthUserInfo());
        // Page scripts only see methods that carry @JavascriptInterface, so the test checks the
        // annotation as well as the value.
        assertTrue(JsBridge.class.getMethod("getSparktruthUserInfo").isAnnotationPresent(JavascriptInterface.class));
    }

    @Test
    public void deviceInfoAndCacheSize() throws Exception {
        ShadowBuild.setBrand("Campus");
        ShadowBuild.setModel("M1");
        // Brand, model and mounted external storage are set before start so that the bridge and
        // getExternalCacheDir see them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        start();
        assertEquals("Campus", b.getDeviceBrand());
        assertEquals("M1", b.getSystemModel());
        assertEquals("1.0.0", b.getAppVersion());
        Files.write(new File(a.getCacheDir(), "a").toPath(), new byte[2048]);
        Files.write(new File(a.getExternalCacheDir(), "b").toPath(), new byte[1024]);
        // 2048 bytes in the internal cache plus 1024 in the external cache make 3072 bytes, shown
        // as 3072/1024 = 3.00KB.
        assertEquals("3.00KB", b.getTotalCacheSize());
        b.clearAllCache();
        assertEquals("0.00B", b.getTotalCacheSize());
    }

    @Test
    public void pagesAndIntents() {
        start();
        b.OpenPage("http://x/p", "P", "cb");
        Intent i = next();
        assertEquals(OtherActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://x/p", i.getStringExtra("url"));
        assertEquals("P", i.getStringExtra("title"));
        OtherActivity o = other(i);
        o.jsBridge.closeActivityPage();
        assertTrue(o.isFinishing());
        back();
        // Returning from the page opened with callback cb runs javascript:cb() in the main
        // WebView. A second return with no page opened leaves the last URL unchanged, so the
        // callback fires only once.
        assertEquals("javascript:cb()", shadowOf(a.webView).getLastLoadedUrl());
        a.webView.loadUrl("about:blank");
        mc.pause().stop();
        back();
        assertEquals("about:blank", shadowOf(a.webView).getLastLoadedUrl());
        b.closeActivityPage();
        // closeActivityPage called on the main page must not finish it.
        assertFalse(a.isFinishing());

        b.openLinkBySystem("https://y/");
        i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals("https://y/", i.getDataString());
        // An empty argument still opens the app details settings for this app's own package.
        b.openAppInfoPage("");
        i = next();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        assertEquals("package:com.example.wlbsdt", i.getDataString());
        b.showToast("hi");
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hiddenViewAndMainPageBackKey() {
        start();
        b.loadHiddenView("http://x/h");
        // loadHiddenView takes effect only after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("http://x/h", shadowOf(a.secondWebView).getLastLoadedUrl());
        ShadowWebView w = shadowOf(a.webView);
        w.pushEntryToHistory("http://x/1");
        w.pushEntryToHistory("http://x/2");
        // When marked as the main page, the back key skips WebView history and shows the exit
        // prompt at once.
        b.setCurIsMainPage("true");
        a.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(0, w.getGoBackInvocations());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shakeOpensSavedPage() {
        save("JCollectionAuth", "true");
        save("yyyurl", "http://x/y");
        start();
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        ShadowSensorManager sm = shadowOf(a.sensorManager);
        // A reading of about 1 g on one axis opens nothing. The later reading of -20 on the same
        // axis is what opens the page saved under yyyurl.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 10, 0}).build());
        assertNull(next());
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, -20, 0}).build());
        Intent i = next();
        assertEquals(OtherActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("http://x/y", i.getStringExtra("url"));
    }
}
