package app.floating2;

/**
 * A plain mutable holder. Fields keep Java defaults (null, 0, 0f) until set.
 */
public final class FloatingConfig {
    public String label;
    public int mode;
    public float scale;
    public float scaleX;
    public float scaleY;
    public int gravity;
    public float alpha;
}
