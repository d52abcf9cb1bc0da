/*
 * Carries a client, context, config and name into three yw2 hooks. a() calls Y4 on the fy2 service
 * with the context wrapped by b_2.V1, the config, the name and a fixed int. c() calls mw2.j with
 * "search" and returns a new e_2. d() calls c(...) on the object from mw2.b(e) with the same
 * values, null and 3.
 */
package d.f.b.c.g.a;

import android.content.Context;

public final class qw2 extends yw2 {
    public final mw2 e;
    public final Context b;
    public final cw2 c;
    public final String d_4;

    public qw2(mw2 client, Context context, cw2 config, String name) {
        super();
        e = client;
        b = context;
        c = config;
        d_4 = name;
    }

    @Override
    public final Object a(fy2 service) {
        return service.Y4(d.f.b.c.e.b_2.V1(b), c, d_4, 204204000);
    }

    @Override
    public final Object c() {
        mw2.j(b, "search");
        return new e_2();
    }

    @Override
    public final Object d() {
        return mw2.b(e).c(b, c, d_4, null, 3);
    }
}
