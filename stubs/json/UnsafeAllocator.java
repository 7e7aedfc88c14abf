// Stand-in for gson's renamed UnsafeAllocator (outside code, not rebuilt): allocates an object without running a constructor, through sun.misc.Unsafe.
package json;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class UnsafeAllocator {
    public static final UnsafeAllocator INSTANCE = new UnsafeAllocator();

    private final Object unsafe;
    private final Method allocateInstance;

    private UnsafeAllocator() {
        Object theUnsafe = null;
        Method allocate = null;
        try {
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            theUnsafe = field.get(null);
            allocate = unsafeClass.getMethod("allocateInstance", Class.class);
        } catch (Exception e) {
            // No Unsafe here: every allocation fails.
        }
        this.unsafe = theUnsafe;
        this.allocateInstance = allocate;
    }

    /**
     * Makes an instance of type without running any constructor. Interfaces, abstract classes and
     * a missing Unsafe throw an Exception.
     */
    public Object newInstance(Class<?> type) throws Exception {
        if (allocateInstance == null) {
            throw new UnsupportedOperationException("Cannot allocate " + type);
        }
        return allocateInstance.invoke(unsafe, type);
    }
}
