/*
 * Assembles objects built from the parent component mu and the configuration ed1. The constructor
 * fills ld2 fields in dependency order: later fields take earlier ones as arguments, for example c
 * uses b, e uses d, q uses k and p, s uses r, and t uses s. Moving an assignment above its inputs
 * would pass null. a() builds a fresh list of bb1 sources on every call and hands it to fb1.a. b()
 * hands the constructor's fields to jd1.a through ad2.b, and c() returns t's value.
 */
package d.f.b.c.g.a;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class tu extends ub1 {
    public final mu u;
    public final ed1 a;
    public ld2<Integer> b;
    public ld2<pb1> c;
    public ld2<String> d;
    public ld2<ac1> e;
    public ld2<ec1> f;
    public ld2<kc1> g;
    public ld2<tc1> h;
    public ld2<zc1> i;
    public ld2<ld1> j;
    public ld2<String> k;
    public ld2<vo0> l;
    public ld2<vo0> m;
    public ld2<vo0> n;
    public ld2<vo0> o;
    public ld2<Map<pn1, vo0>> p;
    public ld2<Set<ec0<un1>>> q;
    public ld2<Set<ec0<un1>>> r;
    public ld2 s;
    public ld2<on1> t;

    public tu(mu component, ed1 config) {
        this.u = component;
        this.a = config;
        this.b = new gd1(config);
        this.c = new vb1(rw.a(), mu.X(component), mu.B(component), (ld2) nm1.a(), this.b);
        this.d = new dd1(config);
        this.e = new cc1(du.a(), mu.X(component), this.d, nm1.a());
        this.f = new ic1(rw.a(), this.b, mu.X(component), mu.V(component), mu.B(component), (ld2) nm1.a());
        this.g = new mc1((ld2) kw.a(), nm1.a(), mu.X(component));
        this.h = new wc1((ld2) mw.a(), nm1.a(), this.d);
        this.i = new bd1((ld2) ow.a(), mu.B(component), mu.X(component));
        this.j = new nd1(nm1.a());
        this.k = new fd1(config);
        this.l = ad2.a(oo0.a());
        this.m = ad2.a(mo0.a());
        this.n = ad2.a(qo0.a());
        this.o = ad2.a(so0.a());
        // The builder is sized for the four pn1 keys added below.
        dd2 mapBuilder = bd2.b(4);
        mapBuilder.a(pn1.GMS_SIGNALS, this.l);
        mapBuilder.a(pn1.BUILD_URL, this.m);
        mapBuilder.a(pn1.HTTP, this.n);
        mapBuilder.a(pn1.PRE_PROCESS, this.o);
        this.p = mapBuilder.b();
        this.q = ad2.a(new uo0(this.k, mu.X(component), (ld2) nm1.a(), this.p));
        // The builder receives exactly one element, q.
        jd2 setBuilder = hd2.a(0, 1);
        setBuilder.b(this.q);
        // r is assigned inside the argument, so r and s are both set by this one line.
        this.s = wn1.a(this.r = setBuilder.c());
        this.t = ad2.a(xn1.a(nm1.a(), mu.B(component), this.s));
    }

    @Override
    public final eb1<JSONObject> a() {
        fw1 executor = nm1.b();
        // Several sources are wrapped in p91 with a delay of 0L and the scheduler from mu.B, and
        // each such use calls get() again.
        bb1 stringSource = new p91<>(new tc1(nw.a(), nm1.b(), dd1.a(this.a)), 0L, (ScheduledExecutorService) mu.B(this.u).get());
        fd2.b(stringSource, "Cannot return null from a non-@Nullable @Provides method");
        zc1 timedTask = new zc1(qw.a(), (ScheduledExecutorService) mu.B(this.u).get(), rt.a(mu.U(this.u)));
        ScheduledExecutorService timedScheduler = (ScheduledExecutorService) mu.B(this.u).get();
        // Unlike the other p91 wrappers, this one takes its long value from xw2.e().c(n0.Z1)
        // instead of 0L.
        bb1 timedSource = new p91<>(timedTask, xw2.e().c(n0.Z1).longValue(), timedScheduler);
        fd2.b(timedSource, "Cannot return null from a non-@Nullable @Provides method");
        bb1 contextSource = new p91<>(new pb1(sw.a(), rt.a(mu.U(this.u)), (ScheduledExecutorService) mu.B(this.u).get(), nm1.b(), this.a.f()), 0L, (ScheduledExecutorService) mu.B(this.u).get());
        fd2.b(contextSource, "Cannot return null from a non-@Nullable @Provides method");
        bb1 executorSource = new p91<>(new ld1(nm1.b()), 0L, (ScheduledExecutorService) mu.B(this.u).get());
        fd2.b(executorSource, "Cannot return null from a non-@Nullable @Provides method");
        bb1 providedSource = id1.a();
        fd2.b(providedSource, "Cannot return null from a non-@Nullable @Provides method");
        // ac1 is built with null as its first argument and, unlike the sources around it, is not
        // wrapped in p91.
        ac1 contextStringSource = new ac1(null, rt.a(mu.U(this.u)), dd1.a(this.a), nm1.b());
        // The six sources above are passed to ot1.B one by one, and these five go in as an array,
        // for eleven in total.
        bb1[] moreSources = new bb1[5];
        moreSources[0] = new kc1(lw.a(), nm1.b(), rt.a(mu.U(this.u)));
        moreSources[1] = d();
        moreSources[2] = e();
        moreSources[3] = new ec1(sw.a(), this.a.f(), rt.a(mu.U(this.u)), (bm) mu.V(this.u).get(), (ScheduledExecutorService) mu.B(this.u).get(), nm1.b());
        // The element from mu.W is cast to bb1 here, and b() passes the same provider's value to
        // jd1.a.
        moreSources[4] = (bb1) mu.W(this.u).get();
        return fb1.a(executor, ot1.B(stringSource, timedSource, contextSource, executorSource, providedSource, contextStringSource, moreSources));
    }

    @Override
    public final eb1<JSONObject> b() {
        // Constructor fields go through ad2.b instead of having get() called on them, while d()
        // and e() build new objects on each call.
        return jd1.a(nw.a(), mu.W(this.u).get(), e(), d(), ad2.b(this.c), ad2.b(this.e), ad2.b(this.f), ad2.b(this.g), ad2.b(this.h), ad2.b(this.i), ad2.b(this.j), nm1.b(), (ScheduledExecutorService) mu.B(this.u).get());
    }

    @Override
    public final on1 c() {
        return this.t.get();
    }

    public final yc1 d() {
        // A new v is created on each call and paired with the configuration's d() list.
        v value = new v();
        fd2.b(value, "Cannot return null from a non-@Nullable @Provides method");
        fw1 executor = nm1.b();
        List<String> list = this.a.d();
        fd2.b(list, "Cannot return null from a non-@Nullable @Provides method");
        return new yc1(value, executor, list);
    }

    public final wb1 e() {
        xl sharedInstance = sw.a();
        fw1 executor = nm1.b();
        // The configuration's b() value is checked with fd2.b, but its c() and f() values are
        // passed on without that check.
        String value = this.a.b();
        fd2.b(value, "Cannot return null from a non-@Nullable @Provides method");
        return new wb1(sharedInstance, executor, value, this.a.c(), this.a.f());
    }

    /**
     * The lu argument is ignored, and construction is delegated to the two-argument constructor.
     */
    public tu(mu component, ed1 config, lu ignored) {
        this(component, config);
    }
}
