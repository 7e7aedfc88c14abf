/*
 * Each thread's first get calls initialValue once, so kind 6 lazily builds one Random per thread,
 * and any other kind leaves that thread's value null.
 */
package app.crypto;

import java.util.Random;

/**
 * A per-thread value; kind picks what each thread gets. Kind 6 gives every thread its own Random.
 */
public final class RandomPool extends ThreadLocal<Object> {
    public final int kind;

    public RandomPool(int kind) {
        this.kind = kind;
    }

    @Override
    protected Object initialValue() {
        switch (this.kind) {
            case 6:
                return new Random();
            default:
                return null;
        }
    }
}
