// Stand-in for the sigmob ad SDK's WindRewardVideoAd (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.windad.rewardVideo;

public class WindRewardVideoAd {
    public static void j(com.sigmob.sdk.videoAd.l_2 listener, WindRewardInfo info, WindRewardVideoAd ad, String value) {}
    public static void k(com.sigmob.sdk.videoAd.l_2 listener, WindRewardInfo info, WindRewardVideoAd ad, String value) {}
}
