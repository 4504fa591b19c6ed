/*
 * Chrome client for the main activity that answers page permission requests and opens a
 * bottom-sheet chooser for file inputs. Both keep pending state on the activity.
 * pendingPermissionRequest holds at most one permission request that is waiting for a
 * runtime-permission result. filePathCallback holds the file-chooser callback, which the dialog's
 * listeners or the activity answer later. A request is granted only if it includes audio capture;
 * any other request is denied.
 */
package app.bridge;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.Uri;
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

import com.example.wlbsdt.MainActivity;
import com.example.wlbsdt.R;

public class MainChromeClient extends WebChromeClient {

    public final MainActivity activity;

    public MainChromeClient(MainActivity activity) {
        this.activity = activity;
    }


    /**
     * If audio capture is among the resources and RECORD_AUDIO is already held, every requested
     * resource is granted. For example, [audio, video] with the permission held is fully granted,
     * while [video] alone is denied.
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // 先取消之前的请求
        if (activity.pendingPermissionRequest != null) {
            // The older request is denied before it is replaced, so it is not left unanswered and
            // only one request is pending at a time.
            activity.pendingPermissionRequest.deny();
        }

        // 保存当前请求到对应的字段
        activity.pendingPermissionRequest = request;

        String[] resources = request.getResources(); // 获取请求的资源列表
        boolean audioPermissionRequested = false;

        // 检查是否请求了录音权限
        for (String resource : resources) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)) {
                audioPermissionRequested = true;
                break;
            }
        }

        if (audioPermissionRequested) {
            // 检查是否已授予录音权限
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                // 请求录音权限，等待回调处理
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.RECORD_AUDIO}, 116);
                // This returns before the field is cleared, so the request stays pending on the
                // activity while the system permission dialog is shown; 116 is the request code
                // the result comes back with.
                return;
            } else {
                // 权限已授予，继续处理请求
                request.grant(resources); // 授予请求的资源权限
            }
        } else {
            // A request without audio capture is refused as a whole, including any video capture
            // it asked for.
            request.deny(); // 拒绝请求
        }

        // 清除已经处理的request
        activity.pendingPermissionRequest = null;
    }

    /**
     * The pending request is dropped only if it is the same object being cancelled, so a newer
     * pending request is kept.
     */
    @Override
    public void onPermissionRequestCanceled(PermissionRequest request) {
        if (activity.pendingPermissionRequest != null && activity.pendingPermissionRequest.equals(request)) {
            activity.pendingPermissionRequest = null;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
    }


    /**
     * When privacy has not been accepted, this returns false without storing the callback, which
     * lets the WebView use its default handling. Returning true promises that filePathCallback
     * will be answered later.
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (!(activity.privacyAccepted.equals("true"))) {
            AppConfig.instance.showToast(activity.getResources().getString(R.string.privacyAgreement_title));
            return false;
        }
        // The callback is stored before the dialog opens so each listener wired below can reach it
        // through the activity.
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
        dialog.setOnCancelListener(new FileChooserCancelListener(activity));
        //拍照点击事件
        dialog.findViewById(R.id.tv_take_photo).setOnClickListener(new TakePhotoClickListener(activity, dialog));
        //从相册选择点击事件
        dialog.findViewById(R.id.tv_take_pic).setOnClickListener(new PickImageClickListener(activity, dialog));
        //取消按钮取消事件
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new CancelChooserClickListener(activity, dialog));

        // From here the dialog listeners own the callback: the cancel paths answer null, while the
        // photo and gallery paths leave it set on the activity.
        return true;
    }

}
