// Stand-in for the meishu ad SDK's TouchPoint (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.view;

public class TouchPoint {
}
