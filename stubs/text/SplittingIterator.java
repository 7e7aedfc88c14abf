// Stand-in for the renamed Guava Splitter.SplittingIterator (outside code, not rebuilt): walks the parts between the splitter's separators.
package text;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class SplittingIterator implements Iterator<String> {
    public final Object strategy;
    public final CharSequence toSplit;
    public final String separator;
    public final boolean omitEmptyStrings;
    public final int kind;
    private int offset;
    private int limit;
    private String next;

    public SplittingIterator(Object strategy, Splitter splitter, CharSequence toSplit, int kind) {
        this.strategy = strategy;
        this.toSplit = toSplit;
        this.separator = splitter.separator;
        this.omitEmptyStrings = splitter.omitEmptyStrings;
        this.limit = splitter.limit;
        this.kind = kind;
    }

    private String computeNext() {
        String text = toSplit.toString();
        while (offset != -1) {
            int start = offset;
            int end;
            // An empty separator never matches, so the whole text comes back as one part; a Guava
            // Splitter can never hold one.
            int separatorAt = separator.isEmpty() ? -1 : text.indexOf(separator, start);
            if (limit == 1 || separatorAt == -1) {
                end = text.length();
                offset = -1;
            } else {
                end = separatorAt;
                offset = separatorAt + separator.length();
            }
            if (omitEmptyStrings && start == end) {
                continue;
            }
            if (limit != Integer.MAX_VALUE) {
                limit--;
            }
            // Parts are never trimmed; Guava applies the splitter's trimmer, which this Splitter
            // lacks.
            return text.substring(start, end);
        }
        return null;
    }

    @Override
    public boolean hasNext() {
        if (next == null) {
            next = computeNext();
        }
        return next != null;
    }

    @Override
    public String next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        String result = next;
        next = null;
        return result;
    }
}
