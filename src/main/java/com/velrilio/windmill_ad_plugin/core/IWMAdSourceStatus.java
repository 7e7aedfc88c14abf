/*
 * Sends per-ad-source loading events to Dart. Each callback invokes a Dart method with the same
 * name on the channel given at construction. All three events start from the map that adInfoMap
 * builds, so Dart can parse them alike. Failures then add the error fields to that same map before
 * sending it.
 */
package com.velrilio.windmill_ad_plugin.core;

import com.velrilio.sdk.WMAdSourceStatusListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards the SDK's per-ad-source status to Flutter on one ad's channel. Each event sends a map
 * with "adInfo" (its string form); a failure adds "code" and "message".
 */
public class IWMAdSourceStatus implements WMAdSourceStatusListener {

    private MethodChannel channel;

    public IWMAdSourceStatus(MethodChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onAdSourceStartLoading(AdInfo adInfo) {
        this.channel.invokeMethod("onAdSourceStartLoading", adInfoMap(adInfo));
    }

    @Override
    public void onAdSourceSuccess(AdInfo adInfo) {
        this.channel.invokeMethod("onAdSourceSuccess", adInfoMap(adInfo));
    }

    @Override
    public void onAdSourceFailed(WindMillError error, AdInfo adInfo) {
        Map<String, Object> eventMap = adInfoMap(adInfo);
        eventMap.put("code", error.getErrorCode());
        eventMap.put("message", error.getMessage());
        this.channel.invokeMethod("onAdSourceFailed", eventMap);
    }

    /**
     * Returns a new mutable map on each call, so onAdSourceFailed can add keys to it. A null
     * AdInfo still sends the "adInfo" key, with a null value, instead of leaving the key out.
     */
    private static Map<String, Object> adInfoMap(AdInfo adInfo) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("adInfo", adInfo != null ? adInfo.toString() : null);
        return eventMap;
    }
}
