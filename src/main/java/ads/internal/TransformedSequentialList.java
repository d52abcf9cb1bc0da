/*
 * List view that presents each element of fromList mapped by function, without copying. Iteration
 * goes through a TransformedListIterator wrapping the backing list's iterator, and size and clear
 * act directly on the backing list, so changes to either side show in the other.
 */
package ads.internal;

import java.io.Serializable;
import java.util.AbstractSequentialList;
import java.util.List;
import java.util.ListIterator;

public final class TransformedSequentialList<F, T> extends AbstractSequentialList<T> implements Serializable {
    public final List<F> fromList;
    public final TransformFunction<? super F, ? extends T> function;

    public TransformedSequentialList(List<F> fromList, TransformFunction<? super F, ? extends T> function) {
        // Both the list and the function are passed to checkNotNull before being stored.
        PreconditionChecks.checkNotNull(fromList);
        this.fromList = fromList;
        PreconditionChecks.checkNotNull(function);
        this.function = function;
    }

    @Override
    public final void clear() {
        // Clearing this view empties the backing list as well.
        this.fromList.clear();
    }

    @Override
    public final ListIterator<T> listIterator(int i) {
        // The index goes straight to the backing list, so positions correspond one to one.
        return new TransformedListIterator(this, this.fromList.listIterator(i));
    }

    @Override
    public final int size() {
        return this.fromList.size();
    }
}
