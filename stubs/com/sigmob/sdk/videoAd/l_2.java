// Stand-in for the sigmob ad SDK's l_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.videoAd;

public interface l_2 {
    void onVideoAdRewarded(com.sigmob.windad.rewardVideo.WindRewardInfo info, String value);
}
