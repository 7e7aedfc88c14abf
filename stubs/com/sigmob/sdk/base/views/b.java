// Stand-in for the sigmob ad SDK's b (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base.views;

public class b {
    public static void c(b target, android.graphics.Bitmap bitmap, String url) {}
}
