/*
 * Holds app-wide state and helpers that the pages share. A single instance handles calls that need
 * a context, and static fields record the foreground activity and page name, which pages such as
 * OtherActivity set in onCreate and onResume. The static helpers cover WebView setup, URL and
 * query parsing, cache sizing and deletion, version comparison and distance checks. Location runs
 * from requestLocation through a one-shot GPS listener. The listener asks JsBridge2 for JSON,
 * reading and clearing a pending target list kept in PrefsStore, and hands the JSON to pages as
 * the android.wlbsdt.mainLocation broadcast.
 */
package app.bridge;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.example.wlbsdt.MainApplication;

import java.io.File;
import java.util.Locale;

import util.PrefsStore;

//应用全局配置与常用方法
public class AppConfig {
    /**
     * Shared instance for the non-static calls; it has no fields of its own, so every call reads
     * MainApplication.appContext or the static fields.
     */
    public static final AppConfig instance = new AppConfig();
    //当前页面
    public static Activity currentActivity;
    /**
     * Name of the foreground page, for example "other" from OtherActivity; it stays empty until a
     * page sets it.
     */
    public static String currentPage = "";

    public Context getContext() {
        return MainApplication.appContext;
    }

    public String getServerUrl() {
        // Reads ServerUrl from the "data" store and gives an empty string until one is saved, in
        // which case OtherActivity.resolveUrl keeps the raw address.
        return PrefsStore.getString("data", "ServerUrl", "", getContext());
    }

    /**
     * Turns on JavaScript, DOM storage, database storage and file access with default caching, and
     * returns the settings so the caller can pass them on to applySettings; the application
     * argument is not read.
     */
    public static WebSettings initWebSettings(WebView webView, Application application) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        return settings;
    }

    /**
     * Second stage of WebView setup: lets scripts open windows, fits wide pages to the screen,
     * lets media play without a tap and loads mixed content in compatibility mode; the bridge
     * argument is not read.
     */
    public static void applySettings(WebSettings settings, JsBridge2 bridge) {
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
    }

    public void showToast(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(String message) {
        // Delegates to showToast, so messages show as short toasts on the application context.
        showToast(message);
    }

    //提示先同意隐私协议
    public void showPrivacyAgreement(String title) {
        // Built on currentActivity, so a page must have been recorded first; the OK button only
        // closes the dialog.
        new AlertDialog.Builder(currentActivity)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isValidUrl(String url) {
        // Both checks must pass: URLUtil.isNetworkUrl accepts only http and https schemes, and
        // Patterns.WEB_URL must match the whole string; null gives false.
        return url != null && URLUtil.isNetworkUrl(url) && Patterns.WEB_URL.matcher(url).matches();
    }

    /**
     * Scans the text after the first '?' and returns the percent-decoded value of the first pair
     * whose key matches. A key with no '=' gives "", and no '?' or no match gives null. For
     * "a?x=1&y&x=2", x gives "1" and y gives "".
     */
    public static String getQueryParam(String url, String name) {
        int start = url.indexOf('?');
        if (start < 0) {
            return null;
        }
        for (String pair : url.substring(start + 1).split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (key.equals(name)) {
                return eq < 0 ? "" : Uri.decode(pair.substring(eq + 1));
            }
        }
        return null;
    }

    /**
     * Deletes depth first, because File.delete removes only empty directories; child results are
     * ignored, so the return value tells only whether dir itself went.
     */
    public static boolean deleteDir(File dir) {
        if (dir == null) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        return dir.delete();
    }

    //应用缓存大小，如 "1.50MB"
    public static String getCacheSize(Context context) {
        // Sums the internal and external cache trees; sizeOf counts a null external cache
        // directory as zero bytes.
        double size = sizeOf(context.getCacheDir()) + sizeOf(context.getExternalCacheDir());
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is below 1024 or the unit reaches GB. For 1572864 bytes
        // this gives 1536 KB, then 1.5 MB, printed as "1.50MB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        return String.format(Locale.US, "%.2f%s", size, units[unit]);
    }

    /**
     * listFiles returns null for a plain file, which then counts by its length; a directory counts
     * as the sum of its children, and a null or missing file counts as zero.
     */
    private static long sizeOf(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }

    //比较版本号：a 较新返回 1，相同返回 0，较旧返回 -1
    public static int compareVersions(String a, String b) {
        // Compares part by part as integers, padding the shorter version with zeros, so "1.10"
        // beats "1.9" and "1.0" equals "1"; the first part that differs decides the sign.
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            int diff = Integer.compare(versionPart(partsA, i), versionPart(partsB, i));
            if (diff != 0) {
                return diff > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * A missing or non-numeric part counts as 0, so "1.2b" compares equal to "1".
     */
    private static int versionPart(String[] parts, int i) {
        try {
            return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Any failure, including null text or text that is not a number, returns defaultValue.
     */
    public static double parseOrDefault(String text, double defaultValue) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    //两点间的地面距离（米）是否在半径内
    public static boolean isInRange(double lon, double lat, double targetLon, double targetLat, double radius) {
        // Haversine distance on a mean Earth radius in metres: inputs are in degrees, radius must
        // be in metres, and a point exactly on the boundary counts as in range.
        double earthRadius = 6371000;
        double dLat = Math.toRadians(targetLat - lat);
        double dLon = Math.toRadians(targetLon - lon);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(targetLat)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * earthRadius * Math.asin(Math.sqrt(h)) <= radius;
    }

    public static boolean isGpsEnabled() {
        // Checks only the GPS provider; network location being on does not count.
        LocationManager lm = (LocationManager) instance.getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    //1 已定位且有权限，-1 无定位权限，-2 定位服务未开启
    public int getLocationState() {
        // Only fine location permission is checked, and a missing permission gives -1 before GPS
        // is looked at.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return -1;
        }
        return isGpsEnabled() ? 1 : -2;
    }

    public Location getLastLocation() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // Prefers the last GPS fix, falls back to the network provider, and is null when neither
        // has one.
        Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    //请求一次定位，结果以广播 android.wlbsdt.mainLocation 交给页面回调
    public void requestLocation() {
        //权限被拒绝时不定位
        if (getLocationState() == -1) {
            return;
        }
        // Also reached when GPS is off (-2); the request is still made on the GPS provider.
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        // One-shot request delivered on the main looper, so each call yields at most one
        // broadcast.
        lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The bridge is built on whichever page is current when the fix arrives, which may
                // not be the page that asked.
                JsBridge2 bridge = new JsBridge2(currentActivity);
                String targets = PrefsStore.getString("data", "KEY_CheckLocationJson", "", getContext());
                String json;
                // A stored target list switches the reply to checkLocation, and the key is emptied
                // afterwards so the next fix reports a plain getMyLocation result.
                if (!targets.isEmpty()) {
                    json = bridge.checkLocation(targets);
                    PrefsStore.putString("data", "KEY_CheckLocationJson", "", getContext());
                } else {
                    json = bridge.getMyLocation();
                }
                // Pages listening for this action read the result from the "json" extra.
                Intent intent = new Intent("android.wlbsdt.mainLocation");
                intent.putExtra("json", json);
                getContext().sendBroadcast(intent);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }
}
