// Stand-in for the meishu ad SDK's m_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.webview;

public class m_2 {
}
