// Stand-in for the byazt ad SDK's a_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.byazt.ng;

public class a_2 {
    public static void a(uj target) {}
}
