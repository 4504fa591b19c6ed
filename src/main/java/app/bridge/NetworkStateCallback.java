/*
 * Listens for a network becoming available and passes the event to the UI thread, by posting a
 * DispatchRunnable built from this callback to the activity.
 */
package app.bridge;

import android.net.ConnectivityManager;
import android.net.Network;

import com.example.wlbsdt.MainActivity;

public class NetworkStateCallback extends ConnectivityManager.NetworkCallback {

    public final MainActivity activity;


    public NetworkStateCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAvailable(Network network) {
        // 切换到UI线程处理
        activity.runOnUiThread(new DispatchRunnable(this));
    }
}
