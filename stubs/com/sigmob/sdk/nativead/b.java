// Stand-in for the sigmob ad SDK's b (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.nativead;

public class b {
    public static void a(b target, String key, String value, Object extra) {}
    public static void b(b target, com.sigmob.sdk.base.models.rtb.BidResponse response, android.content.Context context) {}
}
