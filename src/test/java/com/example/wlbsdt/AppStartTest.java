/*
 * Robolectric tests for MainActivity's startup, deep links, file input, page permission requests
 * and back key. Each test builds a fresh activity through start and reads results from the WebView
 * and activity shadows. The helpers fetch the WebChromeClient, the latest toast, the file chooser
 * dialog and the next started OtherActivity intent.
 */
package com.example.wlbsdt;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.*;
import android.webkit.*;
import android.widget.TextView;
import androidx.core.content.FileProvider;
import java.lang.reflect.Field;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    Uri[] got;

    /**
     * Empties FileProvider's private static cache through reflection, so a provider entry built
     * for an earlier test's application is not reused.
     */
    @Before
    public void reset() throws Exception {
        Field f = FileProvider.class.getDeclaredField("sCache");
        f.setAccessible(true);
        ((Map) f.get(null)).clear();
    }

    MainActivity start(Intent i) {
        return Robolectric.buildActivity(MainActivity.class, i).setup().get();
    }

    WebChromeClient chrome(MainActivity a) {
        return shadowOf(a.webView).getWebChromeClient();
    }

    String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * got starts as an empty array, so a later null proves the callback was called with null
     * rather than not called at all.
     */
    Dialog chooser(MainActivity a) {
        got = new Uri[0];
        assertTrue(chrome(a).onShowFileChooser(a.webView, v -> got = v, null));
        return ShadowDialog.getLatestDialog();
    }

    void opens(MainActivity a, String url, String title) {
        Intent o = shadowOf(a).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), o.getComponent().getClassName());
        assertEquals(url, o.getStringExtra("url"));
        assertEquals(title, o.getStringExtra("title"));
    }

    @Test
    public void startLoadsServerUrlAndRegistersBridge() {
        MainActivity a = start(null);
        // With no ServerUrl saved, the default address loads, and the bridge is registered under
        // the name android.
        assertEquals("https://ehall.campus.example:8080", shadowOf(a.webView).getLastLoadedUrl());
        assertSame(a.jsBridge, shadowOf(a.webView).getJavascriptInterface("android"));
        assertEquals(View.VISIBLE, a.welcomeImageView.getVisibility());
        PrefsStore.putString("data", "ServerUrl", "http://h/s", a);
        assertEquals("http://h/s", shadowOf(start(null).webView).getLastLoadedUrl());
    }

    @Test
    public void deepLinkOpensOtherActivity() {
        MainActivity a = start(new Intent().putExtra("url", "http://x/a").putExtra("title", "A"));
        opens(a, "http://x/a", "A");
        // The url query value arrives percent-encoded and must reach OtherActivity decoded.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("wlbsdt://open?url=http%3A%2F%2Fy%2Fb&title=B"));
        assertEquals(MainActivity.class.getName(), a.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        opens(start(view), "http://y/b", "B");
    }

    @Test
    public void fileInputOnMainPage() {
        MainActivity a = start(null);
        ShadowActivity s = shadowOf(a);
        // Before privacy consent, the chooser returns false and toasts the consent title.
        assertFalse(chrome(a).onShowFileChooser(a.webView, v -> fail(), null));
        assertEquals(a.getString(R.string.privacyAgreement_title), toast());
        a.jsBridge.setPrivacyValue("true");
        ShadowLooper.idleMainLooper();
        Dialog d = chooser(a);
        assertTrue(d.isShowing());
        String t = "";
        for (int id : new int[]{R.id.tv_take_photo, R.id.tv_take_pic, R.id.tv_cancel}) t += ((TextView) d.findViewById(id)).getText();
        assertEquals("拍照从相册选择取消", t);
        // Both the cancel button and cancelling the dialog itself must pass null to the callback,
        // because WebView expects every chooser to be answered.
        d.findViewById(R.id.tv_cancel).performClick();
        assertNull(got);
        assertFalse(d.isShowing());
        chooser(a).cancel();
        ShadowLooper.idleMainLooper();
        assertNull(got);
        chooser(a).findViewById(R.id.tv_take_photo).performClick();
        // Without camera permission, choosing to take a photo requests it under code 112. A denial
        // shows a toast and answers null.
        assertEquals(112, s.getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(112, new String[]{CAMERA}, new int[]{-1});
        assertTrue(toast().startsWith("相机权限已被禁止"));
        assertNull(got);
        shadowOf(a.getApplication()).grantPermissions(CAMERA, WRITE_EXTERNAL_STORAGE);
        chooser(a).findViewById(R.id.tv_take_photo).performClick();
        Intent cam = s.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
        Uri out = cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.example.wlbsdt.fileprovider", out.getAuthority());
        // The camera returns no data Intent, so the result has to come from the FileProvider Uri
        // the activity passed as EXTRA_OUTPUT. Only the last path segment is compared.
        s.receiveResult(cam, Activity.RESULT_OK, null);
        assertEquals(out.getLastPathSegment(), got[0].getLastPathSegment());
        chooser(a).findViewById(R.id.tv_take_pic).performClick();
        Intent pick = s.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri img = Uri.parse("content://m/7");
        s.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(img));
        assertArrayEquals(new Uri[]{img}, got);
    }

    @Test
    public void pageMediaRequestGrantsOnlyMicrophone() {
        MainActivity a = start(null);
        // A microphone request waits for the RECORD_AUDIO result under code 116 and then grants
        // the request's own resource array. A camera request is denied at once.
        Req mic = new Req(PermissionRequest.RESOURCE_AUDIO_CAPTURE), cam = new Req(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome(a).onPermissionRequest(mic);
        assertNull(mic.answer);
        assertEquals(116, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(116, new String[]{RECORD_AUDIO}, new int[]{0});
        assertSame(mic.res, mic.answer);
        chrome(a).onPermissionRequest(cam);
        assertEquals("deny", cam.answer);
    }

    @Test
    public void backKeyGoesBackOrAsksForSecondPress() {
        MainActivity a = start(null);
        ShadowWebView w = shadowOf(a.webView);
        w.pushEntryToHistory("https://h/a");
        w.pushEntryToHistory("https://h/b");
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        // The first press goes back one entry and is consumed. After it the shadow history has no
        // earlier page, so the second press only shows the exit prompt.
        assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, w.getGoBackInvocations());
        assertNull(toast());
        a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, w.getGoBackInvocations());
        assertEquals("再按一次退出程序", toast());
    }

    /**
     * A minimal PermissionRequest that records how the client answered: the granted array, or the
     * text deny.
     */
    static class Req extends PermissionRequest {
        final String[] res;
        Object answer;
        Req(String r) { res = new String[]{r}; }
        public Uri getOrigin() { return null; }
        public String[] getResources() { return res; }
        public void grant(String[] r) { answer = r; }
        public void deny() { answer = "deny"; }
    }
}
