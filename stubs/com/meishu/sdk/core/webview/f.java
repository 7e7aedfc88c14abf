// Stand-in for the meishu ad SDK's f (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.webview;

public class f {
    public static void b(f target, boolean[] state, com.meishu.sdk.core.utils.m0 view, boolean result) {}
}
