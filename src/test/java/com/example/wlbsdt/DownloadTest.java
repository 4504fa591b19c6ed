/*
 * Robolectric tests for file downloads started from the page, from the bridge and directly through
 * the FileDownloader, served by a local CampusServer over a temporary folder. Downloads run on the
 * downloader's background thread and report back through the main looper. The tests therefore poll
 * with await, which idles the looper between short sleeps, before checking the saved file, server
 * counters, progress values and toasts.
 */
package com.example.wlbsdt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.webkit.CookieManager;
import campus.CampusServer;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import util.FileDownloader;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    CampusServer server;
    byte[] data = new byte[50000];
    String url;

    @Before
    public void setUp() throws Exception {
        // A fixed seed keeps the 50000 bytes the same on every run. Saving the server URL makes
        // MainActivity load this server.
        new Random(5).nextBytes(data);
        Files.write(tmp.getRoot().toPath().resolve("f.bin"), data);
        server = new CampusServer(0, "1.0.0", tmp.getRoot());
        server.start();
        url = server.getUrl() + "/f.bin";
        PrefsStore.putString("data", "ServerUrl", server.getUrl(), RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() { server.stop(); }

    static MainActivity start() { return Robolectric.buildActivity(MainActivity.class).setup().get(); }

    static File saved(MainActivity a) { return new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "f.bin"); }

    static void idle() { shadowOf(getMainLooper()).idle(); }

    static void await(BooleanSupplier c) throws Exception {
        // Polls up to 200 times with 25 ms sleeps, about five seconds in all, and idles the main
        // looper each round so posted progress and finish steps can run.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { idle(); Thread.sleep(25); }
        idle();
        assertTrue(c.getAsBoolean());
    }

    /**
     * Needs a download to have created the dialog first. The download counts as done once finish
     * has dismissed the dialog.
     */
    void awaitDone(MainActivity a) throws Exception { await(() -> !a.downloaderTask.progressDialog.isShowing()); }

    @Test
    public void pageDownloadNeedsConsentThenSavesFileWithCookie() throws Exception {
        MainActivity a = start();
        shadowOf(a.webView).getDownloadListener().onDownloadStart(url, "UA", null, null, data.length);
        idle();
        // Before privacy consent, the page download only shows the consent dialog, and the
        // downloader never creates its progress dialog.
        assertEquals(a.getString(R.string.privacyAgreement_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertNull(a.downloaderTask.progressDialog);

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.jsBridge.setPrivacyValue("true");
        idle();
        CookieManager.getInstance().setCookie(url, "sid=42");
        shadowOf(a.webView).getDownloadListener().onDownloadStart(url, "UA", null, null, data.length);
        awaitDone(a);
        assertArrayEquals(data, Files.readAllBytes(saved(a).toPath()));
        // The cookie set in CookieManager for the URL must reach the server with the request.
        assertEquals("sid=42", server.lastCookie);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(saved(a).getPath()));
    }

    @Test
    public void downloadStreamFileOnlyFromMainPage() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.pause().get();
        ActivityController<OtherActivity> o = Robolectric.buildActivity(OtherActivity.class).setup();
        o.get().jsBridge.downloadStreamFile(url);
        idle();
        // A call from OtherActivity's bridge while MainActivity is paused starts nothing. The
        // request count of 1 at the end shows that only the later main-page call reached the
        // server.
        assertNull(a.downloaderTask.progressDialog);
        o.pause();
        c.resume();
        a.jsBridge.downloadStreamFile(url);
        idle();
        awaitDone(a);
        assertArrayEquals(data, Files.readAllBytes(saved(a).toPath()));
        assertEquals(1, server.requestCount);
    }

    @Test
    public void filterRefusalLeavesNoFileAndUnreachableServerEnds() throws Exception {
        MainActivity a = start();
        List<Object> asked = new ArrayList<>(), progress = new ArrayList<>();
        a.downloaderTask.filter = new FileDownloader.Filter() {
            public boolean acceptCode(int c) { asked.add(c); return true; }
            public boolean acceptName(String n) { asked.add(n); return true; }
            public boolean acceptFile(File f) { asked.add(f.length()); return false; }
        };
        a.downloaderTask.listener = progress::add;
        a.downloaderTask.download(url);
        awaitDone(a);
        // The filter sees status 200, the name f.bin and the full 50000-byte length, in that
        // order. Refusing the file deletes it.
        assertEquals(Arrays.asList(200, "f.bin", (long) data.length), asked);
        assertFalse(saved(a).exists());
        // Progress ends with 100 from the final chunk, followed by -1.
        assertEquals(Arrays.asList(100, -1), progress.subList(progress.size() - 2, progress.size()));

        server.stop();
        progress.clear();
        a.downloaderTask.download(url);
        awaitDone(a);
        // With the server stopped no chunk is read, so -1 is the only value recorded and the
        // failure toast shows.
        assertEquals(Arrays.asList(-1), progress);
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
