/*
 * Handles a barcode decoded by the live camera scanner. It pauses the scanner, plays the default
 * notification sound and vibrates for 200 ms, then passes the text to
 * ScanQrCodeActivity.handleScanResult. Sound and vibration each sit in their own try, so a failure
 * in either does not stop the result from being delivered.
 */
package app.bridge;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;

import com.example.wlbsdt.ScanQrCodeActivity;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;

import java.util.List;

public class ScanResultHandler implements BarcodeCallback {
    public final ScanQrCodeActivity activity;

    public ScanResultHandler(ScanQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // Pausing first stops the camera from delivering further results while this one is
        // handled.
        activity.scannerView.pause();
        
        // 播放扫码音效和震动
        try {
            // 播放提示音
            MediaPlayer mediaPlayer = MediaPlayer.create(activity,
                    Settings.System.DEFAULT_NOTIFICATION_URI);
            // MediaPlayer.create returns null when the URI cannot be prepared; when a player is
            // created, it is released in the completion callback once the sound ends.
            if (mediaPlayer != null) {
                mediaPlayer.start();
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // 震动设备
            Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // A SecurityException, for example from a missing vibrate permission, falls into
                // the catch below.
                vibrator.vibrate(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String text = result.getText();
        ScanQrCodeActivity.handleScanResult(activity, text);
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> points) {
    }
}
