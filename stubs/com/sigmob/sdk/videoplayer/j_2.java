// Stand-in for the sigmob ad SDK's j_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.videoplayer;

public class j_2 {
    public static void l(j_2 target, float value) {}
}
