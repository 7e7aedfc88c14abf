/*
 * Two mutable public fields with no logic; the choice between them is made by whoever reads them.
 */
package app.share;

import android.content.Context;

/**
 * Holds the context used to name the share provider; fallbackContext is used when context is null.
 */
public final class ShareHost {
    public Context context;
    public Context fallbackContext;
}
