package app.bridge;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;

import com.example.wlbsdt.MainActivity;

public class TakePhotoClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Dialog dialog;

    public TakePhotoClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (a0.a_2.a(activity.getApplication(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            z.a_2.b(activity, new String[]{Manifest.permission.CAMERA}, 112);
        } else {
            activity.openCamera();
        }
        dialog.dismiss();
    }
}
