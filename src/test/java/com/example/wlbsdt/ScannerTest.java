/*
 * Runs the scanner end to end. A qrcode link is intercepted in MainActivity and the camera
 * permission is granted under request code 110. The started intent then builds a real
 * ScanQrCodeActivity, whose decoder callback gets a fake result. The scanner's result is handed
 * back to MainActivity. The album test renders QR images to PNG files and polls, because decoding
 * finishes off the main looper. Glide is torn down after each test because its singleton keeps
 * state across tests.
 */
package com.example.wlbsdt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.*;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import com.bumptech.glide.Glide;
import com.google.zxing.*;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.*;
import java.io.*;
import java.lang.reflect.Proxy;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    @After
    public void end() { Glide.tearDown(); }

    ScanQrCodeActivity scanner(Intent i) {
        return Robolectric.buildActivity(ScanQrCodeActivity.class, i).setup().get();
    }

    void scan(MainActivity m, String link, String text) {
        shadowOf(m.webView).getWebViewClient().shouldOverrideUrlLoading(m.webView, (WebResourceRequest) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{WebResourceRequest.class}, (p, x, a) -> Uri.parse(link)));
        assertEquals(110, shadowOf(m).getLastRequestedPermission().requestCode);
        m.onRequestPermissionsResult(110, new String[0], new int[]{0});
        Intent i = shadowOf(m).getNextStartedActivity();
        // Clearing the queue means a later getNextStartedActivity sees only activities started
        // after the scan result, such as OtherActivity.
        shadowOf(m).clearNextStartedActivities();
        ScanQrCodeActivity s = scanner(i);
        ((BarcodeCallback) getField(s.scannerView.getBarcodeView(), "callback"))
                .barcodeResult(new BarcodeResult(new Result(text, null, null, null), null));
        // The original intent is passed back so that the result reaches MainActivity as the answer
        // to that launch.
        shadowOf(m).receiveResult(i, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
    }

    @Test
    public void cameraResultGoesToPageCallbackOrOpensUrlOrFails() {
        PrefsStore.putString("data", "JCollectionAuth", "true", RuntimeEnvironment.getApplication());
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        scan(m, "qrcode:s?callback=onScan", "it's");
        // The scanned text is expected quoted and escaped, so "it's" becomes 'it\'s' in the
        // JavaScript call.
        assertEquals("javascript:onScan('it\\'s')", shadowOf(m.webView).getLastLoadedUrl());
        String url = "https://a.example.com/";
        scan(m, "qrcode:s", url);
        Intent o = shadowOf(m).getNextStartedActivity();
        assertEquals(OtherActivity.class.getName(), o.getComponent().getClassName());
        assertEquals(url, o.getStringExtra("url"));
        scan(m, "qrcode:s", "abc");
        // Text that is not a URL is expected to start nothing and show the failure toast.
        assertNull(shadowOf(m).getNextStartedActivity());
        assertEquals("扫描失败！", getTextOfLatestToast());
    }

    String album(String text, boolean turn) throws Exception {
        int n = 240;
        Bitmap b = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
        // -1 is opaque white. Each set module of the QR matrix is then painted opaque black.
        b.eraseColor(-1);
        // A null text gives an empty 240 by 240 matrix, which leaves the image blank.
        BitMatrix q = text == null ? new BitMatrix(n) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, n, n);
        for (int x = 0; x < n; x++)
            for (int y = 0; y < n; y++)
                if (q.get(x, y)) b.setPixel(turn ? n - 1 - y : x, turn ? x : y, 0xFF000000);
        ScanQrCodeActivity s = scanner(null);
        File f = File.createTempFile("qr_", ".png", s.getCacheDir());
        try (OutputStream o = new FileOutputStream(f)) { b.compress(Bitmap.CompressFormat.PNG, 100, o); }
        s.findViewById(R.id.albumButton).performClick();
        // The picker is answered with RESULT_OK and the PNG's file URI.
        shadowOf(s).receiveResult(shadowOf(s).getNextStartedActivityForResult().intent, -1, new Intent().setData(Uri.fromFile(f)));
        // Polls up to 200 times at 50 ms, about 10 seconds, until the scanner finishes or a toast
        // appears.
        for (int i = 0; i < 200 && !s.isFinishing() && shownToastCount() == 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        return s.isFinishing() ? shadowOf(s).getResultIntent().getStringExtra("qr_scan_result") : getTextOfLatestToast();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void albumImageIsDecoded() throws Exception {
        assertEquals("hello", album("hello", false));
        assertEquals("turned", album("turned", true));
        assertEquals("图片中未识别到二维码", album(null, false));
    }

    void torch(ScanQrCodeActivity s, boolean on, int img, String tip) {
        s.flashButton.performClick();
        // Each click is expected to flip the barcode view's torchOn field, swap the button image
        // and show a toast.
        assertEquals(on, getField(s.scannerView.getBarcodeView(), "torchOn"));
        assertEquals(img, shadowOf(s.flashButton.getDrawable()).getCreatedFromResId());
        assertEquals(tip, getTextOfLatestToast());
    }

    @Test
    public void torchTogglesAndBackCloses() {
        ScanQrCodeActivity s = scanner(null);
        torch(s, true, R.mipmap.flash_on, "手电筒已开启");
        torch(s, false, R.mipmap.flash_off, "手电筒已关闭");
        assertFalse(s.isFinishing());
        s.findViewById(R.id.backButton).performClick();
        assertTrue(s.isFinishing());
    }
}
