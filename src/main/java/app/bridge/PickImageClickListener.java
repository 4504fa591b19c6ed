package app.bridge;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.example.wlbsdt.MainActivity;

public class PickImageClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Dialog dialog;

    public PickImageClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {

        if (a0.a_2.a(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // 获取存储权限
            z.a_2.b(activity, MainActivity.storagePermissions, 111);
        } else {
            // 打开图片选择
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 1);
        }

        dialog.dismiss();
    }
}
