// Stand-in for the sigmob ad SDK's b (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.manager;

public class b {
    public static void c(b target, java.util.List list, com.sigmob.sdk.base.models.BaseAdUnit unit, Object extra) {}
    public static void f(b target, com.sigmob.sdk.base.models.BaseAdUnit unit, Object extra) {}
    public static void d(String key, com.sigmob.sdk.base.models.BaseAdUnit unit, Object extra) {}
}
