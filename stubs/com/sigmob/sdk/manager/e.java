// Stand-in for the sigmob ad SDK's e (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.manager;

public class e {
    public static void b(String key, com.sigmob.sdk.base.models.BaseAdUnit unit, String value, Object extra) {}
}
