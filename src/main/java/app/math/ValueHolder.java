/*
 * Wraps the ArrayReadOnlyList taken from a TransportTask's target, and bases equality and hashing
 * on that list alone.
 */
package app.math;

import app.receivers.TransportTask;
import com.google.common.base.Objects;
import java.util.Arrays;

public final class ValueHolder {
    public final ArrayReadOnlyList value;

    public ValueHolder(TransportTask transportTask) {
        // A target that is not an ArrayReadOnlyList throws ClassCastException here.
        this.value = (ArrayReadOnlyList) transportTask.target;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ValueHolder)) {
            return false;
        }
        // Objects.equal treats two null lists as equal.
        return Objects.equal(this.value, ((ValueHolder) obj).value);
    }

    @Override
    public final int hashCode() {
        // A null value hashes to 31, because the hash is 31 * 1 + 0.
        return Arrays.hashCode(new Object[]{this.value});
    }
}
