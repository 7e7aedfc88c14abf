// Stand-in for the sigmob ad SDK's c_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.mraid;

public class c_2 {
    public static void a(c_2 target, k_2 view, f error) {}
}
