/*
 * Starts the whole app once in Robolectric against a local CampusServer, prints what the main
 * screen shows and writes a screenshot file. main lets the class run as a plain program through
 * JUnitCore; it prints each failure trace and exits with 0 on success and 1 otherwise. The single
 * test saves the server URL as ServerUrl before MainActivity is built, because the activity reads
 * that setting when it starts.
 */
package com.example.wlbsdt;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import campus.CampusServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import util.PrefsStore;

/** The app's start here: the stand-in campus server, then MainApplication and MainActivity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File folder = new File("target/campus");
        folder.mkdirs();
        CampusServer server = new CampusServer(0, "1.0.0", folder);
        server.start();
        System.out.println("Campus server: " + server.getUrl());
        PrefsStore.putString("data", "ServerUrl", server.getUrl(), RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        // Runs the work the activity posted to the main looper during startup, so the printed
        // state reflects a finished start.
        shadowOf(getMainLooper()).idle();
        System.out.println("Main WebView loaded: " + shadowOf(activity.webView).getLastLoadedUrl());
        System.out.println("welcome image shown: " + (activity.welcomeImageView.getVisibility() == View.VISIBLE));
        System.out.println("loading tips shown: " + (activity.loadingTipsView.getVisibility() == View.VISIBLE));
        System.out.println("progress shown: " + (activity.loadingProgressBar.getVisibility() == View.VISIBLE));
        View root = activity.getWindow().getDecorView();
        // The decor view has a laid-out size because visible() attached the window. PNG is
        // lossless, so the quality value of 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + shot.getAbsolutePath());
        server.stop();
    }
}
