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
        UpgradeActivity o = owner;
        AlertDialog.Builder builder = new AlertDialog.Builder(o.context);
        builder.setTitle("软件版本更新");
        View v = LayoutInflater.from(o.context).inflate(R.layout.upgrade_progress, null);
        o.progressBar = v.findViewById(R.id.progressBar_Upgrade);
        builder.setView(v);
        builder.setNegativeButton("取消", new UpgradeCancelListener(o));
        o.progressDialog = builder.create();
        o.progressDialog.show();
        String packageName = o.context.getPackageName();
        new Thread(o.downloadTask).start();
    }
}
