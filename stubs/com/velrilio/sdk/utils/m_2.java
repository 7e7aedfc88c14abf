// Stand-in for the windmill ad SDK's m_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.velrilio.sdk.utils;

public class m_2 {
    public interface a_2 {
        void onAddExtra(Object extra);
    }
}
