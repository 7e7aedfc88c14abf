// Stand-in for the meishu ad SDK's j_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.meishu_ad.splash;

public class j_2 {
    public static void a(j_2 target) {}
}
