/*
 * Holds only a nested helper. Returning the exception instead of throwing it lets a caller write
 * throw failure(value), so the compiler sees that branch end.
 */
package app.math;

public final class MessageFormatter {
    private MessageFormatter() {
    }

    public static final class BuilderUtils {
        private BuilderUtils() {
        }

        /**
         * The exception an encoder throws for a value it does not encode; the caller throws it.
         */
        public static RuntimeException failure(Object value) {
            String type = value == null ? "null" : value.getClass().getName();
            return new UnsupportedOperationException("Encoding is not supported for " + type);
        }
    }
}
