// Stand-in for the sigmob ad SDK's e (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base.network;

public class e {
    public interface a_2 {
    }
    public interface b {
    }
    public static void h(e target, String url, String path, a_2 callback) {}
    public static void e(e target, String url, String path, b callback) {}
    public static void i(a_2 callback, Exception error, java.io.File file) {}
    public static void f(e target, String url, b callback) {}
}
