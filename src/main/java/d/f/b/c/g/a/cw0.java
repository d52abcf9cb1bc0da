/*
 * Holds two ld2 sources. Each get() reads both and builds a new uv0 from the Context and fw1
 * values.
 */
package d.f.b.c.g.a;

import android.content.Context;

public final class cw0 implements zc2 {

    public final ld2<Context> a;
    public final ld2<fw1> b;

    public cw0(ld2<Context> contextProvider, ld2<fw1> fwProvider) {
        this.a = contextProvider;
        this.b = fwProvider;
    }

    @Override
    public final Object get() {
        Context context = a.get();
        fw1 fw = b.get();
        return new uv0(context, fw);
    }
}
