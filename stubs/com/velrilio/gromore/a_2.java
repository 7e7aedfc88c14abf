// Stand-in for the gromore ad adapter's a_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.velrilio.gromore;

public class a_2 {
    public static void b(a_2 target) {}
}
