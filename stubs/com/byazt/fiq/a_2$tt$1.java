// Stand-in for the byazt ad SDK's a_2$tt$1 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.byazt.fiq;

public class a_2$tt$1 extends android.net.ConnectivityManager.NetworkCallback {
}
