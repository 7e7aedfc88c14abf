// Stand-in for the beizi ad SDK's ScopeArcView (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.beizi.fusion.asnp.adn.ad.ad.nativead.render.view.asnp.prefab;

public class ScopeArcView {
    public static void b(ScopeArcView target) {}
}
