package app.bridge;

import android.graphics.Bitmap;
import android.widget.Toast;

import androidx.appcompat.widget.q_2;

import com.example.wlbsdt.ScanQrCodeActivity;

import q3.BarcodeFormat;
import q3.DecodeHintType;
import q3.MultiFormatReader;
import q3.RGBLuminanceSource;
import q3.Result;
import q3.k_2;
import y3.h_2;

import java.util.Collections;
import java.util.Map;

public class BitmapQrDecoder extends i2.b_2<Bitmap> {
    public final ScanQrCodeActivity activity;

    public BitmapQrDecoder(ScanQrCodeActivity activity) {
        super(0);
        this.activity = activity;
    }

    @Override
    public void i(Object obj, j2.b_2 transition) {
        Bitmap bitmap = (Bitmap) obj;
        MultiFormatReader qrReader = new MultiFormatReader();
        try {
            Map map = Collections.singletonMap(DecodeHintType.POSSIBLE_FORMATS,
                    Collections.singletonList(BarcodeFormat.QR_CODE));
            Result decode;
            Result qrResult = null;
            
            // 尝试不同角度旋转图片识别
            int[] angles = {0, 90, 180, 270};
            for (int angle : angles) {
                try {
                    Bitmap rotatedBitmap = ScanQrCodeActivity.rotateBitmap(activity, bitmap, angle);
                    
                    // 获取图片尺寸和数据
                    int width = rotatedBitmap.getWidth();
                    int height = rotatedBitmap.getHeight();
                    
                    // 读取像素并二值化
                    int[] pixels = new int[width * height];
                    rotatedBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
                    RGBLuminanceSource luminanceSource = new RGBLuminanceSource(width, height, pixels);
                    
                    q_2 binaryBitmap = new q_2(new h_2(luminanceSource));

                    qrReader.setHints(map);
                    decode = qrReader.d(binaryBitmap);
                    if (decode != null) {
                        qrResult = decode;
                        break;
                    }
                } catch (k_2 ex) {
                    // 尝试下一个角度
                }
            }
            
            if (qrResult != null) {
                ScanQrCodeActivity.handleScanResult(activity, qrResult.a);
            } else {
                Toast.makeText(activity, "图片中未识别到二维码", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "二维码解析失败", Toast.LENGTH_SHORT).show();
        }
    }
}
