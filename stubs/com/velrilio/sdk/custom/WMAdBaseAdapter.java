// Stand-in for the windmill ad SDK's WMAdBaseAdapter (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.velrilio.sdk.custom;

public class WMAdBaseAdapter {
    public static void a(WMAdBaseAdapter target, String key, java.util.Map options, Object extra) {}
}
