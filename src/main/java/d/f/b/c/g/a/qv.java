/*
 * Builds a small provider graph from a root component, a Context and a String, and exposes two of
 * its results. The context is wrapped first. b, c and d_4 are built from it and from root
 * providers, e combines them, and both f and h are built on top of e, c and d_4. h additionally
 * takes the wrapped String g. The accessors a() and b() call get() on f and h.
 */
package d.f.b.c.g.a;

import android.content.Context;

public final class qv implements oi1 {
    public final mu i;
    public ld2<Context> a;
    public ld2<lg1<dm0, wl0>> b;
    public ld2<gh1> c;
    public ld2<lj1> d_4;
    public ld2<ci1> e;
    public ld2<qi1> f;
    public ld2<String> g;
    public ld2<ki1> h;

    public qv(mu root, Context context, String value) {
        i = root;
        // The context is wrapped with cd2.a and the String later with cd2.b, so both can be passed
        // where providers are expected.
        zc2 contextFactory = (zc2) (this.a = cd2.a(context));
        ld2 loaderSource = mu.P(root);
        ld2 loaderConfig = mu.Q(root);
        this.b = new qg1(contextFactory, loaderSource, loaderConfig);
        this.c = ad2.a(ai1.a(mu.P(root)));
        this.d_4 = ad2.a(oj1.a());
        ld2<Context> contextProvider = this.a;
        ld2 rootDependency = mu.D(root);
        ld2 secondRootDependency = mu.m0(root);
        ld2<lg1<dm0, wl0>> loaderProvider = this.b;
        ld2<gh1> sharedProvider = this.c;
        rj1 singleton = rj1.a();
        ld2<lj1> utilityProvider = this.d_4;
        ld2 composedProvider = this.e = ad2.a(new li1(contextProvider, rootDependency, secondRootDependency, loaderProvider,
                sharedProvider, singleton, utilityProvider));
        ld2<gh1> sharedForResult = this.c;
        ld2<lj1> utilityForResult = this.d_4;
        // f and h share the same e, c and d_4 instances instead of separate copies.
        f = ad2.a(new vi1(composedProvider, sharedForResult, utilityForResult));
        zc2 valueFactory = (zc2) (g = cd2.b(value));
        ld2<ci1> composedProviderRef = this.e;
        ld2<Context> contextProviderRef = this.a;
        ld2<gh1> sharedProviderRef = this.c;
        ld2<lj1> utilityProviderRef = this.d_4;
        h = ad2.a(new pi1(valueFactory, composedProviderRef, contextProviderRef, sharedProviderRef, utilityProviderRef));
    }

    @Override
    public final qi1 a() {
        return f.get();
    }

    @Override
    public final ki1 b() {
        return h.get();
    }

    /**
     * Delegates to the three-argument constructor.
     */
    public qv(mu root, Context context, String value, lu marker) {
        this(root, context, value);
    }
}
