/*
 * Drives the interstitial ad plugin through the main activity's engine, the way Dart does. An
 * initRequest on the shared channel creates an ad for a uniqId and registers a per-ad channel
 * named shared channel, slash, uniqId. The tests then call ad methods on that per-ad channel and
 * inspect the SDK ad found by its placement id. Events reported by the SDK ad are read back from
 * the executor's sent list, which shows which channel each one went out on, with what method and
 * arguments. destroy must come last, because it removes the per-ad handler.
 */
package com.velrilio.windmill_ad_plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.qingcheng.Answer;
import com.example.qingcheng.MainActivity;
import com.velrilio.sdk.WindMillError;
import com.velrilio.sdk.interstitial.WMInterstitialAd;
import com.velrilio.sdk.models.AdInfo;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** the interstitial plugin as Dart calls it, per-ad instances, and SDK events forwarded to Dart. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialAdTest {
    /**
     * Prefix of every per-ad channel name, and the channel that creates ads.
     */
    private static final String SHARED = "com.velrilio/interstitial";
    private DartExecutor dart;

    @Before
    public void launch() {
        dart = Robolectric.buildActivity(MainActivity.class).setup().get().getFlutterEngine().getDartExecutor();
    }

    /**
     * kv holds alternating key and value items added after uniqId; an odd count would throw, and a
     * non-String key would fail its cast. No check is made that a reply arrived, so create and the
     * shared-channel isReady call can use it freely.
     */
    private Answer call(String channel, String method, String uniqId, Object... kv) {
        Map<String, Object> args = new HashMap<>();
        args.put("uniqId", uniqId);
        for (int i = 0; i < kv.length; i += 2) args.put((String) kv[i], kv[i + 1]);
        Answer answer = new Answer();
        dart.callMethod(channel, method, args, answer);
        return answer;
    }

    private Answer ad(String uniqId, String method, Object... kv) {
        // Per-ad calls go to the shared channel name plus "/" plus uniqId, and must reply.
        Answer answer = call(SHARED + "/" + uniqId, method, uniqId, kv);
        assertTrue(method + " answered", answer.answered);
        return answer;
    }

    /**
     * Checks that the per-ad handler was registered, then finds the SDK ad by its placement. That
     * lookup returns null when no ad was made for the placement, which the reuse check further
     * down relies on.
     */
    private WMInterstitialAd create(String uniqId, String placementId) {
        call(SHARED, "initRequest", uniqId, "placementId", placementId, "userId", "x", "options", new HashMap<>());
        assertNotNull(dart.handlerOf(SHARED + "/" + uniqId));
        return WMInterstitialAd.forPlacement(placementId);
    }

    @Test
    public void perAdInstanceAnswersEachMethodThroughItsChannel() {
        WMInterstitialAd sdk = create("u1", "p1");
        // The userId sent in initRequest ends up in the SDK ad's request.
        assertEquals("x", sdk.getRequest().getUserId());
        // A known uniqId reuses its instance: no second SDK ad is made.
        create("u1", "p1-again");
        assertNull(WMInterstitialAd.forPlacement("p1-again"));

        assertNull(ad("u1", "load").value);
        assertEquals(false, ad("u1", "isReady").value);
        // The shared channel answers isReady for a uniqId too, with the same false as the per-ad
        // channel.
        assertEquals(false, call(SHARED, "isReady", "u1").value);
        assertNull(ad("u1", "showAd").value);
        // There has been no impression yet, so the ad has no info to give.
        assertNull(ad("u1", "getAdInfo").value);
        assertEquals(new ArrayList<>(), ad("u1", "getCacheAdInfoList").value);

        // A list with no usable model gives no filter.
        assertNull(ad("u1", "addFilter", "modelList", new ArrayList<>()).value);
        assertNull(sdk.getFilter());
        // One model map holding channelId 13 and adnId "a1" becomes one filter entry with exactly
        // those two fields.
        List<Object> models = new ArrayList<>(Arrays.asList(new HashMap<>(Map.of("channelId", 13, "adnId", "a1"))));
        assertNull(ad("u1", "addFilter", "modelList", models).value);
        assertEquals(1, sdk.getFilter().getEntries().size());
        assertEquals(13, sdk.getFilter().getEntries().get(0).channelId);
        assertEquals("a1", sdk.getFilter().getEntries().get(0).adnId);
        // When an ad method throws, for example on a modelList that is a String, the reply is an
        // error whose code is the method name.
        assertEquals("ad method throwing answers error", "addFilter", ad("u1", "addFilter", "modelList", "bad").errorCode);

        HashMap<String, String> group = new HashMap<>(Map.of("level", "3"));
        assertNull(ad("u1", "setCustomGroup", "customGroup", group).value);
        assertEquals(group, sdk.getCustomGroup());

        assertTrue(ad("u1", "noSuchMethod").notImplemented);

        // destroy both destroys the SDK ad and removes the per-ad channel handler.
        assertNull(ad("u1", "destroy").value);
        assertTrue(sdk.isDestroyed());
        assertNull(dart.handlerOf(SHARED + "/u1"));
    }

    @Test
    public void sdkEventsReachDartOnTheAdsChannel() {
        WMInterstitialAd sdk = create("u2", "p2");
        // A second ad exists so the test can check that events from the first ad never reach the
        // second ad's channel.
        create("u3", "p3");
        // AdInfo values are sent to Dart as their toString text.
        AdInfo info = new AdInfo("p2", 9, "1.5");
        WindMillError err = new WindMillError(7, "no fill");
        Map<String, Object> fail = Map.of("code", 7, "message", "no fill");
        Map<String, Object> source = Map.of("adInfo", info.toString());
        Map<String, Object> sourceFail = Map.of("adInfo", info.toString(), "code", 7, "message", "no fill");

        sdk.reportAdLoadSuccess();
        sdk.reportAdLoadError(err);
        sdk.reportAdPlayStart(info);
        // After play start, getAdInfo returns the info from that impression, and only for the ad
        // that reported it.
        assertEquals(info.toString(), ad("u2", "getAdInfo").value);
        assertNull("other ad has no impression", ad("u3", "getAdInfo").value);
        sdk.reportAdPlayEnd(info);
        sdk.reportAdClicked(info);
        sdk.reportAdClosed(info);
        sdk.reportAdPlayError(err);
        sdk.reportAdSourceStartLoading(info);
        sdk.reportAdSourceSuccess(info);
        sdk.reportAdSourceFailed(err, info);
        sdk.reportAutoLoadSuccess();
        sdk.reportAutoLoadFailed(err);

        List<List<Object>> got = new ArrayList<>();
        // Only messages on channels starting with the shared prefix are kept; each one must be on
        // u2's channel, and they are collected in the order they were sent.
        for (DartExecutor.Message m : dart.sent) {
            if (m.channel.startsWith(SHARED)) {
                assertEquals(SHARED + "/u2", m.channel);
                got.add(Arrays.asList(m.method, m.arguments));
            }
        }
        // Load and show errors carry the code and message. Ad-source events add the adInfo text,
        // and auto-load events carry the placement id instead of ad info.
        assertEquals(Arrays.asList(
                Arrays.asList("onAdLoaded", null), Arrays.asList("onAdFailedToLoad", fail),
                Arrays.asList("onAdOpened", null), Arrays.asList("onAdVideoPlayFinished", null),
                Arrays.asList("onAdClicked", null), Arrays.asList("onAdClosed", null),
                Arrays.asList("onAdShowError", fail), Arrays.asList("onAdSourceStartLoading", source),
                Arrays.asList("onAdSourceSuccess", source), Arrays.asList("onAdSourceFailed", sourceFail),
                Arrays.asList("onAutoLoadSuccess", Map.of("placementId", "p2")),
                Arrays.asList("onAutoLoadFailed", Map.of("placementId", "p2", "code", 7, "message", "no fill"))), got);

        // A new load drops the last impression.
        ad("u2", "load");
        // getAdInfo is null again after the new load.
        assertNull(ad("u2", "getAdInfo").value);
    }
}
