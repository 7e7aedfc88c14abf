package app.floating2;

import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

/**
 * Reads only timecodeMs, and any argument that is not a MatroskaSample fails the cast.
 */
public final class SampleTimeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        return Intrinsics.compare(((MatroskaSample) obj).timecodeMs, ((MatroskaSample) obj2).timecodeMs);
    }
}
