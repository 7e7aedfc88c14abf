// Stand-in for the velrilio ad SDK's auto-load listener (outside code, not rebuilt): only the callbacks this app implements.
package com.velrilio.sdk;

public interface WMAdAutoLoadListener {
    void onAutoLoadSuccess(String placementId);

    void onAutoLoadFailed(WindMillError error, String placementId);
}
