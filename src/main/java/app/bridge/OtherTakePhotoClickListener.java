/*
 * Camera button of OtherActivity's chooser dialog. With camera permission it calls
 * activity.openCamera; without it, it requests the permission under code 112, and
 * onRequestPermissionsResult then opens the camera or cancels the chooser. The dialog closes
 * either way.
 */
package app.bridge;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.wlbsdt.OtherActivity;

public class OtherTakePhotoClickListener implements View.OnClickListener {

    public final OtherActivity activity;
    public final Dialog dialog;

    public OtherTakePhotoClickListener(OtherActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (ContextCompat.checkSelfPermission(activity.getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 112);
        } else {
            activity.openCamera();
        }
        dialog.dismiss();
    }
}
