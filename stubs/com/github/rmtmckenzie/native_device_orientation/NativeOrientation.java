// Stand-in for the native_device_orientation plugin's orientation values (outside code, not rebuilt): only the members this app calls.
package com.github.rmtmckenzie.native_device_orientation;

public enum NativeOrientation {
    PortraitUp,
    PortraitDown,
    LandscapeLeft,
    LandscapeRight,
    Unknown
}
