// Stand-in for the meishu ad SDK's a_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.webview;

public class a_2 {
    public static void a(a_2 target, com.meishu.sdk.core.webview.jsbridge.bean.InvokeDeepLinkParam param, int code, String message) {}
}
