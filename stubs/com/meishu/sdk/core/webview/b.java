// Stand-in for the meishu ad SDK's b (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.webview;

public class b {
    public interface b_2 {
        void onDownloadStart();
    }
}
