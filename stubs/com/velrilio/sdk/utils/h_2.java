// Stand-in for the windmill ad SDK's h_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.velrilio.sdk.utils;

public class h_2 {
    public static void b(Object target, String key, com.velrilio.sdk.strategy.a_2 strategy) {}
}
