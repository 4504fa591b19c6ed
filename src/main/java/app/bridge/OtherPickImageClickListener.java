/*
 * Gallery button of OtherActivity's chooser dialog: it opens an image picker, or first asks for
 * storage permission under code 111. OtherActivity.onRequestPermissionsResult then opens the same
 * picker or cancels the chooser.
 */
package app.bridge;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.wlbsdt.MainActivity;
import com.example.wlbsdt.OtherActivity;

public class OtherPickImageClickListener implements View.OnClickListener {

    public final OtherActivity activity;
    public final Dialog dialog;

    public OtherPickImageClickListener(OtherActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        // Only WRITE_EXTERNAL_STORAGE is checked, while the request asks for everything in
        // MainActivity.storagePermissions.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 获取存储权限
            ActivityCompat.requestPermissions(activity, MainActivity.storagePermissions, 111);
        } else {
            // 打开图片选择
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Code 1 routes the picked image through OtherActivity.onActivityResult to
            // filePathCallback.
            activity.startActivityForResult(intent, 1);
        }

        // The dialog closes in both branches; the pending callback stays open until the picker or
        // the permission result answers it.
        dialog.dismiss();
    }
}
