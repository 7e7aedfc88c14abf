// Stand-in for the czhj ad SDK (sigmob common)'s RomUtils (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.czhj.sdk.common.utils;

public class RomUtils {
    public static void getRomInfo() {}
}
