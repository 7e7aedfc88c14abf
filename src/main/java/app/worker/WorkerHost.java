/*
 * Two mutable fields with no logic; worker is null until it is assigned.
 */
package app.worker;

/**
 * Starts its worker only while active (see LazyFactory kind 2).
 */
public final class WorkerHost {
    public boolean active;
    public Worker worker;
}
