// Stand-in for a renamed label record of an outside library (outside code, not rebuilt): only the fields TransportTask reads.
package support;

public final class LabelInfo {
    public final String label;
    public final int priority;
    public final int limit;

    public LabelInfo(String label, int priority, int limit) {
        this.label = label;
        this.priority = priority;
        this.limit = limit;
    }
}
