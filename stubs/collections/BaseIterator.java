// Stand-in for the renamed Guava UnmodifiableIterator (outside code, not rebuilt): only the members app.math.ImmutableListIterator needs.
package collections;

import java.util.Iterator;

public abstract class BaseIterator implements Iterator {
    public final int kind;

    protected BaseIterator(int kind) {
        this.kind = kind;
    }

    /** The iterator cannot change its source. */
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
