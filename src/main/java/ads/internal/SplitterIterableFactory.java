/*
 * Wraps a SplitterStrategy and, per call, creates a new SplitterIterator over the given input and
 * character sequence.
 */
package ads.internal;

import java.util.Iterator;

public final class SplitterIterableFactory implements SplitterFactory {
    public final SplitterStrategy splitter;

    public SplitterIterableFactory(SplitterStrategy splitter) {
        this.splitter = splitter;
    }

    @Override
    public final Iterator createIterator(SplitterInput service, CharSequence toSplit) {
        return new SplitterIterator(this, service, toSplit);
    }
}
