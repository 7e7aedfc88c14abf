// Stand-in for the sigmob ad SDK's ad (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base.common;

public class ad {
    public interface a_2 {
        void onAddExtra(Object extra);
    }
}
