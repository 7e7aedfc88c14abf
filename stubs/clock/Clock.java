// Stand-in for the renamed datatransport Clock (outside code, not rebuilt): the time source the event store reads.
package clock;

public interface Clock {
    long getTime();
}
