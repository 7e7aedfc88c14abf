// Stand-in for a renamed list loader of an outside library (outside code, not rebuilt): only held by TransportTask kind 16.
package loader;

public interface ListLoader {
}
