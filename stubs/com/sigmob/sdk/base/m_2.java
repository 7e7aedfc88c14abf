// Stand-in for the sigmob ad SDK's m_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base;

public class m_2 {
    public static void a(m_2 target, String key, com.sigmob.sdk.base.common.z value, Object extra) {}
}
