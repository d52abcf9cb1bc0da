/*
 * Re-declares the inherited i (set a value) and j (set a throwable) as final overrides that only
 * call super. C() returns a new instance.
 */
package d.f.b.c.g.a;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class qw1<V> extends tu1.i_2<V> {
    public static <V> qw1<V> C() {
        return new qw1<>();
    }

    @Override
    public final boolean i(@NullableDecl V value) {
        return super.i(value);
    }

    @Override
    public final boolean j(Throwable throwable) {
        return super.j(throwable);
    }
}
