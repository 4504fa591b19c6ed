/*
 * Scans one QR code from the camera or from a gallery image, returns its text as the
 * qr_scan_result extra with RESULT_OK, then finishes. Camera scans go to ScanResultHandler through
 * decodeSingle. Gallery images come back under code 101, are loaded as a Bitmap by Glide and
 * handed to BitmapQrDecoder. ToolbarClickListener gets this activity and index 0, 1 or 2 for the
 * album, flash and back buttons. rotateBitmap returns a rotated copy of an image, and
 * handleScanResult ends the activity with the text.
 */
package com.example.wlbsdt;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import app.bridge.BitmapQrDecoder;
import app.bridge.ScanResultHandler;
import app.bridge.ToolbarClickListener;

import com.bumptech.glide.Glide;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

//扫描二维码，结果以 qr_scan_result 返回给调用页面
public class ScanQrCodeActivity extends Activity {
    public DecoratedBarcodeView scannerView;
    public boolean torchOn = false;
    public ImageView flashButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan_qr_code);
        scannerView = findViewById(R.id.scannerView);
        flashButton = findViewById(R.id.flashButton);
        // decodeSingle stops after the first code it finds, so one scan yields one result.
        scannerView.decodeSingle(new ScanResultHandler(this));
        findViewById(R.id.albumButton).setOnClickListener(new ToolbarClickListener(this, 0));
        flashButton.setOnClickListener(new ToolbarClickListener(this, 1));
        findViewById(R.id.backButton).setOnClickListener(new ToolbarClickListener(this, 2));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera preview runs only while the activity is in front, and onPause stops it again.
        scannerView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.pause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //从相册选择的图片
        if (requestCode == 101 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Only a successful pick with a Uri is decoded; a cancelled pick leaves the camera
            // scan running.
            Glide.with(this).asBitmap().load(data.getData()).into(new BitmapQrDecoder(this));
        }
    }

    public static Bitmap rotateBitmap(Activity activity, Bitmap bitmap, int angle) {
        // An angle of zero returns the same bitmap rather than a copy; other angles build a new
        // bitmap, and the activity argument is not used.
        if (angle == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static void handleScanResult(Activity activity, String text) {
        Intent data = new Intent();
        data.putExtra("qr_scan_result", text);
        // OtherActivity reads this extra under its request code 11002.
        activity.setResult(RESULT_OK, data);
        activity.finish();
    }
}
