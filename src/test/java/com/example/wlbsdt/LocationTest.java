/*
 * Robolectric tests for the bridge's location calls on MainActivity. They cover the synchronous
 * getMyLocation and checkLocation, their async forms that answer through a javascript: callback
 * URL, and the GPS permission check. start gives consent, the permission and an enabled GPS
 * provider with a fresh fix. Tests then deny the permission or switch location off to reach the
 * other codes and request paths.
 */
package com.example.wlbsdt;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import app.bridge.JsBridge2;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    /**
     * Targets in page order: far is never in range. B and A sit 0.001 degree of longitude, about
     * 97 m, east of the fix at latitude 29.8, with radii of 90 and 100 m. C sits on the fix
     * itself.
     */
    static final String T = "[{\"address\":\"far\",\"longitude\":\"120\",\"latitude\":\"30\",\"r\":\"1000\"},"
            + "{\"address\":\"B\",\"longitude\":\"121.501\",\"latitude\":\"29.8\",\"r\":\"90\"},"
            + "{\"address\":\"A\",\"longitude\":\"121.501\",\"latitude\":\"29.8\",\"r\":\"100\"},"
            + "{\"address\":\"C\",\"longitude\":\"121.5\",\"latitude\":\"29.8\",\"r\":\"100\"}]";
    Application app = RuntimeEnvironment.getApplication();
    ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(LocationManager.class));
    MainActivity a;
    JsBridge2 j;

    @Before
    public void start() {
        PrefsStore.putString("data", "JCollectionAuth", "true", app);
        lm.setLocationEnabled(true);
        lm.setProviderEnabled(GPS_PROVIDER, true);
        fix();
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        j = a.jsBridge;
    }

    /**
     * Stamps the fix with the current time, then idles the main looper so location listeners
     * receive it.
     */
    void fix() {
        Location l = new Location(GPS_PROVIDER);
        l.setLongitude(121.5);
        l.setLatitude(29.8);
        l.setTime(System.currentTimeMillis());
        lm.simulateLocation(l);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    void deny() {
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION);
    }

    String page() {
        return shadowOf(a.webView).getLastLoadedUrl();
    }

    /**
     * Checks the request code, grants the permission, replays the result and supplies a new fix
     * for the call that is waiting.
     */
    void grantFor(int code) {
        assertEquals(code, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(code, new String[]{ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        fix();
    }

    void settingsOpened(int code) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.getAction());
        assertEquals(code, r.requestCode);
    }

    @Test
    public void getMyLocation() throws Exception {
        JSONObject o = json(j.getMyLocation());
        // Code 1 carries coordinates, -1 means no permission and -2 means location is switched
        // off. Without consent the result is empty and the consent toast shows.
        assertEquals(1, o.getInt("code"));
        assertEquals(121.5, o.getDouble("longitude"), 1e-9);
        assertEquals(29.8, o.getDouble("latitude"), 1e-9);
        deny();
        assertEquals(-1, json(j.getMyLocation()).getInt("code"));
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        lm.setLocationEnabled(false);
        assertEquals(-2, json(j.getMyLocation()).getInt("code"));
        PrefsStore.putString("data", "JCollectionAuth", "false", app);
        assertEquals("", j.getMyLocation());
        assertEquals(a.getString(R.string.privacyAgreement_title), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkLocation() throws Exception {
        JSONObject o = json(j.checkLocation(T));
        assertEquals(1, o.getInt("code"));
        // B is outside its 90 m range and A is the first entry in range, so A is returned even
        // though C is closer. Cutting the text before A leaves only far and B, neither in range,
        // so the code is 0.
        assertEquals("A", o.getString("address"));
        o = json(j.checkLocation(T.substring(0, T.indexOf(",{\"address\":\"A"))+ "]"));
        assertEquals(0, o.getInt("code"));
        assertEquals("", j.checkLocation(""));
    }

    @Test
    public void asyncLocationReachesPageCallback() {
        j.getMyLocationAsyn("cb");
        fix();
        assertEquals("javascript:cb('" + j.getMyLocation() + "')", page());
        deny();
        j.checkLocationAsyn(T, "cb2");
        // Without permission, checkLocationAsyn requests it under code 1132, answers after the
        // grant and leaves KEY_CheckLocationJson empty. getMyLocationAsyn requests it under 1133.
        grantFor(1132);
        assertEquals("javascript:cb2('" + j.checkLocation(T) + "')", page());
        assertEquals("", PrefsStore.getString("data", "KEY_CheckLocationJson", "x", app));
        deny();
        j.getMyLocationAsyn("cb3");
        grantFor(1133);
        assertEquals("javascript:cb3('" + j.getMyLocation() + "')", page());
        lm.setProviderEnabled(GPS_PROVIDER, false);
        j.getMyLocationAsyn("cb");
        // With the GPS provider off, the location settings screen opens for a result, under code 3
        // for getMyLocationAsyn and code 2 for checkLocationAsyn.
        settingsOpened(3);
        j.checkLocationAsyn(T, "cb");
        settingsOpened(2);
    }

    @Test
    public void verifyGPSPermissionsAsksWhenMissing() {
        j.verifyGPSPermissions();
        assertNull(shadowOf(a).getLastRequestedPermission());
        deny();
        j.verifyGPSPermissions();
        // With the permission granted nothing is requested. A denied permission is requested under
        // 113, and a disabled provider opens location settings under 2.
        assertEquals(113, shadowOf(a).getLastRequestedPermission().requestCode);
        lm.setProviderEnabled(GPS_PROVIDER, false);
        j.verifyGPSPermissions();
        settingsOpened(2);
    }
}
