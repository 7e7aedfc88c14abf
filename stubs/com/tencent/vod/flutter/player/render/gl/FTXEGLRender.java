// Stand-in for the tencent vod player plugin's FTXEGLRender (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.tencent.vod.flutter.player.render.gl;

public class FTXEGLRender {
    public static void a(FTXEGLRender target) {}
}
