/*
 * Builds a graph of providers from a parent component (ou, plus its w2 root) and three modules,
 * then hands selected objects out through the overridden accessors. The constructor creates the
 * fields in dependency order, so each provider is created before anything that uses it. Groups of
 * ec0 providers are collected with hd2/jd2 builders, and each finished set feeds one aggregate
 * provider, such as f, p, w, H, L, P, U, Z, c0 or j0. The view and listener providers at the end
 * take the delegate y0 before it is bound, and the last statement binds it.
 */
package d.f.b.c.g.a;

import android.view.View;

import java.util.Set;

public final class qu extends tg0 {
    /**
     * Kept after construction because f() and g() read ou.w(F0) each time they are called.
     */
    public final ou F0;
    /**
     * One n30 instance, shared by the z30 factory behind d_4 and by M and R.
     */
    public final n30 a = new n30();
    public ld2<wi1> b;
    /**
     * Untyped provider, assigned inline while d_4 is built and used again for M.
     */
    public ld2 c;
    public ld2<ec0<f60>> d_4;
    public ld2<Set<ec0<f60>>> e;
    public ld2<e60> f;
    public ld2<d80> g;
    public ld2<ec0<j50>> h;
    public ld2<mj1> i;
    public ld2<cj1> j;
    public ld2<yj1> k;
    public ld2<View> l;
    public ld2<gx> m;
    public ld2<ec0<j50>> n;
    public ld2<Set<ec0<j50>>> o;
    public ld2<k60> p;
    public ld2<yo0> q;
    public ld2<hu0> r;
    public ld2<ec0<mv2>> s;
    public ld2<ec0<mv2>> t;
    public ld2<ec0<mv2>> u;
    public ld2<Set<ec0<mv2>>> v;
    public ld2<i50> w;
    public ld2<ec0<c60>> x;
    public ld2<ec0<c60>> y;
    public ld2<ec0<s70>> z;
    public ld2<b41> A;
    public ld2<ec0<s70>> B;
    public ld2<Set<ec0<s70>>> C;
    public ld2<n70> D;
    public ld2<ec0<c60>> E;
    public ld2<ec0<c60>> F;
    public ld2<Set<ec0<c60>>> G;
    public ld2<b60> H;
    public ld2<mc0> I;
    public ld2<ec0<jc0>> J;
    public ld2<Set<ec0<jc0>>> K;
    public ld2<ic0> L;
    public ld2<ec0<a70>> M;
    public ld2<ec0<a70>> N;
    public ld2<Set<ec0<a70>>> O;
    public ld2<u60> P;
    public ld2<k20> Q;
    public ld2<ec0<d.f.b.c.a.b0.a.s>> R;
    public ld2<ec0<d.f.b.c.a.b0.a.s>> S;
    public ld2<Set<ec0<d.f.b.c.a.b0.a.s>>> T;
    public ld2<i70> U;
    public ld2<og0> V;
    public ld2<rl0> W;
    public ld2<ec0<d.f.b.c.a.s.a>> X;
    public ld2<Set<ec0<d.f.b.c.a.s.a>>> Y;
    public ld2<tc0> Z;
    public ld2<ec0<r90>> a0;
    public ld2<Set<ec0<r90>>> b0;
    public ld2<n90> c0;
    public ld2<ec0<y50>> d0;
    public ld2<ec0<y50>> e0;
    public ld2<Set<ec0<y50>>> f0;
    public ld2<u50> g0;
    public ld2<ec0<n50>> h0;
    public ld2<Set<ec0<n50>>> i0;
    public ld2<q50> j0;
    public ld2<String> k0;
    public ld2<e50> l0;
    public ld2<p10> m0;
    public ld2<mc> n0;
    public ld2<nc> o0;
    public ld2<sc> p0;
    public ld2<pi0> q0;
    public ld2<wg0> r0;
    public ld2<sg0> s0;
    public ld2<th0> t0;
    public ld2<bi0> u0;
    public ld2<cg0> v0;
    public ld2<ng0> w0;
    public ld2<kh0> x0;
    public ld2<eg0> y0;
    public ld2<wk0> z0;
    public ld2<uk0> A0;
    public ld2<zk0> B0;
    public ld2<pk0> C0;
    public ld2<yk0> D0;
    public ld2<uk> E0;

