// Stand-in for the meishu ad SDK's FeedAdOverlayView (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.view;

public class FeedAdOverlayView {
    public interface OnOverlayClickListener {
        void onOverlayClick(boolean isNotSkip, boolean clickOnly, TouchPoint downPoint, TouchPoint upPoint, int clickArea, String machine);
    }
}
