// Stand-in for the sigmob ad SDK's PortraitTransparentAdActivity (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base.common;

public class PortraitTransparentAdActivity extends android.app.Activity {
}
