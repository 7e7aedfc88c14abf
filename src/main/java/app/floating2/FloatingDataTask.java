/*
 * Applies data from Flutter to the floating window's danmaku layer: either new option values or a
 * batch of danmaku to show. The task runs on whichever thread executes it. The service's
 * danmakuView is read once at the start, so the whole task goes to that one view even if the field
 * changes during the run.
 */
package app.floating2;

import com.example.qingcheng.FloatingWindowServiceV8;

import java.util.List;
import java.util.Map;

/**
 * The constructor decides kind. (list, service) gives kind 1: a danmaku batch, each item a map with
 * "text" and "color" queued as addDanmaku queues one. (0, service, options) gives kind 0: the
 * danmaku options. Both do nothing while the service has no danmaku view.
 */
public final class FloatingDataTask implements Runnable {
    public final int kind;
    public final FloatingWindowServiceV8 service;
    public final Object data;

    public FloatingDataTask(List items, FloatingWindowServiceV8 service) {
        this.kind = 1;
        this.service = service;
        this.data = items;
    }

    /**
     * Only kind 0 suits this constructor, because run treats every other kind as a list batch and
     * casts data to List.
     */
    public FloatingDataTask(int kind, FloatingWindowServiceV8 service, Map options) {
        this.kind = kind;
        this.service = service;
        this.data = options;
    }

    @Override // java.lang.Runnable
    public final void run() {
        DanmakuView danmakuView = this.service.danmakuView;
        if (danmakuView == null) {
            return;
        }
        switch (this.kind) {
            case 0:
                Map options = (Map) this.data;
                // Only the keys present with a value of the right type change; the rest keep their
                // current value.
                Object speed = options.get("speed");
                // instanceof Number accepts any numeric type the channel delivers, such as
                // Integer, Long or Double. A missing key gives null, which fails the check and
                // leaves the setting unchanged.
                if (speed instanceof Number) {
                    danmakuView.setSpeedScale(((Number) speed).floatValue());
                }
                Object textSize = options.get("textSize");
                if (textSize instanceof Number) {
                    // Text size comes in sp, like the view's default of 14sp.
                    float px = ((Number) textSize).floatValue() * danmakuView.getResources().getDisplayMetrics().scaledDensity;
                    danmakuView.setTextSize(px);
                    danmakuView.getFillPaint().setTextSize(px);
                    danmakuView.getStrokePaint().setTextSize(px);
                }
                Object lanePortion = options.get("lanePortion");
                if (lanePortion instanceof Number) {
                    danmakuView.setLanePortion(((Number) lanePortion).floatValue());
                }
                Object alpha = options.get("alpha");
                if (alpha instanceof Number) {
                    danmakuView.setTextAlpha(((Number) alpha).floatValue());
                }
                Object strokeWidth = options.get("strokeWidth");
                if (strokeWidth instanceof Number) {
                    // As with text size, the value is stored on the view and also set on the
                    // stroke paint, so the two stay in step.
                    danmakuView.setStrokeWidth(((Number) strokeWidth).floatValue());
                    danmakuView.getStrokePaint().setStrokeWidth(((Number) strokeWidth).floatValue());
                }
                Object allowStacking = options.get("allowStacking");
                if (allowStacking instanceof Boolean) {
                    danmakuView.setAllowStacking((Boolean) allowStacking);
                }
                return;
            default:
                for (Object item : (List) this.data) {
                    // Entries that are not maps are skipped, so one malformed entry does not stop
                    // the rest of the batch.
                    if (!(item instanceof Map)) {
                        continue;
                    }
                    Map map = (Map) item;
                    // The same defaults as addDanmaku: no text is dropped, no color is -1 (white).
                    Object text = map.get("text");
                    Object color = map.get("color");
                    String danmakuText = text instanceof String ? (String) text : "";
                    int argb = color instanceof Number ? ((Number) color).intValue() : -1;
                    if (danmakuText.length() > 0) {
                        // run is called directly rather than posted, so the items are handled in
                        // list order on the current thread.
                        new TaskRunnable(this.service, danmakuText, argb, 0).run();
                    }
                }
                return;
        }
    }
}
