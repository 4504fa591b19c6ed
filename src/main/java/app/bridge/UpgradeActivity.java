/*
 * Checks a server for a newer app version, offers it in a dialog, downloads the package with a
 * progress bar and opens the system installer after a signature check. checkVersionTask runs off
 * the main thread, fills downloadUrl and updateNotes, and posts message 3; the handler then shows
 * the offer dialog, whose confirm button starts downloadTask. downloadTask posts 1 for progress, 2
 * on completion (dismiss and install) and 4 on failure. All fields are shared between those
 * background threads and the handler, and the object is built around a supplied Context.
 */
package app.bridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.example.wlbsdt.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;

public class UpgradeActivity extends Activity {

    /**
     * progressBar and progressDialog are assigned by UpgradeConfirmListener before downloadTask
     * starts; messages 1, 2 and 4 use them.
     */
    public ProgressBar progressBar;
    public Dialog progressDialog;
    /**
     * Download percentage, written by downloadTask and read by the handler on message 1.
     */
    public int progress;
    public Context context;

    /**
     * 下载新版本程序
     */
    public String downloadUrl;
    /**
     * Split on '#' into lines numbered from 1 under the header message; checkVersionTask sets it
     * to empty whenever it sets downloadUrl, so only the header shows.
     */
    public String updateNotes;
    /**
     * Set by UpgradeCancelListener; downloadTask checks it after each written chunk, leaving a
     * partial file and sending no install message.
     */
    public boolean cancelled = false;
    /**
     * When true, the loading dialog is dismissed after the check, and a toast reports failure or
     * no new version when nothing is offered; when false, those outcomes are silent.
     */
    public boolean manualCheck = false;
    public boolean checkFailed = false;

