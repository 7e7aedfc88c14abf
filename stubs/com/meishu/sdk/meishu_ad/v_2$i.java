// Stand-in for the meishu ad SDK's v_2$i (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.meishu_ad;

public class v_2$i {
    public static void a(v_2$i target, com.meishu.sdk.meishu_ad.splash.d ad, com.meishu.sdk.core.bquery.i_2 query, boolean result) {}
}
