/*
 * Describes one media sample as a track number and a location in a file (offset and size), with
 * its timecode, duration and keyframe flag. Instances are compared by value across all seven
 * fields, so two samples are equal only when every field matches. SampleTimeComparator and
 * SampleOrderComparator sort these by timecodeMs and then by trackNumber.
 */
package app.floating2;

import java.io.File;

public final class MatroskaSample {
    public final int trackNumber;

    /**
     * Must not be null, because equals and hashCode call methods on it.
     */
    public final File file;
    public final long offset;
    /**
     * Stored as an int while offset is a long, so a single sample's size is limited to the int
     * range.
     */
    public final int size;
    public final long timecodeMs;
    public final long durationMs;
    public final boolean keyframe;

    public MatroskaSample(int trackNumber, File file, long offset, int size, long timecodeMs, long durationMs, boolean keyframe) {
        this.trackNumber = trackNumber;
        this.file = file;
        this.offset = offset;
        this.size = size;
        this.timecodeMs = timecodeMs;
        this.durationMs = durationMs;
        this.keyframe = keyframe;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof MatroskaSample) {
                MatroskaSample matroskaSample = (MatroskaSample) obj;
                // The file is compared with File.equals, which compares abstract pathnames rather
                // than checking that both point to the same file on disk.
                if (this.trackNumber == matroskaSample.trackNumber && this.file.equals(matroskaSample.file) && this.offset == matroskaSample.offset && this.size == matroskaSample.size && this.timecodeMs == matroskaSample.timecodeMs && this.durationMs == matroskaSample.durationMs && this.keyframe == matroskaSample.keyframe) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with factor 31, covering exactly the fields that
        // equals compares.
        int hashCode = Integer.hashCode(this.trackNumber) * 31;
        int hashCode2 = (this.file.hashCode() + hashCode) * 31;
        int hashCode3 = (Long.hashCode(this.offset) + hashCode2) * 31;
        int hashCode4 = (Integer.hashCode(this.size) + hashCode3) * 31;
        int hashCode5 = (Long.hashCode(this.timecodeMs) + hashCode4) * 31;
        int hashCode6 = (Long.hashCode(this.durationMs) + hashCode5) * 31;
        return Boolean.hashCode(this.keyframe) + hashCode6;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MatroskaSample(trackNumber=");
        sb.append(this.trackNumber);
        sb.append(", file=");
        sb.append(this.file);
        sb.append(", offset=");
        sb.append(this.offset);
        sb.append(", size=");
        sb.append(this.size);
        sb.append(", timecodeMs=");
        sb.append(this.timecodeMs);
        sb.append(", durationMs=");
        sb.append(this.durationMs);
        sb.append(", keyframe=");
        sb.append(this.keyframe);
        sb.append(")");
        return sb.toString();
    }
}
