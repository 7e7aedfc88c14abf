// Stand-in for the sigmob ad SDK's l_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.mraid2;

public class l_2 {
    public static void a(l_2 target, int first, int second) {}
}
