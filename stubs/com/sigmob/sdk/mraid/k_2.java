// Stand-in for the sigmob ad SDK's k_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.mraid;

public class k_2 {
}
