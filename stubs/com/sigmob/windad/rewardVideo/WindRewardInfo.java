// Stand-in for the sigmob ad SDK's WindRewardInfo (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.windad.rewardVideo;

public class WindRewardInfo {
}
