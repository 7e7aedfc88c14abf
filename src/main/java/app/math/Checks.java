/*
 * Builds messages for index errors only; the caller creates and throws the exception, as
 * ArrayReadOnlyList.get does.
 */
package app.math;

public final class Checks {
    private Checks() {
    }

    /**
     * The message for a position index outside 0..size, for example "index (5) must not be greater
     * than size (3)".
     */
    public static String positionIndexMessage(int index, int size, String desc) {
        if (index < 0) {
            return desc + " (" + index + ") must not be negative";
        }
        // size is checked only after index is known to be non-negative, so a negative index with a
        // negative size still yields a message.
        if (size < 0) {
            throw new IllegalArgumentException("negative size: " + size);
        }
        return desc + " (" + index + ") must not be greater than size (" + size + ")";
    }

    /**
     * The message for an element index outside 0..size-1, for example "index (3) must be less than
     * size (3)".
     */
    public static String elementIndexMessage(int index, int size, String desc) {
        // Unlike positionIndexMessage, this method never checks size.
        if (index < 0) {
            return desc + " (" + index + ") must not be negative";
        }
        return desc + " (" + index + ") must be less than size (" + size + ")";
    }
}
