// Stand-in for gson's renamed ObjectConstructor (outside code, not rebuilt): only the member TransportTask implements.
package json;

public interface ObjectConstructor {
    Object createInstance();
}
