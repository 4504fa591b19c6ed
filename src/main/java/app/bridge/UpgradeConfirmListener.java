/*
 * Confirm button of the update offer dialog. It builds a progress dialog from the upgrade_progress
 * layout, stores its bar and dialog in the owner, then starts downloadTask on a new thread.
 */
package app.bridge;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.example.wlbsdt.R;

public class UpgradeConfirmListener implements DialogInterface.OnClickListener {
    public final UpgradeActivity owner;

    public UpgradeConfirmListener(UpgradeActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
        builder.setTitle("软件版本更新");
        View v = LayoutInflater.from(owner.context).inflate(R.layout.upgrade_progress, null);
        owner.progressBar = v.findViewById(R.id.progressBar_Upgrade);
        builder.setView(v);
        builder.setNegativeButton("取消", new UpgradeCancelListener(owner));
        // Both fields are assigned before the thread starts, because the handler's progress,
        // completion and failure messages use them.
        owner.progressDialog = builder.create();
        owner.progressDialog.show();
        new Thread(owner.downloadTask).start();
    }
}
