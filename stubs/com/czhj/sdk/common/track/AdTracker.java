// Stand-in for the czhj ad SDK (sigmob common)'s AdTracker (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.czhj.sdk.common.track;

public class AdTracker {
    public void deleteDB() {}
}
