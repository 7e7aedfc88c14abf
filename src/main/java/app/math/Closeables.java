/*
 * Closes a resource while keeping an exception already in flight as the primary one: a null
 * resource is a no-op, and with no pending cause any close failure propagates unchanged.
 */
package app.math;

import java.io.Closeable;

public abstract class Closeables {
    public static final void closeSuppressing(Closeable closeable, Throwable cause) {
        try {
            if (closeable != null) {
                if (cause == null) {
                    closeable.close();
                    return;
                }
                try {
                    closeable.close();
                } catch (Throwable closeFailure) {
                    // Attaching the close failure to cause keeps the original error as the one
                    // callers see.
                    kotlin.ExceptionsKt.addSuppressed(cause, closeFailure);
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from close() escape unwrapped through sneakyThrow.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from close() without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
