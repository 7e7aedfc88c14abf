// Stand-in for the renamed javax.inject Provider (outside code, not rebuilt): only the member TransportTask implements.
package inject;

public interface Provider {
    Object get();
}
