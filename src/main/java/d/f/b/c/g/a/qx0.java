/*
 * Factory that builds a new lx0 on each get() from six providers, calling get() on them in
 * constructor order. The constructor only stores the providers. Whether two lx0 instances share
 * parts therefore depends on what each passed provider returns.
 */
package d.f.b.c.g.a;

import android.content.Context;

import java.util.concurrent.Executor;

public final class qx0 implements zc2 {
    public final ld2<k00> a;
    public final ld2<Context> b;
    public final ld2<Executor> c;
    public final ld2<lm0> d;
    public final ld2<qj1> e;
    public final ld2<hs1<wi1, d.f.b.c.a.b0.b.e_2>> f;

    public qx0(ld2<k00> keyProvider, ld2<Context> contextProvider, ld2<Executor> executorProvider,
            ld2<lm0> managerProvider, ld2<qj1> queueProvider,
            ld2<hs1<wi1, d.f.b.c.a.b0.b.e_2>> transformProvider) {
        this.a = keyProvider;
        this.b = contextProvider;
        this.c = executorProvider;
        d = managerProvider;
        this.e = queueProvider;
        this.f = transformProvider;
    }

    @Override
    public final Object get() {
        k00 key = a.get();
        Context context = b.get();
        Executor executor = c.get();
        lm0 manager = d.get();
        qj1 queue = e.get();
        hs1<wi1, d.f.b.c.a.b0.b.e_2> transform = f.get();
        return new lx0(key, context, executor, manager, queue, transform);
    }
}
