// Stand-in for the renamed datatransport WorkInitializer (outside code, not rebuilt): the event store and scheduler TransportTask reschedules with.
package scheduling;

public final class WorkInitializer {
    public final Object store;
    public final WorkScheduler scheduler;

    public WorkInitializer(Object store, WorkScheduler scheduler) {
        this.store = store;
        this.scheduler = scheduler;
    }
}
