// Stand-in for the velrilio ad SDK's ad-source status listener (outside code, not rebuilt): only the callbacks this app implements.
package com.velrilio.sdk;

import com.velrilio.sdk.models.AdInfo;

public interface WMAdSourceStatusListener {
    void onAdSourceStartLoading(AdInfo adInfo);

    void onAdSourceSuccess(AdInfo adInfo);

    void onAdSourceFailed(WindMillError error, AdInfo adInfo);
}
