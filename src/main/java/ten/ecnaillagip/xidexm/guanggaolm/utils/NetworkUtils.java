/*
 * Reports how the device is connected, based on the active network's legacy type. HomeFragmentTest
 * clears the active network to make this return NONE.
 */
package ten.ecnaillagip.xidexm.guanggaolm.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public enum NetworkType { NONE, WIFI, MOBILE, ETHERNET, OTHER }

    //当前联网方式，未联网为NONE
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing connectivity service, no active network, or a network that is not yet
        // connected all count as NONE.
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            case ConnectivityManager.TYPE_ETHERNET:
                return NetworkType.ETHERNET;
            // Types without their own constant, such as Bluetooth, come back as OTHER.
            default:
                return NetworkType.OTHER;
        }
    }
}
