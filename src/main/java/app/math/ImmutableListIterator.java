/*
 * Read-only, two-way iterator over a ReadOnlyList. It moves a cursor that lies between 0 and the
 * list size, which is captured when the iterator is built. Each read goes through elementAt, so
 * list.get is the only access to the list. add and set always throw UnsupportedOperationException.
 */
package app.math;

import com.google.common.collect.UnmodifiableIterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ImmutableListIterator extends UnmodifiableIterator implements ListIterator {
    public final int end;
    public int cursor;
    public final ReadOnlyList list;

    public ImmutableListIterator(ReadOnlyList list, int index) {
        int size = list.size();
        // The cursor may equal size, the position just past the last element: for a size of 3,
        // indexes 0 to 3 are accepted and -1 or 4 throw.
        if (index >= 0 && index <= size) {
            this.end = size;
            this.cursor = index;
            this.list = list;
        } else {
            throw new IndexOutOfBoundsException(Checks.positionIndexMessage(index, size, "index"));
        }
    }

    public final Object elementAt(int index) {
        return this.list.get(index);
    }

    @Override // java.util.ListIterator
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final boolean hasNext() {
        return this.cursor < this.end;
    }

    @Override // java.util.ListIterator
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override // java.util.ListIterator, java.util.Iterator
    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        // Post-increment returns the element under the cursor and then advances, so cursor 0
        // yields element 0 and leaves the cursor at 1.
        return elementAt(this.cursor++);
    }

    @Override // java.util.ListIterator
    public final int nextIndex() {
        return this.cursor;
    }

    @Override // java.util.ListIterator
    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // Pre-decrement steps back first, so with cursor 2 this yields element 1. next() followed
        // by previous() returns the same element twice.
        return elementAt(--this.cursor);
    }

    @Override // java.util.ListIterator
    public final int previousIndex() {
        // Returns -1 when the cursor is at the start.
        return this.cursor - 1;
    }

    @Override // java.util.ListIterator
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
