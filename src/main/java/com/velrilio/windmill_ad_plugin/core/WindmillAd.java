/*
 * Registry of one ad type's instances, held in a plain HashMap that all three methods share.
 * createAdInstance builds an ad by reflection, gives it a channel and a request, and stores it.
 * getAdInstance then finds it by uniqId. updateActivity pushes a new Activity to every stored ad.
 */
package com.velrilio.windmill_ad_plugin.core;

import android.app.Activity;

import com.velrilio.sdk.WindMillAdRequest;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the per-ad instances of one ad type by their "uniqId". A new instance gets its own
 * channel, "<type channel>/<uniqId>", and a request made from the call's arguments
 * ("placementId", "userId", "options").
 */
public class WindmillAd<T extends WindmillBaseAd> {

    /**
     * Each ad type names its base channel, and per-ad channels append "/" and the uniqId. For
     * example, uniqId "a1" gives "com.velrilio/interstitial/a1".
     */
    public enum AdType {
        Interstitial("com.velrilio/interstitial");

        private final String channelName;

        AdType(String channelName) {
            this.channelName = channelName;
        }

        public String getChannelName() {
            return channelName;
        }
    }

    private final Map<String, T> adInstances = new HashMap<>();

    public T getAdInstance(String uniqId) {
        return adInstances.get(uniqId);
    }

    public void updateActivity(Activity activity) {
        for (T ad : adInstances.values()) {
            ad.updateActivity(activity);
        }
    }

    @SuppressWarnings("unchecked")
    public T createAdInstance(Class<? extends T> adClass, Map<String, Object> arguments,
                              FlutterPlugin.FlutterPluginBinding binding, AdType adType, Activity activity) {
        if (arguments == null) {
            return null;
        }
        // A missing uniqId gives null, so the channel ends in "/null" and the ad is stored under
        // the null key. A repeated uniqId replaces the earlier ad in the map.
        String uniqId = (String) arguments.get("uniqId");
        T ad;
        try {
            // Any reflective failure, such as an inaccessible or absent no-argument constructor,
            // returns null before any channel is made.
            ad = adClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
        MethodChannel adChannel = new MethodChannel(binding.getBinaryMessenger(), adType.getChannelName() + "/" + uniqId);
        WindMillAdRequest request = new WindMillAdRequest((String) arguments.get("placementId"),
                (String) arguments.get("userId"), (Map<String, Object>) arguments.get("options"));
        // setup runs before the ad is stored, so its call handler is already in place by the time
        // getAdInstance can return it.
        ad.setup(adChannel, request, activity);
        adInstances.put(uniqId, ad);
        return ad;
    }
}