    /**
     * The no-argument Handler binds to the looper of the constructing thread, so the object must
     * be created on a looper thread, normally the main one, for the dialogs and toasts here.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 更新进度条
                case 1:
                    progressBar.setProgress(progress);
                    break;
                case 2:
                    progressDialog.dismiss();
                    installPackage();
                    break;
                case 3:
                    // An update counts as available only when the URL is non-null, non-empty and
                    // not the literal text "null".
                    if (downloadUrl != null && !downloadUrl.equals("") && !downloadUrl.equals("null")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setIcon(R.mipmap.alert_dialog_icon);
                        builder.setTitle(context.getString(R.string.commonlibs_upgrade_title));
                        String updateMessage = "";
                        try {
                            updateMessage = context.getString(R.string.commonlibs_upgrade_message) + "\n";
                            if (!updateNotes.equals("")) {
                                String[] notes = updateNotes.split("#");
                                for (int i = 0; i < notes.length; i++) {
                                    String note = notes[i];
                                    updateMessage += (i + 1) + "\u9286\ufffd" + note + "\n";
                                }
                            }
                        } catch (Exception ex) {
                        }
                        builder.setMessage(updateMessage);
                        builder.setPositiveButton(context.getString(R.string.commonlibs_confirm_ok),
                                new UpgradeConfirmListener(UpgradeActivity.this));
                        builder.setNegativeButton(context.getString(R.string.commonlibs_upgrade_nexttime), null);
                        // The user must press a button; the negative button has no listener and
                        // simply closes the dialog.
                        builder.setCancelable(false);
                        builder.create();
                        builder.show();
                    } else if (manualCheck) {
                        // checkFailed selects the failure text when the server gave no version,
                        // and the no-new-version text otherwise.
                        Toast.makeText(context, checkFailed ? R.string.commonlibs_upgrade_failed
                                : R.string.commonlibs_upgrade_nonewver, Toast.LENGTH_SHORT).show();
                    }
                    break;
                // 下载失败
                case 4:
                    progressDialog.dismiss();
                    Toast.makeText(context, R.string.commonlibs_upgrade_failed, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    public Runnable checkVersionTask = new Runnable() {
        @Override
        public void run() {
            try {
                String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                String lastVersion = fetchLatestVersion();
                checkFailed = lastVersion == null;
                // An update is set up only when AppConfig.compareVersions returns 1 for (latest,
                // installed); if no update is set up, downloadUrl keeps any earlier value.
                if (!checkFailed && AppConfig.compareVersions(lastVersion, version) == 1) {
                    downloadUrl = AppConfig.instance.getServerUrl() + "//"
                            + AppConfig.instance.getContext().getResources().getString(R.string.commonlibs_upgrade_url);
                    updateNotes = "";
                }
            } catch (Exception ex) {
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (manualCheck) {
                // The shared static dialog is nulled after dismissal so a later check does not
                // dismiss it again.
                if (LoadingDialogHolder.dialog != null) {
                    LoadingDialogHolder.dialog.dismiss();
                    LoadingDialogHolder.dialog = null;
                }
            }
            // Always posted, whether or not an update was found; the handler decides what to show.
            handler.sendEmptyMessage(3);
        }
    };

    public Runnable downloadTask = new Runnable() {

        @Override
        public void run() {
            HttpURLConnection conn = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                if (!downloadUrl.startsWith("http")) {
                    downloadUrl = "http://" + downloadUrl;
                }
                URL url = new URL(downloadUrl);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                int length = conn.getContentLength();
                is = conn.getInputStream();
                String packageName = context.getPackageName();
                // The file is named after the package, with no extension, in the app's external
                // Downloads files directory; installPackage looks up the same path.
                File file = new File(
                        new ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                        packageName);
                fos = new FileOutputStream(file);
                int count = 0;
                byte buf[] = new byte[1024];
                do {
                    int numread = is.read(buf);
                    count += numread;
                    // For example, 512000 bytes read of a 1024000-byte body gives (int)(0.5*100) =
                    // 50.
                    progress = (int) (((float) count / length) * 100);
                    // 更新进度
                    handler.sendEmptyMessage(1);
                    // read returns -1 at end of stream; message 2 then dismisses the dialog and
                    // installs.
                    if (numread <= 0) {
                        // 下载完成通知安装
                        handler.sendEmptyMessage(2);
                        break;
                    }
                    fos.write(buf, 0, numread);
                } while (!cancelled);// 点击取消就停止下载.

            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(4);
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(4);
            } finally {
                // The streams and the connection are closed on every path, including cancellation
                // and errors.
                try {
                    if (fos != null) fos.close();
                    if (is != null) is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (conn != null) conn.disconnect();
            }

        }
    };

    /**
     * Runs on the handler after message 2. A downloaded file whose signatures differ from the
     * installed app's is deleted and not installed; otherwise an ACTION_VIEW intent with a content
     * URI opens the system installer.
     */
    private void installPackage() {
        try {
            // 获取当前context的包名
            String packageName = context.getPackageName();
            File destDir = new ContextWrapper(context).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            File destfile = new File(destDir, packageName);

            if (destfile.exists()) {
                if (!hasMatchingSignature(destfile)) {
                    destfile.delete();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // getUriForFile throws if no FileProvider with this authority covers the path; the
                // catch below then only logs it.
                Uri data = FileProvider.getUriForFile(context,
                        "com.example.wlbsdt.fileprovider",
                        destfile);
                // NEW_TASK lets a plain Context start the activity; the read grant lets the
                // installer open the content URI.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(data, "application/vnd.android.package-archive");
                context.startActivity(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when the archive parses, declares this app's package name and carries
     * exactly the same signatures as the installed app; any missing data or any exception gives
     * false.
     */
    private boolean hasMatchingSignature(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            // Comparing sets ignores the order of signatures and any duplicates.
            return new HashSet<>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 获取最新版本号 Latest Version，请求失败时为null
    public String fetchLatestVersion() {
        // Starts as null, so every failure, a non-200 status or a nonzero RetCode all return null.
        String version = null;
        HttpURLConnection conn = null;
        try {
            String path = AppConfig.instance.getServerUrl() + "/_layouts/15/ZWUWSBS/Api/PublicApi.aspx";
            URL url = new URL(path);
            conn = (HttpURLConnection) url.openConnection();
            // Only a read timeout of 3 seconds is set.
            conn.setReadTimeout(3000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // The form body carries a single WebRequest field whose JSON selects the version
            // query.
            String postData = "WebRequest={\"Type\":\"AndroidVersion\"}";
            OutputStream outputStream = conn.getOutputStream();
            outputStream.write(postData.getBytes());
            outputStream.flush();
            if (200 == conn.getResponseCode()) {
                InputStream inputStream = conn.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String response;
                StringBuilder buffer = new StringBuilder();
                // Lines are joined without separators before the JSON is parsed.
                while ((response = reader.readLine()) != null) {
                    buffer.append(response);
                }
                JSONObject jsonObject = new JSONObject(buffer.toString());
                // The Data string is returned only when RetCode is 0; a missing key throws and
                // leaves null.
                if (jsonObject.getInt("RetCode") == 0)
                    version = jsonObject.getString("Data");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (conn != null) {
                    conn.disconnect();
                }
            } catch (Exception e) {
                System.out.println(e.getMessage());
            }
        }
        return version;
    }

    /**
     * Only stores the context used for resources, dialogs, package queries and file paths; nothing
     * runs until a caller runs checkVersionTask.
     */
    public UpgradeActivity(Context context) {
        this.context = context;
    }
}
