// Stand-in for the meishu ad SDK's FeedAdOverlayManager (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.view;

public class FeedAdOverlayManager {
    public static void a(FeedAdOverlayManager target, android.view.View view, boolean isNotSkip, boolean clickOnly, TouchPoint downPoint, TouchPoint upPoint, int clickArea, String machine) {}
}
