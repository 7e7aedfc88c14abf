/*
 * Base for immutable lists: subclasses supply get and size, and every iterator route goes through
 * listIterator(index).
 */
package app.math;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.RandomAccess;

/**
 * A list that cannot be changed: add, set and remove throw UnsupportedOperationException, and its
 * iterators are ImmutableListIterators.
 */
public abstract class ReadOnlyList extends AbstractList<Object> implements RandomAccess {
    /** An iterator over an empty list, shared because it has nothing to walk. */
    public static final ImmutableListIterator EMPTY_ITERATOR =
            new ImmutableListIterator(new ArrayReadOnlyList(0, new Object[0]), 0);

    @Override
    public Iterator<Object> iterator() {
        // iterator and the no-argument listIterator both start at 0, so all three routes return
        // the same ImmutableListIterator type.
        return listIterator(0);
    }

    @Override
    public ListIterator<Object> listIterator() {
        return listIterator(0);
    }

    @Override
    @SuppressWarnings("unchecked")
    public ListIterator<Object> listIterator(int index) {
        return new ImmutableListIterator(this, index);
    }
}
