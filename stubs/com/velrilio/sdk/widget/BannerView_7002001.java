// Stand-in for the windmill ad SDK's BannerView_7002001 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.velrilio.sdk.widget;

public class BannerView_7002001 {
    public static void b(BannerView_7002001 target) {}
    public static void a(BannerView_7002001 target, float value) {}
}
