/*
 * Helpers that turn values arriving from Dart into ad SDK types.
 */
package com.velrilio.windmill_ad_plugin.utils;

import com.velrilio.sdk.WMAdFilter;

import java.util.HashMap;
import java.util.List;

public class WindmillUtils {

    /**
     * Turns the Dart model list (maps with "channelId" and an optional "adnId") into the SDK's
     * filter; null when the list gives no model.
     */
    public static WMAdFilter getCurrentFilter(List<HashMap<String, Object>> modelList) {
        if (modelList == null || modelList.isEmpty()) {
            return null;
        }
        WMAdFilter filter = null;
        for (HashMap<String, Object> model : modelList) {
            Object channelId = model != null ? model.get("channelId") : null;
            // Null entries and entries without a numeric channelId are skipped, so a list made
            // only of them returns null. For example, [{channelId: 3}, {adnId: "x"}] gives a
            // filter with only channel 3 and a null adnId.
            if (!(channelId instanceof Number)) {
                continue;
            }
            if (filter == null) {
                filter = new WMAdFilter();
            }
            Object adnId = model.get("adnId");
            filter.addFilter(((Number) channelId).intValue(), adnId != null ? adnId.toString() : null);
        }
        return filter;
    }
}
