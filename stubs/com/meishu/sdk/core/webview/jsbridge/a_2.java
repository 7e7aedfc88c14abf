// Stand-in for the meishu ad SDK's a_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.webview.jsbridge;

public class a_2 {
    public interface a_3 {
        void a(boolean flag, int state);
    }
    public static void a(a_2 target, a_3 callback, boolean ready) {}
}
