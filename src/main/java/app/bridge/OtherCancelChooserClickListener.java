/*
 * Cancel button of OtherActivity's chooser dialog: it answers a pending WebView file request with
 * null so the page stops waiting, then closes the dialog.
 */
package app.bridge;

import android.app.Dialog;
import android.view.View;

import com.example.wlbsdt.OtherActivity;

public class OtherCancelChooserClickListener implements View.OnClickListener {

    public final OtherActivity activity;
    public final Dialog dialog;

    public OtherCancelChooserClickListener(OtherActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (activity.filePathCallback != null) {
            // 接收 null 并清理回调
            activity.filePathCallback.onReceiveValue(null);
            // Cleared after the answer so no other path answers the same request again.
            activity.filePathCallback = null;
        }
        dialog.dismiss();
    }
}
