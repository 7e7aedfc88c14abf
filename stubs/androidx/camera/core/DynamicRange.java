// Stand-in for CameraX core's DynamicRange (outside code, not rebuilt): only the members this app calls.
package androidx.camera.core;

/**
 * Has no encoding or bit depth, unlike CameraX's DynamicRange.
 */
public class DynamicRange {
}
