// Stand-in for the meishu ad SDK's l_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.meishu_ad.splash;

public class l_2 {
    public interface a_2 {
        void a(boolean result);
    }
    public static void a(l_2 target, a_2 callback, boolean flag, int state) {}
}