    /**
     * Every field is set here, and an accessor must not run before the constructor returns.
     * Intermediate fields such as c, e, m, o, v, A, C, D, G, I, K, O, Q, T, Y, b0, f0, i0 and v0
     * are assigned inside the expressions that consume them.
     */
    public qu(ou parent, d20 requestModule, ah0 viewModule, ri0 listenerModule) {
        super();
        F0 = parent;
        this.b = g20.a(requestModule);
        // c is assigned inside this expression; z30 then combines the shared n30 a with c, and the
        // result becomes d_4.
        d_4 = ad2.a(z30.a(a, c = ad2.a(n40.a(ou.y(parent), this.b, mu.J(parent.w2)))));
        // In every builder in this constructor, the first number given to hd2.a equals the count
        // of a(...) calls and the second equals the count of b(...) calls. Here that is 1 and 2,
        // and later 3 and 2, 5 and 2, and so on; every builder keeps this pairing.
        jd2 firstSet = hd2.a(1, 2);
        firstSet.b(ou.A(parent));
        firstSet.b(ou.z(parent));
        firstSet.a(d_4);
        this.f = ad2.a(l60.a(e = firstSet.c()));
        // g (the h90 provider) is created inline here and reused by t, y, z, S, d0 and m0, so it
        // must exist before all of them.
        h = ad2.a(p30.a(g = ad2.a(h90.a()), mu.D(parent.w2)));
        i = h20.a(requestModule);
        j = i20.a(requestModule);
        k = ad2.a(ck1.a(mu.L(parent.w2), mu.Z(parent.w2), this.b, j));
        l = hh0.a(viewModule);
        // m is created inline here and reused by u, F, N and e0. Its arguments include i, k and l,
        // which the lines just above create for that reason.
        n = e30.a(m = ad2.a(hx.a(ou.e(parent), (ld2) nm1.a(), mu.B(parent.w2), i, this.b, ou.B(parent), k, l, mu.o0(parent.w2),
                ou.C(parent), mu.M(parent.w2))), (ld2) nm1.a());
        jd2 secondSet = hd2.a(3, 2);
        secondSet.a(ou.F(parent));
        secondSet.b(ou.E(parent));
        secondSet.b(ou.D(parent));
        secondSet.a(h);
        secondSet.a(n);
        p = ad2.a(t60.a(o = secondSet.c()));
        // q and r are each built once and then passed together to s, x, a0 and h0.
        q = ad2.a(bp0.a(ou.e(parent), mu.q0(parent.w2), mu.s0(parent.w2), i, this.b, mu.L(parent.w2)));
        r = ad2.a(ku0.a(ou.e(parent), mu.q0(parent.w2), i, this.b, mu.L(parent.w2), mu.k0(parent.w2), ou.G(parent)));
        s = ad2.a(x30.a(q, (ld2) nm1.a(), r));
        t = ad2.a(m30.a(g, mu.D(parent.w2)));
        u = f30.a(m, (ld2) nm1.a());
        jd2 thirdSet = hd2.a(5, 2);
        thirdSet.a(ou.K(parent));
        thirdSet.a(ou.J(parent));
        thirdSet.b(ou.I(parent));
        thirdSet.b(ou.H(parent));
        thirdSet.a(s);
        thirdSet.a(t);
        thirdSet.a(u);
        this.w = ad2.a(k50.a(v = thirdSet.c()));
        x = ad2.a(a40.a(q, (ld2) nm1.a(), r));
        y = ad2.a(q30.a(g, mu.D(parent.w2)));
        z = ad2.a(u30.a(g, mu.D(parent.w2)));
        // A is assigned inline here and is passed again as the final argument when y0 is bound.
        B = fh0.a(A = ad2.a(dh0.a()), (ld2) nm1.a());
        jd2 fourthSet = hd2.a(2, 1);
        fourthSet.b(ou.L(parent));
        fourthSet.a(z);
        fourthSet.a(B);
        // Chained assignment: the fourth set becomes C, p70 wraps it with this.b as D, and m20
        // turns D into the E entry used by the fifth set.
        E = m20.a(D = ad2.a(p70.a(C = fourthSet.c(), this.b)), (ld2) nm1.a());
        F = g30.a(m, (ld2) nm1.a());
        jd2 fifthSet = hd2.a(6, 2);
        fifthSet.a(ou.P(parent));
        fifthSet.a(ou.O(parent));
        fifthSet.b(ou.N(parent));
        fifthSet.b(ou.M(parent));
        fifthSet.a(x);
        fifthSet.a(y);
        fifthSet.a(E);
        fifthSet.a(F);
        H = ad2.a(d60.a(G = fifthSet.c()));
        J = c30.a(I = ad2.a(lc0.a(this.b, mu.Z(parent.w2))), (ld2) nm1.a());
        jd2 sixthSet = hd2.a(1, 1);
        sixthSet.b(ou.Q(parent));
        sixthSet.a(J);
        L = ad2.a(kc0.a(K = sixthSet.c()));
        M = ad2.a(c40.a(a, c));
        N = j30.b(m, (ld2) nm1.a());
        jd2 seventhSet = hd2.a(6, 3);
        seventhSet.a(ou.f(parent));
        seventhSet.a(ou.W(parent));
        seventhSet.a(ou.V(parent));
        seventhSet.b(ou.U(parent));
        seventhSet.b(ou.T(parent));
        seventhSet.b(ou.S(parent));
        seventhSet.a(ou.R(parent));
        seventhSet.a(M);
        seventhSet.a(N);
        P = ad2.a(w60.a(O = seventhSet.c()));
        // Q wraps p (the k60 aggregate), so p has to be built before this line.
        R = w30.a(a, Q = ad2.a(j20.a(p)));
        S = ad2.a(s30.a(g, mu.D(parent.w2)));
        jd2 eighthSet = hd2.a(2, 1);
        eighthSet.b(ou.g(parent));
        eighthSet.a(R);
        eighthSet.a(S);
        U = ad2.a(o70.a(T = eighthSet.c()));
        // V and W are assigned through casts so the concrete gh0 and vl0 can be passed to the wi0
        // constructor. V is also reused by v0 and by the z0 to D0 providers.
        gh0 viewModuleProvider = (gh0) (V = gh0.a(viewModule));
        vl0 viewModuleWrapper = (vl0) (W = new vl0(viewModuleProvider));
        ld2 rootDependency = mu.D(parent.w2);
        X = new wi0(listenerModule, viewModuleWrapper, rootDependency);
        jd2 ninthSet = hd2.a(1, 1);
        ninthSet.b(ou.h(parent));
        ninthSet.a(X);
        Z = ad2.a(zc0.a(Y = ninthSet.c()));
        a0 = ad2.a(y30.a(q, (ld2) nm1.a(), r));
        jd2 tenthSet = hd2.a(1, 0);
        tenthSet.a(a0);
        c0 = ad2.a(s90.a(b0 = tenthSet.c()));
        d0 = ad2.a(r30.a(g, mu.D(parent.w2)));
        e0 = h30.a(m, (ld2) nm1.a());
        jd2 eleventhSet = hd2.a(2, 1);
        eleventhSet.b(ou.i(parent));
        eleventhSet.a(d0);
        eleventhSet.a(e0);
        g0 = v50.a(f0 = eleventhSet.c());
        h0 = ad2.a(o30.a(q, (ld2) nm1.a(), r));
        jd2 twelfthSet = hd2.a(1, 0);
        twelfthSet.a(h0);
        hd2 twelfthSetFactory = (hd2) (i0 = twelfthSet.c());
        // j0 combines g0 from the eleventh set with the twelfth set's result.
        j0 = ad2.a(z50.a(g0, twelfthSetFactory, (ld2) nm1.a()));
        f20 stringFactory = (f20) (k0 = f20.a(requestModule));
        l0 = d50.a(this.b, stringFactory, ou.j(parent));
        // m0 takes f, P, l0 and g, so each of them must already be set; m0 is in turn the first
        // input when y0 is bound.
        m0 = i30.a(i, this.b, this.f, P, ou.k(parent), l0, g);
        ti0 firstListenerFactory = (ti0) (n0 = new ti0(listenerModule));
        si0 secondListenerFactory = (si0) (o0 = new si0(listenerModule));
        xi0 thirdListenerFactory = (xi0) (p0 = new xi0(listenerModule));
        ld2<b60> listenerAggregate = H;
        ld2<i50> otherListenerAggregate = this.w;
        ld2 parentDependency = ou.y(parent);
        ld2<wi1> requestProvider = this.b;
        ld2 sharedDependency = mu.i0(parent.w2);
        ld2 secondParentDependency = ou.s(parent);
        // q0 gathers the three listener factories built just above, the H and w aggregates, and
        // parent providers into one oi0.
        ld2 combinedProvider = q0 = ad2.a(new oi0(firstListenerFactory, secondListenerFactory, thirdListenerFactory,
                listenerAggregate, otherListenerAggregate, parentDependency, requestProvider, sharedDependency,
                secondParentDependency));
        r0 = new qi0(listenerModule, combinedProvider);
        ld2<wi1> sameRequestProvider = this.b;
        s0 = ad2.a(new ug0(sameRequestProvider));
        t0 = new vi0(listenerModule);
        u0 = new ui0(listenerModule);
        w0 = ad2.a(mg0.a(v0 = bg0.a(V)));
        // x0 uses s0, t0, u0 and w0, which is why those four are created directly before it.
        x0 = ph0.a(ou.u(parent), ou.s(parent), s0, V, t0, u0, mu.D(parent.w2), (ld2) nm1.a(), w0);
        // y0 starts as an unbound wc2, and z0 to D0 receive it in that state. The providers bound
        // into it at the end depend on z0 to D0 in turn, which is why the delegate is created
        // first and bound last.
        wc2 delegateFactory = (wc2) (y0 = new wc2<>());
        z0 = ad2.a(vk0.a(k0, delegateFactory, V));
        A0 = ad2.a(sk0.a(k0, y0, V));
        B0 = ad2.a(cl0.a(k0, y0, V));
        C0 = ad2.a(qk0.a(y0, V));
        D0 = ad2.a(al0.a(ou.e(parent), V, x0, y0));
        E0 = eh0.a(viewModule, ou.e(parent), ou.s(parent));
        // Binds the delegate created above, which the providers above already reference.
        wc2.a(y0,
                ad2.a(jg0.a(m0, mu.D(parent.w2), V, r0, x0, s0, ou.r(parent), z0, A0, B0, C0, D0, E0, mu.o0(parent.w2),
                mu.i0(parent.w2), ou.e(parent), w0, A)));
    }

    @Override
    public final e60 a() {
        return f.get();
    }

    @Override
    public final k60 b() {
        return p.get();
    }

    @Override
    public final i50 c() {
        return w.get();
    }

    @Override
    public final b60 d() {
        return H.get();
    }

    @Override
    public final ic0 e() {
        return L.get();
    }

    @Override
    public final u11 f() {
        // Creates a new u11 on each call from nine provider results, one of them taken from the
        // parent through ou.w(F0) and cast to u90.
        return new u11(w.get(), H.get(), p.get(), P.get(), (u90) ou.w(F0).get(), U.get(), Z.get(), c0.get(), j0.get());
    }

    @Override
    public final o11 g() {
        // Same nine values, in the same order as f(), but the result is an o11.
        return new o11(w.get(), H.get(), p.get(), P.get(), (u90) ou.w(F0).get(), U.get(), Z.get(), c0.get(), j0.get());
    }

    @Override
    public final eg0 h() {
        // Returns the value of the delegate y0, which the constructor's final statement binds.
        return y0.get();
    }

    public qu(ou parent, d20 requestModule, ah0 viewModule, ri0 listenerModule, lu marker) {
        this(parent, requestModule, viewModule, listenerModule);
    }
}
