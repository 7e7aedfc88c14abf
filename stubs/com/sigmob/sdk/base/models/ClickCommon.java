// Stand-in for the sigmob ad SDK's ClickCommon (outside code, not rebuilt): only the members this app calls, from branches no job takes.
package com.sigmob.sdk.base.models;

public class ClickCommon {
}
