/*
 * Cancel button of the download progress dialog: dismisses it and sets cancelled, so downloadTask
 * stops without installing.
 */
package app.bridge;

import android.content.DialogInterface;

public class UpgradeCancelListener implements DialogInterface.OnClickListener {
    public final UpgradeActivity owner;

    public UpgradeCancelListener(UpgradeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.cancelled = true;
    }
}
