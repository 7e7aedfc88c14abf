// Stand-in for the velrilio ad SDK's WMInterstitialAd (outside code, not rebuilt): only the members this app calls. It
// serves no ad (no cached ads) and keeps the listeners, filter and custom group it is given; only a run's own call to a
// report* method makes it report an event to the kept listener. forPlacement finds the last ad made for a placement.
package com.velrilio.sdk.interstitial;

import android.app.Activity;

import com.velrilio.sdk.WMAdAutoLoadListener;
import com.velrilio.sdk.WMAdFilter;
import com.velrilio.sdk.WMAdSourceStatusListener;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.models.AdInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each constructor call adds the ad to one static list shared by all instances under that list's
 * lock, and the list is never emptied, so forPlacement scans it newest first and can return an ad
 * that was destroyed. The setters only store what they are given, and each report* method calls
 * its kept listener with the request's placement id where the callback takes one, so the matching
 * listener must be set before the call.
 */
public class WMInterstitialAd {
    private static final List<WMInterstitialAd> created = new ArrayList<>();

    private final Activity activity;
    private final WMInterstitialAdRequest request;
    private WMInterstitialAdListener interstitialAdListener;
    private WMAdSourceStatusListener adSourceStatusListener;
    private WMAdAutoLoadListener autoLoadListener;
    private WMAdFilter filter;
    private Map<String, String> customGroup;
    private boolean destroyed;

    public WMInterstitialAd(Activity activity, WMInterstitialAdRequest request) {
        this.activity = activity;
        this.request = request;
        synchronized (created) {
            created.add(this);
        }
    }

    /** The last ad made for placementId, or null. */
    public static WMInterstitialAd forPlacement(String placementId) {
        synchronized (created) {
            for (int i = created.size() - 1; i >= 0; i--) {
                WMInterstitialAd ad = created.get(i);
                String id = ad.request.getPlacementId();
                if (id == null ? placementId == null : id.equals(placementId)) {
                    return ad;
                }
            }
        }
        return null;
    }

    public void setInterstitialAdListener(WMInterstitialAdListener listener) {
        this.interstitialAdListener = listener;
    }

    public void setAdSourceStatusListener(WMAdSourceStatusListener listener) {
        this.adSourceStatusListener = listener;
    }

    public void setAutoLoadListener(WMAdAutoLoadListener listener) {
        this.autoLoadListener = listener;
    }

    public void setFilter(WMAdFilter filter) {
        this.filter = filter;
    }

    public void setCustomGroup(Map<String, String> customGroup) {
        this.customGroup = customGroup;
    }

    /** No ad is cached by this stand-in. */
    public List<AdInfo> checkValidAdCaches() {
        // Always an empty new list here, whereas the SDK returns the ads it holds ready to show.
        return new ArrayList<>();
    }

    public void destroy() {
        // Only sets the flag that isDestroyed returns; the ad stays in the shared list and keeps
        // its listeners.
        destroyed = true;
    }

    public WMInterstitialAdRequest getRequest() {
        return request;
    }

    public WMAdFilter getFilter() {
        return filter;
    }

    public Map<String, String> getCustomGroup() {
        return customGroup;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void reportAdLoadSuccess() {
        interstitialAdListener.onInterstitialAdLoadSuccess(request.getPlacementId());
    }

    public void reportAdLoadError(WindMillError error) {
        interstitialAdListener.onInterstitialAdLoadError(error, request.getPlacementId());
    }

    public void reportAdPlayStart(AdInfo adInfo) {
        interstitialAdListener.onInterstitialAdPlayStart(adInfo);
    }

    public void reportAdPlayEnd(AdInfo adInfo) {
        interstitialAdListener.onInterstitialAdPlayEnd(adInfo);
    }

    public void reportAdPlayError(WindMillError error) {
        interstitialAdListener.onInterstitialAdPlayError(error, request.getPlacementId());
    }

    public void reportAdClicked(AdInfo adInfo) {
        interstitialAdListener.onInterstitialAdClicked(adInfo);
    }

    public void reportAdClosed(AdInfo adInfo) {
        interstitialAdListener.onInterstitialAdClosed(adInfo);
    }

    public void reportAdSourceStartLoading(AdInfo adInfo) {
        adSourceStatusListener.onAdSourceStartLoading(adInfo);
    }

    public void reportAdSourceSuccess(AdInfo adInfo) {
        adSourceStatusListener.onAdSourceSuccess(adInfo);
    }

    public void reportAdSourceFailed(WindMillError error, AdInfo adInfo) {
        adSourceStatusListener.onAdSourceFailed(error, adInfo);
    }

    public void reportAutoLoadSuccess() {
        autoLoadListener.onAutoLoadSuccess(request.getPlacementId());
    }

    public void reportAutoLoadFailed(WindMillError error) {
        autoLoadListener.onAutoLoadFailed(error, request.getPlacementId());
    }
}
