package com.velrilio.windmill_ad_plugin.interstitial;

import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.interstitial.WMInterstitialAdListener;
import com.velrilio.sdk.models.AdInfo;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards interstitial SDK callbacks to Flutter as method calls on one ad's channel. The Dart
 * side listens for these method names.
 */
class IWMInterstitialAdListener implements WMInterstitialAdListener {

    private MethodChannel channel;
    private InterstitialAd interstitialAd;

    // 构造函数
    public IWMInterstitialAdListener(InterstitialAd interstitialAd, MethodChannel channel) {
        this.channel = channel;
        this.interstitialAd = interstitialAd;
    }

    // Provide Interstitial Click Events
    @Override
    public void onInterstitialAdClicked(AdInfo adInfo) {
        // 插屏广告触发了点击事件。
        this.channel.invokeMethod("onAdClicked", null);
    }
    //Provide Interstitial Close Lifecycle Events
    @Override
    public void onInterstitialAdClosed(AdInfo adInfo) {
        // 插屏广告被关闭。
        this.channel.invokeMethod("onAdClosed", null);
    }
    //When Interstitial Ad Loading Fails, report the error
    @Override
    public void onInterstitialAdLoadError(WindMillError error, String placementId) {
        // 插屏广告加载失败。
        Map<String, Object> eventMap = new HashMap<>();
        // Failures send a map with "code" and "message"; all other events send no arguments.
        eventMap.put("code", error.getErrorCode());
        eventMap.put("message", error.getMessage());
        this.channel.invokeMethod("onAdFailedToLoad", eventMap);
    }
    //When the Interstitial Ad is ready, do the following
    @Override
    public void onInterstitialAdLoadSuccess(String placementId) {
        // 插屏广告加载成功。
        this.channel.invokeMethod("onAdLoaded", null);
    }
    //Providing Interstitial Video Playback Completion Events
    @Override
    public void onInterstitialAdPlayEnd(AdInfo adInfo) {
        // 插屏广告视频播放结束。
        this.channel.invokeMethod("onAdVideoPlayFinished", null);
    }
    //When the Interstitial Ad Fails to Play
    @Override
    public void onInterstitialAdPlayError(WindMillError error, String placementId) {
        // 插屏广告播放错误回调。
        Map<String, Object> eventMap = new HashMap<>();
        eventMap.put("code", error.getErrorCode());
        eventMap.put("message", error.getMessage());
        // A playback failure is reported as "onAdShowError", separate from "onAdFailedToLoad".
        this.channel.invokeMethod("onAdShowError", eventMap);
    }
    //When the Interstitial Ad begins to play
    @Override
    public void onInterstitialAdPlayStart(AdInfo adInfo) {
        // 插屏广告播放开始。
        this.interstitialAd.adInfo = adInfo;
        // adInfo is stored on the owning ad before "onAdOpened" is sent, so a getAdInfo call made
        // from the Dart handler already sees this impression.
        this.channel.invokeMethod("onAdOpened", null);
    }
}
