// Stand-in for the renamed datatransport TransportContext (outside code, not rebuilt): a backend name, its extras and a priority.
package runtime;

import java.util.Arrays;
import java.util.Objects;

public final class TransportContext {
    public final String backendName;
    public final byte[] extras;
    public final int priority;

    public TransportContext(String backendName, byte[] extras, int priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TransportContext)) {
            return false;
        }
        TransportContext other = (TransportContext) o;
        return priority == other.priority && Objects.equals(backendName, other.backendName)
                && Arrays.equals(extras, other.extras);
    }

    @Override
    public int hashCode() {
        return (Objects.hashCode(backendName) * 31 + Arrays.hashCode(extras)) * 31 + priority;
    }

    @Override
    public String toString() {
        // Leaves out the extras, which datatransport's toString appends Base64-encoded.
        return "TransportContext(" + backendName + ", " + priority + ")";
    }
}
