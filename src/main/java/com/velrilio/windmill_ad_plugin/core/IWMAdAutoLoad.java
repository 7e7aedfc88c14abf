/*
 * Turns the ad SDK's auto-load callbacks into Dart method calls on the channel given at
 * construction, using the callback's own name as the Dart method name. Each callback builds a
 * fresh map, so no state is kept between events. Dart can therefore tell which placement finished
 * from the "placementId" key.
 */
package com.velrilio.windmill_ad_plugin.core;

import com.velrilio.sdk.WMAdAutoLoadListener;
import com.velrilio.sdk.WindMillError;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards the SDK's auto-load results to Flutter on one ad's channel. Each event sends a map
 * with "placementId"; a failure adds "code" and "message".
 */
public class IWMAdAutoLoad implements WMAdAutoLoadListener {

    private MethodChannel channel;

    public IWMAdAutoLoad(MethodChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onAutoLoadSuccess(String placementId) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("placementId", placementId);
        this.channel.invokeMethod("onAutoLoadSuccess", eventMap);
    }

    @Override
    public void onAutoLoadFailed(WindMillError error, String placementId) {
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("placementId", placementId);
        eventMap.put("code", error.getErrorCode());
        eventMap.put("message", error.getMessage());
        // The code and message are copied out of the SDK error, so Dart gets plain values rather
        // than the error object.
        this.channel.invokeMethod("onAutoLoadFailed", eventMap);
    }
}
