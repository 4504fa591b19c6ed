/*
 * Checks push startup and the JavaScript bridge's push calls against static fields of the
 * statically imported push classes: initialized, stopped, auth, autoWakeup, badgeNumber, alias and
 * aliasSequence. Static state outlives a test, so reset restores those fields. Through reflection
 * it also empties the EventBridge callback list, clears the server-config flag and drops the
 * DataCollectorDefaultApi singleton. Consent means the preference JCollectionAuth holds "true".
 */
package com.example.wlbsdt;

import static cn.jiguang.api.utils.JCollectionAuth.*;
import static cn.jiguang.helper.JCommonHelper.*;
import static cn.jpush.android.api.JPushInterface.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import app.bridge.AppConfig;
import cn.jiguang.commons.event.EventBridge;
import cn.jiguang.helper.JCommonHelper;
import cn.jiguang.helper.ServerConfigCallback;
import java.lang.reflect.Field;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import push.TagAliasHelper;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    Application app = RuntimeEnvironment.getApplication();
    List<Object[]> ev = new ArrayList<>();
    Object answer;

    @Before
    public void reset() throws Exception {
        initialized = stopped = auth = false;
        autoWakeup = true;
        badgeNumber = 0;
        alias = null;
        ((List<?>) f(EventBridge.class, "callbacks").get(null)).clear();
        ((AtomicBoolean) f(JCommonHelper.class, "serverConfigInitialized").get(null)).set(false);
        f(DataCollectorDefaultApi.class, "instance").set(null, null);
    }

    static Field f(Class<?> c, String n) throws Exception {
        // getDeclaredField looks only at that class itself, not its superclasses; setAccessible
        // opens private fields.
        Field f = c.getDeclaredField(n);
        f.setAccessible(true);
        return f;
    }

    MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    void consent() {
        PrefsStore.putString("data", "JCollectionAuth", "true", app);
    }

    void privacy(MainActivity a, String v) {
        a.jsBridge.setPrivacyValue(v);
        // Idling lets work that setPrivacyValue posts to the main thread finish before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appStartInitsPushWithSavedConsent() {
        // auth starts as true, so the first onCreate, made without saved consent, must actively
        // set it to false.
        auth = true;
        app.onCreate();
        assertFalse(auth);
        consent();
        app.onCreate();
        assertTrue(auth);
        start();
        assertTrue(initialized);
        assertFalse(autoWakeup);
    }

    @Test
    public void setPrivacyValueStartsAndStopsPush() {
        MainActivity a = start();
        // These values are the opposite of the expected outcome, so the asserts show that "true"
        // changed them.
        initialized = false;
        stopped = true;
        privacy(a, "true");
        assertTrue(auth && initialized && !stopped);
        // The sensor manager is kept here because the activity nulls its field on "false" and the
        // listener check still needs the manager.
        var sm = a.sensorManager;
        assertTrue(shadowOf(sm).hasListener(a));
        privacy(a, "false");
        assertTrue(stopped);
        assertNull(a.sensorManager);
        assertFalse(shadowOf(sm).hasListener(a));
        AppConfig.currentPage = "other";
        // On the other page the call is expected to do nothing, leaving push stopped and
        // privacyAccepted at "false".
        privacy(a, "true");
        assertTrue(stopped);
        assertEquals("false", a.privacyAccepted);
    }

    @Test
    public void setBadgeAndAlias() {
        var j = start().jsBridge;
        j.setBadge("5");
        // A non-numeric badge is expected to be ignored, so the 5 set just before remains.
        j.setBadge("x");
        assertEquals(5, badgeNumber);
        j.setAlias("u0");
        assertNull(alias);
        consent();
        j.setAlias("u1");
        assertEquals("u1", alias);
        assertEquals(TagAliasHelper.sequence, aliasSequence);
        AppConfig.currentPage = "other";
        j.setAlias("u2");
        assertEquals("u1", alias);
    }

    @Test
    public void jCommonHelperServerConfigAndLookups() throws Exception {
        // Records the event id, bundle and argument count of each call. Event 10 gets null back
        // and every other event gets whatever answer holds.
        EventBridge.addCallback((c, e, act, b, args) -> {
            ev.add(new Object[]{e, b, args.length});
            return e == 10 ? null : answer;
        });
        List<?> cbs = (List<?>) f(EventBridge.class, "callbacks").get(null);
        // Without JPUSH_APPKEY meta-data no event is sent.
        initServerConfig(app);
        assertTrue(ev.isEmpty());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("JPUSH_APPKEY", "k1");
        initServerConfig(app);
        // The second call sends nothing, so exactly one event is expected.
        initServerConfig(app);
        assertEquals(1, ev.size());
        Bundle b = (Bundle) ev.get(0)[1];
        assertEquals("10 k1 5.0.0 500", ev.get(0)[0] + " " + b.getString("appKey") + " " + b.getString("jversion_name") + " " + b.getInt("jversion"));
        // Index 1, because the test's own callback was added first at index 0.
        assertEquals("k1", ((ServerConfigCallback) cbs.get(1)).appKey);
        // answer is null here, so each lookup falls back to its default: "0*0", 0, and the passed
        // "d".
        assertEquals("0*0 0 d", getResolution() + " " + getScreenSize2() + " " + getImei2("d"));
        assertFalse(isConfigEnabled(1));
        // A reply of the wrong type is expected to be treated like no reply.
        answer = 7;
        assertEquals("", getBrand2());
        assertFalse(isConfigEnabled(1));
        answer = true;
        assertTrue(isConfigEnabled(1));
        answer = "9*9";
        assertEquals("9*9", getResolution());
        ev.clear();
        DataCollectorDefaultApi api = DataCollectorDefaultApi.getInstance(app);
        api.getResolution();
        api.enableConfigControl();
        api.getResolution();
        // Before enableConfigControl the resolution event carries two arguments; after it, one.
        assertEquals(2, ev.get(0)[2]);
        assertEquals(1, ev.get(1)[2]);
        f(DataCollectorDefaultApi.class, "instance").set(null, null);
        assertTrue(DataCollectorDefaultApi.getInstance(app).isConfigEnabled());
    }
}
