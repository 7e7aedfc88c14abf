// Stand-in for the sigmob ad SDK's Sigmob (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk;

public class Sigmob {
    public static void updateLocationMonitor() {}
}
