// Stand-in for the beizi ad SDK's g (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.beizi.fusion;

public class g {
    public static void a(g target, boolean flag) {}
}
