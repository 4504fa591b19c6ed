package app.bridge;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;

import com.example.wlbsdt.ScanQrCodeActivity;

import java.util.List;

public class ScanResultHandler implements v4.a_2 {
    public final ScanQrCodeActivity activity;

    public ScanResultHandler(ScanQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(v4.b_2 result) {
        activity.scannerView.barcodeView.c();
        
        // 播放扫码音效和震动
        try {
            // 播放提示音
            MediaPlayer mediaPlayer = MediaPlayer.create(activity,
                    Settings.System.DEFAULT_NOTIFICATION_URI);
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
                vibrator.vibrate(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String text = result.a.a;
        ScanQrCodeActivity.handleScanResult(activity, text);
    }

    @Override
    public void a(List points) {
    }
}
