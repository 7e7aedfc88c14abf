// Stand-in for the meishu ad SDK's p0 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.utils;

public class p0 {
    public interface a_2 {
        void a(boolean result);
    }
}
