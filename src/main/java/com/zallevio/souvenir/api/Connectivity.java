/*
 * Reports whether the device has an active network that is connected or still connecting, and
 * returns false when there is no active network.
 */
package com.zallevio.souvenir.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connectivity {
    public static boolean isOnline(Context context) {
        ConnectivityManager connMan =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connMan.getActiveNetworkInfo();
        return ni != null && ni.isConnectedOrConnecting();
    }
}
