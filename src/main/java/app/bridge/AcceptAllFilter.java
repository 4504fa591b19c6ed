/*
 * Implements the downloader's filter so nothing is rejected: every file, response code and file
 * name passes, and the activity given to the constructor is not kept.
 */
package app.bridge;

import com.example.wlbsdt.MainActivity;

import java.io.File;

import util.FileDownloader;

public class AcceptAllFilter implements FileDownloader.Filter {

    public AcceptAllFilter(MainActivity activity) {
    }

    @Override
    public boolean acceptFile(File file) {
        return true;
    }

    @Override
    public boolean acceptCode(int code) {
        return true;
    }

    @Override
    public boolean acceptName(String filename) {
        return true;
    }
}
