// Stand-in for the sigmob ad SDK's o_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base;

public class o_2 {
    public static void e(o_2 target) {}
}
