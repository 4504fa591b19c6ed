/*
 * Runs CampusServer on a free local port, serving the temporary folder, and saves its URL as the
 * ServerUrl preference. MainActivity's bridge then calls checkAppUpdate. The network work finishes
 * off the main looper, so await polls a condition while idling the looper. setUp clears the static
 * loading dialog, and the server is stopped after each test.
 */
package com.example.wlbsdt;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Environment;
import android.widget.ProgressBar;
import app.bridge.AppConfig;
import app.bridge.LoadingDialogHolder;
import campus.CampusServer;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import util.PrefsStore;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    CampusServer server;

    @Before
    public void setUp() { LoadingDialogHolder.dialog = null; }

    @After
    public void tearDown() { if (server != null) server.stop(); }

    void serve(String version) throws Exception {
        // Port 0 lets the system choose a port; getUrl reports the real port once start has run.
        server = new CampusServer(0, version, tmp.getRoot());
        server.start();
        PrefsStore.putString("data", "ServerUrl", server.getUrl(), RuntimeEnvironment.getApplication());
    }

    static void idle() { shadowOf(getMainLooper()).idle(); }

    static void await(BooleanSupplier c) throws Exception {
        // Up to 200 rounds of 25 ms, about 5 seconds. The final idle lets UI work posted just
        // before the condition turned true run before the assert.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) { idle(); Thread.sleep(25); }
        idle();
        assertTrue(c.getAsBoolean());
    }

    @Test
    public void newerVersionOffersUpdateAndDropsPackageWithWrongSignature() throws Exception {
        new File(tmp.getRoot(), "app").mkdir();
        // 30000 zero bytes: a file that can be downloaded but is not a signed package.
        Files.write(tmp.getRoot().toPath().resolve("app/wlbsdt.apk"), new byte[30000]);
        serve("1.0.1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.jsBridge.checkAppUpdate();
        Dialog loading = LoadingDialogHolder.dialog;
        assertTrue(loading.isShowing());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != loading);
        assertFalse(loading.isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(d).getMessage().toString().contains(a.getString(R.string.commonlibs_upgrade_message)));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog p = ShadowAlertDialog.getLatestAlertDialog();
        ProgressBar bar = p.findViewById(R.id.progressBar_Upgrade);
        await(() -> !p.isShowing());
        assertTrue(bar.getProgress() >= 99);
        // CampusServer counts only file GETs, so 1 means the package was fetched exactly once; the
        // version-check POST is not counted.
        assertEquals(1, server.requestCount);
        // The downloaded package is expected to be deleted and no install screen started.
        assertFalse(new File(a.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), a.getPackageName()).exists());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    void expectCheckToast(MainActivity a, int text) throws Exception {
        // Toasts from earlier checks are cleared, so the count of exactly one belongs to this
        // check.
        ShadowToast.reset();
        a.jsBridge.checkAppUpdate();
        await(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(a.getString(text), ShadowToast.getTextOfLatestToast());
        assertNull(LoadingDialogHolder.dialog);
    }

    @Test
    public void sameOrOlderSaysNoNewVersionAndDownServerSaysFailed() throws Exception {
        serve("1.0.0");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        expectCheckToast(a, R.string.commonlibs_upgrade_nonewver);
        server.stop();
        // The new server gets a new port and overwrites ServerUrl.
        serve("0.9.9");
        expectCheckToast(a, R.string.commonlibs_upgrade_nonewver);
        server.stop();
        // The preference still names the stopped server, so the connection fails.
        expectCheckToast(a, R.string.commonlibs_upgrade_failed);
    }

    @Test
    public void compareVersionsRules() {
        // Parts are compared as numbers and a missing part counts as zero: "1.0" equals "1.0.0",
        // and "1.10" is greater than "1.9" because 10 > 9.
        assertEquals(1, AppConfig.compareVersions("1.0.1", "1.0"));
        assertEquals(-1, AppConfig.compareVersions("1.0", "1.0.1"));
        assertEquals(0, AppConfig.compareVersions("1.0", "1.0.0"));
        assertEquals(-1, AppConfig.compareVersions("0.9.9", "1.0.0"));
        assertEquals(1, AppConfig.compareVersions("1.10", "1.9"));
    }
}
