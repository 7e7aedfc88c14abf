// Stand-in for the meishu ad SDK's m0 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.utils;

public class m0 {
}
