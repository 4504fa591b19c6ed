/*
 * Keeps at most one loading dialog app-wide: show dismisses any earlier dialog before storing a
 * new ProgressDialog, which the user cannot cancel, in the shared field.
 */
package app.bridge;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

//全局唯一的加载提示框
public class LoadingDialogHolder {
    public static Dialog dialog;

    public static void show(Activity activity, String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        ProgressDialog progress = new ProgressDialog(activity);
        progress.setMessage(message);
        progress.setCancelable(false);
        progress.show();
        dialog = progress;
    }
}
