// Stand-in for the meishu ad SDK's MeishuWebviewActivity (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.meishu.sdk.activity;

public class MeishuWebviewActivity extends android.app.Activity {
    public static void r(MeishuWebviewActivity target, com.meishu.sdk.core.webview.m_2 download) {}
}
