// Stand-in for the sigmob ad SDK's m_2 (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.mraid;

public class m_2 {
    public interface a_2 {
        void onFailure(f error);
    }
}
