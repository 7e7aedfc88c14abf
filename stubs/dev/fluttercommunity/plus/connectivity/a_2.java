// Stand-in for the connectivity_plus plugin's connectivity holder a_2 (outside code, not rebuilt): only the members this app calls.
package dev.fluttercommunity.plus.connectivity;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import java.util.List;

public class a_2 {
    public ConnectivityManager a;

    public static List<String> a(NetworkCapabilities capabilities) {
        return null;
    }
}
