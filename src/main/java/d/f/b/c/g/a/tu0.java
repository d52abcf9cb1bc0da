/*
 * Provides ec0 entries: each get() reads the value and executor holders again and pairs the
 * results in a new ec0.
 */
package d.f.b.c.g.a;

import java.util.concurrent.Executor;

public final class tu0 implements zc2 {
    public final ld2<bv0> a;
    public final ld2<Executor> b;

    public tu0(ld2<bv0> valueProvider, ld2<Executor> executorProvider) {
        this.a = valueProvider;
        this.b = executorProvider;
    }

    public static tu0 a(ld2<bv0> valueProvider, ld2<Executor> executorProvider) {
        return new tu0(valueProvider, executorProvider);
    }

    @Override
    public final Object get() {
        ec0 entry = new ec0<>(this.a.get(), this.b.get());
        fd2.b(entry, "Cannot return null from a non-@Nullable @Provides method");
        return entry;
    }
}
