/*
 * A fixed-size list view whose get checks the index against size, not the array length, so slots
 * at or past size stay hidden.
 */
package app.math;

/**
 * A ReadOnlyList over the first size slots of an array. The array is not copied, so whoever hands
 * it in must not write to it afterwards (ObjectListBuilder copies before its next write).
 */
public final class ArrayReadOnlyList extends ReadOnlyList {
    /**
     * A shared empty instance: with size 0, every get throws IndexOutOfBoundsException.
     */
    public static final ArrayReadOnlyList EMPTY = new ArrayReadOnlyList(0, new Object[0]);

    public final int size;
    public final Object[] elements;

    public ArrayReadOnlyList(int size, Object[] elements) {
        this.size = size;
        this.elements = elements;
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException(Checks.elementIndexMessage(index, size, "index"));
        }
        return elements[index];
    }

    @Override
    public int size() {
        return size;
    }
}
