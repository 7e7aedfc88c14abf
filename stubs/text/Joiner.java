// Stand-in for the renamed Guava Joiner (outside code, not rebuilt): the separator and part conversion TransportTask.appendEntries uses.
package text;

public final class Joiner {
    public final String separator;

    public Joiner(String separator) {
        this.separator = separator;
    }

    /** A CharSequence part stays as it is; anything else becomes its toString(). */
    public static CharSequence toCharSequence(Object part) {
        return part instanceof CharSequence ? (CharSequence) part : part.toString();
    }
}
