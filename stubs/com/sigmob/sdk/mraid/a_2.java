// Stand-in for the sigmob ad SDK's a_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.mraid;

public class a_2 {
    public static void c(a_2 target, String url, c_2 controller) {}
    public static void b(org.json.JSONObject json, com.sigmob.sdk.base.models.BaseAdUnit unit, Object extra) {}
}
