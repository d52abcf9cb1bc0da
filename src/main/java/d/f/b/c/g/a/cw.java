/*
 * Holds eight ld2 sources given at construction. Each get() reads every source once, in the fixed
 * order a through h, and passes the results positionally to a new bw.
 */
package d.f.b.c.g.a;

import android.content.Context;

public final class cw implements zc2 {

    public final ld2<Context> a;
    public final ld2<bn> b;
    public final ld2<in0> c;
    public final ld2<sw0<ik1, my0>> d;
    public final ld2<t21> e;
    public final ld2<oq0> f;
    public final ld2<tk> g;
    public final ld2<kn0> h;

    /**
     * Stores the arguments without checks, so a null source fails only when get() reads it.
     */
    public cw(ld2<Context> contextProvider,
              ld2<bn> bnProvider,
              ld2<in0> inProvider,
              ld2<sw0<ik1, my0>> sinkProvider,
              ld2<t21> t21Provider,
              ld2<oq0> oqProvider,
              ld2<tk> tkProvider,
              ld2<kn0> knProvider) {
        this.a = contextProvider;
        this.b = bnProvider;
        this.c = inProvider;
        this.d = sinkProvider;
        this.e = t21Provider;
        this.f = oqProvider;
        this.g = tkProvider;
        this.h = knProvider;
    }

    @Override
    public final Object get() {
        Context context = a.get();
        bn bn = b.get();
        in0 in = c.get();
        sw0<ik1, my0> sink = d.get();
        t21 t21 = e.get();
        oq0 oq = f.get();
        tk tk = g.get();
        kn0 kn = h.get();
        return new bw(context, bn, in, sink, t21, oq, tk, kn);
    }
}
