// Stand-in for the velrilio ad SDK's WMAdFilter (outside code, not rebuilt): only the members this app calls. It keeps
// the (channel id, adn id) pairs it is given.
package com.velrilio.sdk;

import java.util.ArrayList;
import java.util.List;

public class WMAdFilter {
    public static final class Entry {
        public final int channelId;
        public final String adnId;

        Entry(int channelId, String adnId) {
            this.channelId = channelId;
            this.adnId = adnId;
        }
    }

    private final List<Entry> entries = new ArrayList<>();

    public void addFilter(int channelId, String adnId) {
        entries.add(new Entry(channelId, adnId));
    }

    public List<Entry> getEntries() {
        return entries;
    }
}
