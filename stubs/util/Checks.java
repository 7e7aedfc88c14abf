// Stand-in for the renamed Play services Preconditions (outside code, not rebuilt): only the member app.error.CodedException calls.
package util;

public final class Checks {
    private Checks() {
    }

    /** Returns the string, or throws IllegalArgumentException with the message when it is null or empty. */
    public static String checkNotEmpty(String string, Object errorMessage) {
        if (string == null || string.isEmpty()) {
            throw new IllegalArgumentException(String.valueOf(errorMessage));
        }
        return string;
    }
}
