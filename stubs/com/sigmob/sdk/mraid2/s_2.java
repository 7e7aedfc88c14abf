// Stand-in for the sigmob ad SDK's s_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.mraid2;

public class s_2 {
    public static void q(com.sigmob.sdk.base.models.BaseAdUnit unit, com.sigmob.sdk.base.models.ClickCommon click, org.json.JSONObject json, Object extra) {}
}
