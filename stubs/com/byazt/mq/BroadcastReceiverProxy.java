// Stand-in for the byazt ad SDK's BroadcastReceiverProxy (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.byazt.mq;

public class BroadcastReceiverProxy extends android.content.BroadcastReceiver {
    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {}
}
