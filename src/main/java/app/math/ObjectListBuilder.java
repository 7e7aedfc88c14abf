/*
 * Collects non-null elements into a growable array and hands them out as an ArrayReadOnlyList that
 * shares that array. The shared flag makes the next write copy the array first, so lists already
 * built never change.
 */
package app.math;

import java.util.Arrays;
import java.util.Objects;

public final class ObjectListBuilder {
    public boolean shared;
    public Object[] elements = new Object[4];
    public int size = 0;

    public final void add(Object element) {
        Objects.requireNonNull(element);
        ensureCapacity(size + 1);
        elements[size++] = element;
    }

    public final void ensureCapacity(int minCapacity) {
        Object[] objArr = this.elements;
        int length = objArr.length;
        if (length >= minCapacity) {
            // Even when the capacity is enough, an array already handed out by build() is cloned
            // before it is written to.
            if (this.shared) {
                this.elements = objArr.clone();
                this.shared = false;
            }
            return;
        }
        // Growth is 1.5x plus one, so a capacity of 4 becomes 7.
        int newCapacity = length + (length >> 1) + 1;
        if (newCapacity < minCapacity) {
            // If 1.5x growth is still too small, the capacity jumps to the power of two at or
            // above minCapacity: for 20 that is highestOneBit(19) = 16, doubled to 32.
            int highestOneBit = Integer.highestOneBit(minCapacity - 1);
            newCapacity = highestOneBit + highestOneBit;
        }
        // A capacity that overflowed to a negative number is clamped to Integer.MAX_VALUE.
        if (newCapacity < 0) {
            newCapacity = Integer.MAX_VALUE;
        }
        this.elements = Arrays.copyOf(objArr, newCapacity);
        this.shared = false;
    }

    public final ArrayReadOnlyList build() {
        this.shared = true;
        Object[] elements = this.elements;
        int size = this.size;
        // An empty builder returns the shared EMPTY constant rather than a new list.
        if (size == 0) {
            return ArrayReadOnlyList.EMPTY;
        }
        return new ArrayReadOnlyList(size, elements);
    }
}
