package app.floating2;

import java.util.Comparator;

public final class SampleTimeComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Orders samples by ascending timecodeMs; equal timecodes compare as 0.
        return Long.compare(((MatroskaSample) obj).timecodeMs, ((MatroskaSample) obj2).timecodeMs);
    }
}
