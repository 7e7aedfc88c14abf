// Stand-in for the beizi ad SDK's ScopeTextView (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.beizi.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.render;

public class ScopeTextView {
    public static void a(ScopeTextView target, String first, String second) {}
}
