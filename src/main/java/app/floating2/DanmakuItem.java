/*
 * A plain mutable record with public fields and no methods, so whatever draws or pools danmaku
 * reads and writes the fields directly.
 */
package app.floating2;

/**
 * One danmaku on screen, or in the pool for reuse: its text and colour, the text's width, its
 * position (x, baseline y), its lane and its speed in px per second. Fields keep Java defaults
 * (null, 0, 0f) until set.
 */
public final class DanmakuItem {
    public String text;
    public int color;
    public float textWidth;
    public float x;
    public float y;
    public int lane;
    public float speed;
}
