/*
 * Value object pairing a cluster timecode in milliseconds with its list of samples. Equality and
 * hashing use both fields.
 */
package app.floating2;

import java.util.ArrayList;

public final class MatroskaCluster {
    public final long timecodeMs;

    public final ArrayList samples;

    public MatroskaCluster(long timecodeMs, ArrayList samples) {
        this.timecodeMs = timecodeMs;
        this.samples = samples;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MatroskaCluster) {
                MatroskaCluster matroskaCluster = (MatroskaCluster) obj;
                // List equality is element by element in order, so the same samples in a different
                // order are unequal.
                if (this.timecodeMs == matroskaCluster.timecodeMs && this.samples.equals(matroskaCluster.samples)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Built from the same two fields as equals, so equal clusters hash the same.
        return this.samples.hashCode() + Long.hashCode(this.timecodeMs) * 31;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MatroskaCluster(timecodeMs=");
        sb.append(this.timecodeMs);
        sb.append(", samples=");
        sb.append(this.samples);
        sb.append(")");
        return sb.toString();
    }
}
