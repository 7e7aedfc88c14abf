// Stand-in for the meishu ad SDK's InvokeDeepLinkParam (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.core.webview.jsbridge.bean;

public class InvokeDeepLinkParam {
}
