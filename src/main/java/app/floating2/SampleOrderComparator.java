/*
 * Orders samples by timecode through the wrapped comparator, breaking ties by ascending track
 * number. For example, two samples at 40 ms on tracks 2 and 1 sort track 1 first.
 */
package app.floating2;

import java.util.Comparator;

public final class SampleOrderComparator implements Comparator {
    public final SampleTimeComparator timeComparator;

    public SampleOrderComparator(SampleTimeComparator timeComparator) {
        this.timeComparator = timeComparator;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        int byTime = this.timeComparator.compare(obj, obj2);
        MatroskaSample matroskaSample = (MatroskaSample) obj;
        MatroskaSample matroskaSample2 = (MatroskaSample) obj2;
        return byTime != 0 ? byTime : Integer.compare(matroskaSample.trackNumber, matroskaSample2.trackNumber);
    }
}
