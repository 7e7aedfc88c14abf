// Stand-in for the meishu ad SDK's d (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.meishu_ad.splash;

public class d {
}
