/*
 * Offers two list helpers: one wraps a list with a transform function, the other validates a size
 * and creates an ArrayList with that capacity.
 */
package d.f.b.c.g.a;

import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

public final class tt1 {
    public static <F, T> List<T> a(List<F> list, hs1<? super F, ? extends T> transformFunction) {
        // Lists marked RandomAccess get st1 and all others get ut1, and both are built from the
        // same list and function.
        if (list instanceof RandomAccess) {
            return new st1<>(list, transformFunction);
        }
        return new ut1<>(list, transformFunction);
    }

    public static <E> ArrayList<E> b(int i) {
        // The size and the label "initialArraySize" go to et1.b before allocation, and ArrayList
        // itself rejects a negative capacity.
        et1.b(i, "initialArraySize");
        return new ArrayList<>(i);
    }
}
