// Stand-in for the renamed Guava Splitter (outside code, not rebuilt): the separator and options the splitting iterator reads.
package text;

public final class Splitter {
    public final String separator;
    public final boolean omitEmptyStrings;
    public final int limit;

    /** Splits on every occurrence of separator; empty parts are kept and there is no limit. */
    public Splitter(String separator) {
        this(separator, false, Integer.MAX_VALUE);
    }

    public Splitter(String separator, boolean omitEmptyStrings, int limit) {
        // Accepts an empty separator; Guava's Splitter.on throws IllegalArgumentException.
        this.separator = separator;
        this.omitEmptyStrings = omitEmptyStrings;
        this.limit = limit;
    }
}
