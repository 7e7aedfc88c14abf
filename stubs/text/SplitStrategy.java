// Stand-in for the renamed Guava Splitter.Strategy (outside code, not rebuilt): only the member TransportTask implements.
package text;

import java.util.Iterator;

public interface SplitStrategy {
    Iterator<?> invoke(Splitter splitter, CharSequence sequence);
}
