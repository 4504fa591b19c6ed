/*
 * Downloads a URL into the app's external Download folder on a background thread while a progress
 * dialog is shown. download captures the current cookie and user agent, then hands fetch to a
 * single-thread executor, so downloads run one after another in call order. fetch streams the body
 * and posts percentages to the main-thread handler. It asks the Filter three times: about the
 * status code, the chosen file name and the finished file. finish then runs on the main thread,
 * dismisses the dialog and toasts either the saved path or a failure message.
 */
package util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.bridge.DispatchRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//下载文件到应用的 Download 目录
public class FileDownloader {

    /**
     * A false from any check ends the download with no file kept. acceptFile runs after the whole
     * body is written, so it sees the complete file.
     */
    public interface Filter {
        boolean acceptCode(int code);

        boolean acceptName(String filename);

        boolean acceptFile(File file);
    }

    public interface Listener {
        void onProgress(int percent);
    }

    public Activity activity;
    public Filter filter;
    public Listener listener;
    public String cookie;
    public String userAgent;
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public Handler handler = new Handler(Looper.getMainLooper());
    public ProgressDialog progressDialog;

    public FileDownloader(Activity activity) {
        this.activity = activity;
    }

    public void download(final String url) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("正在下载...");
        progressDialog.setMax(100);
        progressDialog.show();
        // These are copied before the task is queued, so later changes, including release setting
        // them to null, don't affect a download that is already waiting or running.
        final String sentCookie = cookie;
        final String sentUserAgent = userAgent;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                File saved = fetch(url, sentCookie, sentUserAgent);
                // Both runnables go to the same main-looper handler in this order, so the
                // DispatchRunnable always runs before finish.
                handler.post(new DispatchRunnable(FileDownloader.this));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish(saved);
                    }
                });
            }
        });
    }

    private File fetch(String url, String sentCookie, String sentUserAgent) {
        HttpURLConnection conn = null;
        File file = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (sentCookie != null) {
                conn.setRequestProperty("Cookie", sentCookie);
            }
            if (sentUserAgent != null) {
                conn.setRequestProperty("User-Agent", sentUserAgent);
            }
            // filter is called without a null check, so it must be set before download is called.
            if (!filter.acceptCode(conn.getResponseCode())) {
                return null;
            }
            String name = fileName(url, conn.getHeaderField("Content-Disposition"));
            if (!filter.acceptName(name)) {
                return null;
            }
            file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
            long length = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                long count = 0;
                int read;
                while ((read = in.read(buf)) > 0) {
                    out.write(buf, 0, read);
                    count += read;
                    // Progress is only posted when the length is known. For a 50000-byte body, the
                    // first 8192-byte chunk posts 8192*100/50000 = 16, and the last chunk posts
                    // 100.
                    if (length > 0) {
                        postProgress((int) (count * 100 / length));
                    }
                }
            }
            if (!filter.acceptFile(file)) {
                file.delete();
                return null;
            }
            return file;
        } catch (IOException e) {
            e.printStackTrace();
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.setProgress(percent);
                }
                if (listener != null) {
                    listener.onProgress(percent);
                }
            }
        });
    }

    private void finish(File saved) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (saved != null) {
            Toast.makeText(activity, "文件已保存到：" + saved.getPath(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
        }
    }

    //文件名取自 Content-Disposition，否则取网址的路径
    private static String fileName(String url, String contentDisposition) {
        if (contentDisposition != null) {
            // Matches filename= or filename*=, with an optional UTF-8'' prefix and optional
            // quotes. For example, attachment; filename="a%20b.pdf" captures a%20b.pdf, which
            // Uri.decode turns into "a b.pdf". getName drops any directory part, so ../x.pdf
            // becomes x.pdf.
            Matcher m = Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE)
                    .matcher(contentDisposition);
            if (m.find()) {
                return new File(Uri.decode(m.group(1).trim())).getName();
            }
        }
        String segment = Uri.parse(url).getLastPathSegment();
        // With no header match, a URL path ending in /f.bin gives f.bin, and a URL with no path
        // segment gives "download".
        return segment == null || segment.isEmpty() ? "download" : new File(segment).getName();
    }

    /**
     * Clears only this object's references. A download already queued still runs, and its progress
     * and finish steps skip the dialog through their null checks.
     */
    public void release() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        listener = null;
        cookie = null;
        userAgent = null;
    }
}
