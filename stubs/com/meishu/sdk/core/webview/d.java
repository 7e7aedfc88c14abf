// Stand-in for the meishu ad SDK's d (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.webview;

public class d {
    public interface a_2 {
        void a(int code, String message);
    }
}
