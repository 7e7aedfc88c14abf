/*
 * A plain field with no volatile or locking around it.
 */
package app.state;

/**
 * A busy flag that a posted CallbackRunnable (kind 1) clears.
 */
public final class StateHolder {
    public boolean busy;
}
