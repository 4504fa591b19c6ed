/*
 * Takes a bitmap delivered by Glide and tries to read a QR code from it, rotating the image by 0,
 * 90, 180 and 270 degrees until one orientation decodes. Each attempt rotates the image through
 * ScanQrCodeActivity.rotateBitmap and copies its pixels into a ZXing luminance source. The pixels
 * are binarized with HybridBinarizer and read by a MultiFormatReader limited to QR codes. The
 * first decoded text goes to ScanQrCodeActivity.handleScanResult; if no angle decodes, or anything
 * else throws, a short toast is shown instead.
 */
package app.bridge;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.wlbsdt.ScanQrCodeActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.Map;

public class BitmapQrDecoder extends CustomTarget<Bitmap> {
    public final ScanQrCodeActivity activity;

    public BitmapQrDecoder(ScanQrCodeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        MultiFormatReader qrReader = new MultiFormatReader();
        try {
            // The hint restricts the reader to QR_CODE, so other barcode formats are not tried at
            // each angle.
            Map map = Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                    Collections.singletonList(BarcodeFormat.QR_CODE));
            Result decode;
            Result qrResult = null;
            
            // 尝试不同角度旋转图片识别
            int[] angles = {0, 90, 180, 270};
            // The unrotated image comes first, so an upright code costs only one decode.
            for (int angle : angles) {
                try {
                    Bitmap rotatedBitmap = ScanQrCodeActivity.rotateBitmap(activity, bitmap, angle);
                    
                    // 获取图片尺寸和数据
                    int width = rotatedBitmap.getWidth();
                    int height = rotatedBitmap.getHeight();
                    
                    // 读取像素并二值化
                    int[] pixels = new int[width * height];
                    // With stride equal to width the array is filled row by row in ARGB, the
                    // layout RGBLuminanceSource reads; a 640x480 image needs 307200 ints.
                    rotatedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource luminanceSource = new RGBLuminanceSource(width, height, pixels);
                    
                    BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));

                    // decodeWithState uses the hints stored by setHints, so they must be set
                    // before the first decode; setting them again on later angles changes nothing.
                    qrReader.setHints(map);
                    decode = qrReader.decodeWithState(binaryBitmap);
                    if (decode != null) {
                        qrResult = decode;
                        break;
                    }
                } catch (NotFoundException ex) {
                    // 尝试下一个角度
                }
            }
            
            if (qrResult != null) {
                ScanQrCodeActivity.handleScanResult(activity, qrResult.getText());
            } else {
                Toast.makeText(activity, "图片中未识别到二维码", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "二维码解析失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
    }
}
