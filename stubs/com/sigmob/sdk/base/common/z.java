// Stand-in for the sigmob ad SDK's z (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base.common;

public class z {
}
