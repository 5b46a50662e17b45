/*
 * Reports whether the device has a connected active network, using a ConnectivityManager fetched
 * once. getInstance keeps the first instance, so the context passed to later calls is ignored.
 */
package mobi.meldalio.quikpic.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public Context mContext;
    public static NetworkUtils sInstance;
    public ConnectivityManager mConnectivityManager;


    public NetworkUtils(Context context) {
        mContext = context;
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static NetworkUtils getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkUtils(context);
        }
        return sInstance;
    }

    public boolean isNetworkConnected() {
        NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline.
        return (networkInfo != null && networkInfo.isConnected());
    }
}
