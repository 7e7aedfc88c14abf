// Stand-in for the windmill ad SDK's a_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.velrilio.sdk.strategy;

public class a_2 {
}
