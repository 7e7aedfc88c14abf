/*
 * Bridges Flutter method calls to the interstitial ad SDK and sends SDK events back to Dart. An
 * instance built with an activity and binding listens on the shared channel. It looks up a per-ad
 * instance by "uniqId", creates one through the WindmillAd registry when none exists, and hands it
 * the call. Each per-ad instance gets its own channel and SDK request in setup, which builds a
 * WMInterstitialAd and attaches listeners that post events to that channel. The field adInfo is
 * filled by the listener when playback starts and read back by getAdInfo.
 */
package com.velrilio.windmill_ad_plugin.interstitial;

import android.app.Activity;

import com.velrilio.sdk.WMAdFilter;
import com.velrilio.sdk.WindMillAdRequest;
import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.interstitial.WMInterstitialAdRequest;
import com.velrilio.sdk.models.AdInfo;
import com.velrilio.windmill_ad_plugin.core.IWMAdAutoLoad;
import com.velrilio.windmill_ad_plugin.core.IWMAdSourceStatus;
import com.velrilio.windmill_ad_plugin.core.WindmillAd;
import com.velrilio.windmill_ad_plugin.core.WindmillBaseAd;
import com.velrilio.windmill_ad_plugin.utils.WindmillUtils;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The instance built with an activity and binding serves the shared "com.velrilio/interstitial"
 * channel. Per-ad instances are made through WindmillAd and each gets its own channel in setup.
 */
public class InterstitialAd extends WindmillBaseAd implements MethodChannel.MethodCallHandler {

    private Activity activity;
    private FlutterPlugin.FlutterPluginBinding flutterPluginBinding;
    private MethodChannel channel;
    /**
     * Per-ad channel received in setup; all three SDK listeners report on it, and destroy detaches
     * its handler.
     */
    private MethodChannel adChannel;
    /**
     * Created only by the two-argument constructor; getAdInstance and onMethodCall resolve per-ad
     * instances through it.
     */
    private WindmillAd<WindmillBaseAd> ad;

    /**
     * Protected so IWMInterstitialAdListener in the same package can store the AdInfo from
     * onInterstitialAdPlayStart; load resets it to null.
     */
    protected AdInfo adInfo;
    private WMInterstitialAd interstitialAd;

    public InterstitialAd(){

    }

    @Override
    public WindmillBaseAd getAdInstance(String uniqId) {
        return this.ad.getAdInstance(uniqId);
    }

    public InterstitialAd(Activity activity, FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        this.activity = activity;
        this.flutterPluginBinding = flutterPluginBinding;
        this.ad = new WindmillAd<>();
    }

    /**
     * The null check covers instances made with the no-argument constructor, which have no
     * registry.
     */
    @Override
    public void updateActivity(Activity activity) {
        this.activity = activity;
        if (this.ad != null) {
            this.ad.updateActivity(activity);
        }
    }

    /**
     * Needs the binding from the two-argument constructor, since the channel is built on its
     * binary messenger.
     */
    @Override
    public void onAttachedToEngine() {
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "com.velrilio/interstitial");
        channel.setMethodCallHandler(this);
    }

    public void onDetachedFromEngine(){
        if (channel != null) {
            channel.setMethodCallHandler(null);
        }
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        // The argument may be absent, in which case null is passed to the registry lookup.
        String uniqId = call.argument("uniqId");
        WindmillBaseAd ad = this.getAdInstance(uniqId);
        //加载获取新的广告
        if (ad == null) {
            // Creation may still yield null, which the check below guards against before
            // dispatching.
            ad = this.ad.createAdInstance(InterstitialAd.class, WindmillBaseAd.getArguments(call.arguments), flutterPluginBinding, WindmillAd.AdType.Interstitial, activity);
        }
        //初始化的时候不执行
        if (!call.method.equals("initRequest") && ad != null) {
            ad.excuted(call, result);
        }
    }

    @Override
    public void setup(MethodChannel adChannel, WindMillAdRequest request, Activity activity) {
        super.setup(adChannel, request, activity);
        this.adChannel = adChannel;
        this.activity = activity;
        WMInterstitialAdRequest adRequest = new WMInterstitialAdRequest(request.getPlacementId(), request.getUserId(), request.getOptions());
        interstitialAd = new WMInterstitialAd(this.activity, adRequest);
        this.interstitialAd.setInterstitialAdListener(new IWMInterstitialAdListener(this, adChannel));
        this.interstitialAd.setAdSourceStatusListener(new IWMAdSourceStatus(adChannel));
        this.interstitialAd.setAutoLoadListener(new IWMAdAutoLoad(adChannel));
    }

    @Override
    public Object load(MethodCall call) {
        adInfo = null;
        return null;
    }

    @Override
    public Object isReady(MethodCall call) {
        return false;
    }

    /**
     * Releases the SDK ad and stops this instance's channel from receiving further calls.
     */
    private Object destroy(MethodCall call) {
        if (this.interstitialAd != null) {
            this.interstitialAd.destroy();
        }
        if (this.adChannel != null) {
            this.adChannel.setMethodCallHandler(null);
        }
        return null;
    }

    private Object showAd(MethodCall call) {
        return null;
    }

    public Object addFilter(MethodCall call) {
        ArrayList<HashMap<String, Object>> list = call.argument("modelList");
        // The filter is applied only when the helper returns one.
        WMAdFilter adFilter = WindmillUtils.getCurrentFilter(list);
        if (adFilter != null) {
            this.interstitialAd.setFilter(adFilter);
        }
        return null;
    }

    public Object getAdInfo(MethodCall call) {
        if (this.adInfo != null) {
            return this.adInfo.toString();
        }
        return null;
    }

    public Object getCacheAdInfoList(MethodCall call) {
        // When the SDK returns null, null is passed back. Otherwise each cached AdInfo is sent as
        // its toString text, in list order.
        List<AdInfo> list = this.interstitialAd.checkValidAdCaches();
        if (list != null) {
            ArrayList arrayList = new ArrayList(list.size());
            for(AdInfo adInfo: list) {
                arrayList.add(adInfo.toString());
            }
            return arrayList;
        }
        return null;
    }

    public Object setCustomGroup(MethodCall call) {
        // The map from Dart is passed to the SDK as it arrives.
        HashMap group = call.argument("customGroup");
        this.interstitialAd.setCustomGroup(group);
        return null;
    }
}
