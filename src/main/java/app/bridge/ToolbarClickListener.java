/*
 * One click listener class serves three toolbar buttons, chosen by the action code given at
 * construction: 0 opens the image picker, 1 toggles the torch, and any other value closes the
 * activity. The torch state lives in the activity's torchOn field, which this listener flips and
 * then mirrors on the flash button icon and in a toast.
 */
package app.bridge;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.example.wlbsdt.R;
import com.example.wlbsdt.ScanQrCodeActivity;

public final class ToolbarClickListener implements View.OnClickListener {
    public final int action;
    public final ScanQrCodeActivity activity;

    public ToolbarClickListener(ScanQrCodeActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                Intent intent = new Intent(Intent.ACTION_PICK,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                // The picked image comes back to the activity's result callback tagged with
                // request code 101.
                this.activity.startActivityForResult(intent, 101);
                break;
            case 1:
                try {
                    if (activity.torchOn) {
                        activity.scannerView.setTorchOff(); // FlashlightOff
                    } else {
                        activity.scannerView.setTorchOn(); // FlashlightOn
                    }
                    // The flag is flipped only after the scanner call returns, so if the call
                    // throws, torchOn and the icon keep their old state and only the error toast
                    // appears.
                    activity.torchOn = !activity.torchOn;
                    activity.flashButton.setImageResource(activity.torchOn ? R.mipmap.flash_on : R.mipmap.flash_off);
                    Toast.makeText(activity, activity.torchOn ? "手电筒已开启" : "手电筒已关闭", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(activity, "手电筒操作失败: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                this.activity.finish();
        }

    }
}
