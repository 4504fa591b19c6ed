/*
 * Chrome client for the secondary activity that answers page requests for microphone and camera
 * and opens the bottom-sheet file chooser. Permission requests are gated on the stored
 * JCollectionAuth flag, and file choosing on the activity's privacyAccepted flag. If the relevant
 * flag is anything but "true", the privacy-agreement toast is shown and the request is refused.
 * When runtime permissions are missing, the request waits in the activity's
 * pendingPermissionRequest. The file callback waits in filePathCallback until the dialog listeners
 * or the activity answer it.
 */
package app.bridge;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.example.wlbsdt.OtherActivity;
import com.example.wlbsdt.R;

import java.util.ArrayList;

import util.PrefsStore;

public class OtherChromeClient extends WebChromeClient {

    public final OtherActivity activity;

    public OtherChromeClient(OtherActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);

    }

    /**
     * Example: a request for audio and video with only CAMERA held asks for RECORD_AUDIO alone and
     * waits. With both permissions held, nothing is asked and all resources are granted at once.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void onPermissionRequest(PermissionRequest request) {
        // The consent flag is checked first, so without consent the request is denied even for
        // resources that need no runtime permission.
        String collectionAuth = PrefsStore.getString("data", "JCollectionAuth", "", AppConfig.instance.getContext());
        if(!collectionAuth.equals("true")) {
            AppConfig.instance.showToast(activity.getResources().getString(R.string.privacyAgreement_title));
            request.deny();
            return;
        }

        String[] requestedResources = request.getResources();
        boolean audioPermission = false;
        boolean cameraPermission = false;

        for (String resource : requestedResources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                audioPermission = true;
            } else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                cameraPermission = true;
            }
        }

        // The request is stored as pending only when audio or video is involved; requests for
        // anything else skip this block and are granted below.
        if (audioPermission || cameraPermission) {
            activity.pendingPermissionRequest = request;
            ArrayList<String> permissions = new ArrayList<>();
            if (audioPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.RECORD_AUDIO);
            }
            if (cameraPermission && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.CAMERA);
            }

            if (!permissions.isEmpty()) {
                // The request code depends on what was requested, not on what is missing. It is
                // 117 when only video was requested and 115 otherwise; for example, both requested
                // with only CAMERA missing gives [CAMERA] under 115.
                int code = 115;
                if (audioPermission && cameraPermission) {
                    code = 115;
                } else if (cameraPermission) {
                    code = 117;
                }
                ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), code);
                return; // 等待回调授权
            }
        }

        // This is reached when the needed permissions are already held or none were needed. Every
        // requested resource is granted, including any beyond audio and video.
        request.grant(requestedResources);
    }

    /**
     * Returns false without storing the callback when privacy has not been accepted. Otherwise the
     * callback is stored on the activity and true is returned after the chooser sheet is shown.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

        if (!(activity.privacyAccepted.equals("true"))){
            AppConfig.instance.showToast(activity.getResources().getString(R.string.privacyAgreement_title));
            return false;
        }

        // The callback is stored before the sheet is shown so the listeners wired below can answer
        // or clear it through the activity.
        activity.filePathCallback = filePathCallback;

        Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        /** 设置内容区域 **/
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentView = inflater.inflate(R.layout.buttom_tool, null);

        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        /** 设置窗口显示位置 **/
        window.setGravity(Gravity.BOTTOM);
        /** 设置动画样式 **/
        window.setWindowAnimations(R.style.main_menu_animStyle);
        /** 设置窗口宽高 **/
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        /** 窗口显示 **/
        dialog.show();

        //取消事件
        dialog.setOnCancelListener(new OtherFileChooserCancelListener(activity));
        //拍照点击事件
        dialog.findViewById(R.id.tv_take_photo).setOnClickListener(new OtherTakePhotoClickListener(activity, dialog));
        //从相册选择点击事件
        dialog.findViewById(R.id.tv_take_pic).setOnClickListener(new OtherPickImageClickListener(activity, dialog));
        //取消按钮取消事件
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new OtherCancelChooserClickListener(activity, dialog));

        return true;
    }

}
