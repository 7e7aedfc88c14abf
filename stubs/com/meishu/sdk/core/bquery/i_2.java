// Stand-in for the meishu ad SDK's i_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.bquery;

public class i_2 {
}
