/*
 * Handles the chooser dialog's cancel button by answering the activity's pending file-chooser
 * callback with null and then closing the dialog.
 */
package app.bridge;

import android.app.Dialog;
import android.view.View;

import com.example.wlbsdt.MainActivity;

public class CancelChooserClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Dialog dialog;

    public CancelChooserClickListener(MainActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A file-chooser callback may be answered only once, so it is cleared after null is
        // delivered and a later cancel finds nothing to answer.
        if (activity.filePathCallback != null) {
            // 接收 null 并清理回调
            activity.filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
        // Unlike cancel, dismiss does not fire the dialog's OnCancelListener, so null is not
        // delivered a second time.
        dialog.dismiss();
    }
}
