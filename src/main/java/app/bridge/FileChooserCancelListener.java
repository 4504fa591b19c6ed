/*
 * Answers the activity's pending file-chooser callback with null when the dialog is cancelled, for
 * example by the back key or a touch outside it. It then clears the callback so it is answered
 * only once.
 */
package app.bridge;

import android.content.DialogInterface;

import com.example.wlbsdt.MainActivity;

public class FileChooserCancelListener implements DialogInterface.OnCancelListener {

    public final MainActivity activity;

    public FileChooserCancelListener(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.filePathCallback != null) {
            activity.filePathCallback.onReceiveValue(null);
            activity.filePathCallback = null;
        }
    }
}
