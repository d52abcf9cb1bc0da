/*
 * Wires a large object graph in the constructor. Each ld2 field is built from module accessors
 * (dv.* and mu.* on module.x2), the request context, the client scope and fields assigned above
 * it. Groups of sources are merged into set-typed fields through jd2 builders and then wrapped
 * into aggregate objects such as u, E, L, X and b0. The overriding accessors return one of those
 * fields via get(), or read several of them to build a composite (u11, o11, b21, nz). l() rebuilds
 * the twelve-entry source list on every call instead of reading the D0 field.
 */
package d.f.b.c.g.a;

import android.content.Context;
import android.view.View;

import java.util.Set;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public final class cv extends qz {
    /**
     * Kept after construction so that f(), g(), i() and l() can reach dv accessors and a1.x2 when
     * they are called.
     */
    public final dv a1;
    /**
     * Created at field initialization, before the constructor body runs, so the h-based chains (i,
     * h0) and j0 can take it as an argument.
     */
    public final n30 a = new n30();
    /**
     * Also initialized before the body, because s is built from it together with r.
     */
    public final cn0 b = new cn0();
    /**
     * The client scope passed in. i() and l() use it to rebuild objects outside the constructor.
     */
    public final vz c;
    /**
     * The request context. i() and l() read it again through g20.b, h20.b and f20.b.
     */
    public final d20 d_4;
    /**
     * Assigned at the top of the constructor body. V0 is built from it much later, so it must
     * exist by then.
     */
    public final l30 e;
    /**
     * Assigned at the top of the constructor body and consumed by U0.
     */
    public final g50 f;
    public ld2<wi1> g;
    public ld2 h;
    public ld2<ec0<f60>> i;
    public ld2<ib> j;
    public ld2<JSONObject> k;
    public ld2<vp2> l;
    public ld2<nx> m;
    public ld2<kx> n;
    public ld2<px> o;
    public ld2<Set<ec0<f60>>> p;
    public ld2<qr> q;
    public ld2<an0> r;
    public ld2<ec0<f60>> s;
    public ld2<Set<ec0<f60>>> t;
    public ld2<e60> u;
    public ld2<d80> v;
    public ld2<ec0<j50>> w;
    public ld2<mj1> x;
    public ld2<cj1> y;
    public ld2<yj1> z;
    public ld2<View> A;
    public ld2<gx> B;
    public ld2<ec0<j50>> C;
    public ld2<Set<ec0<j50>>> D;
    public ld2<k60> E;
    public ld2<yo0> F;
    public ld2<hu0> G;
    public ld2<ec0<mv2>> H;
    public ld2<ec0<mv2>> I;
    public ld2<ec0<mv2>> J;
    public ld2<Set<ec0<mv2>>> K;
    public ld2<i50> L;
    public ld2<f10> M;
    public ld2<ec0<c60>> N;
    public ld2<ec0<c60>> O;
    public ld2<ec0<c60>> P;
    public ld2<ec0<s70>> Q;
    public ld2<Set<ec0<s70>>> R;
    public ld2<n70> S;
    public ld2<ec0<c60>> T;
    public ld2<ec0<c60>> U;
    public ld2<Set<ec0<c60>>> V;
    public ld2<Set<ec0<c60>>> W;
    public ld2<b60> X;
    public ld2<mc0> Y;
    public ld2<ec0<jc0>> Z;
    public ld2<Set<ec0<jc0>>> a0;
    public ld2<ic0> b0;
    public ld2<ec0<f70>> c0;
    public ld2<ec0<f70>> d0;
    public ld2<Set<ec0<f70>>> e0;
    public ld2<e70> f0;
    public ld2<h10> g0;
    public ld2<ec0<a70>> h0;
    public ld2<k20> i0;
    public ld2<ec0<d.f.b.c.a.b0.a.s>> j0;
    public ld2<ec0<d.f.b.c.a.b0.a.s>> k0;
    public ld2<Set<ec0<d.f.b.c.a.b0.a.s>>> l0;
    public ld2<i70> m0;
    public ld2<Set<ec0<d.f.b.c.a.s.a>>> n0;
    public ld2<tc0> o0;
    public ld2<ec0<r90>> p0;
    public ld2<Set<ec0<r90>>> q0;
    public ld2<n90> r0;
    public ld2<ec0<y50>> s0;
    public ld2<ec0<y50>> t0;
    public ld2<Set<ec0<y50>>> u0;
    public ld2<u50> v0;
    public ld2<ec0<n50>> w0;
    public ld2<Set<ec0<n50>>> x0;
    public ld2<q50> y0;
    public ld2<Set<ec0<a70>>> z0;
    public ld2<ec0<a70>> A0;
    public ld2<ec0<a70>> B0;
    public ld2<ec0<a70>> C0;
    public ld2<Set<ec0<a70>>> D0;
    public ld2<u60> E0;
    public ld2<String> F0;
    public ld2<e50> G0;
    public ld2<p10> H0;
    public ld2<zi1> I0;
    public ld2<n10> J0;
    public ld2<c31> K0;
    public ld2 L0;
    public ld2<nz> M0;
    public ld2<Set<ec0<yp2>>> N0;
    public ld2<uk> O0;
    public ld2<l10> P0;
    public ld2<ec0<yp2>> Q0;
    public ld2<Set<ec0<yp2>>> R0;
    public ld2<Set<ec0<yp2>>> S0;
    public ld2<cc0> T0;
    public ld2<pk> U0;
    public ld2<d.f.b.c.a.b0.c_2> V0;
    public ld2<ec0<o90>> W0;
    public ld2<Set<ec0<o90>>> X0;
    public ld2<j90> Y0;
    public ld2<nm0> Z0;

    /**
     * The statements run strictly top to bottom. Every assignment reads only fields assigned above
     * it, so moving a line above one of its inputs would pass null into that factory.
     */
    public cv(dv module, d20 adRequestContext, vz clientScope) {
        this.a1 = module;
        this.c = clientScope;
        this.d_4 = adRequestContext;

        e = new l30();
        f = new g50();

        g = g20.a(adRequestContext);
        h = ad2.a(n40.a(dv.f(module), g, mu.J(module.x2)));
        i = ad2.a(z30.a(a, h));
        j = ad2.a(zx.a(mu.K(module.x2)));
        k = ad2.a(ey.a(g));
        l = ad2.a(wx.a(g, mu.i0(module.x2), k, q00.a()));
        m = ad2.a(rx.a(dv.N(module), l));
        n = ad2.a(ux.a(l, j, (ld2) lm1.a()));
        o = ad2.a(vx.a(j, m, mu.D(module.x2), n, mu.n0(module.x2)));
        p = ad2.a(yx.a(o, (ld2) nm1.a(), k));
        // Shared by r, M and L0, so all three see the same q instance.
        q = new l00(clientScope);
        r = dn0.a(q);
        s = fn0.a(b, r);
        {
            // Each hd2.a call passes the number of a() calls, then the number of b() calls, made
            // on that builder. a() adds a single ec0-typed source and b() adds a Set-typed source.
            // Here that is two a() calls (i, s) and three b() calls (dv.P, dv.O, p), giving
            // hd2.a(2, 3). Keep both counts in step when adding an entry.
            jd2 builder = hd2.a(2, 3);
            builder.b(dv.P(module));
            builder.b(dv.O(module));
            builder.a(i);
            builder.b(p);
            builder.a(s);
            t = builder.c();
        }
        u = ad2.a(l60.a(t));
        v = ad2.a(h90.a());
        w = ad2.a(p30.a(v, mu.D(module.x2)));
        x = h20.a(adRequestContext);
        y = i20.a(adRequestContext);
        z = ad2.a(ck1.a(mu.L(module.x2), mu.Z(module.x2), g, y));
        A = new zz(clientScope);
        {
            // B feeds C, J, U, t0 and C0 here, and l() also reads it through j30.a.
            ld2<gx> adProvider1 = ad2.a(hx.a(dv.N(module), (ld2) nm1.a(), mu.B(module
                    .x2), x, g, dv.Q(module), z, A, mu
                    .o0(module.x2), dv.R(module), mu.M(module.x2)));
            this.B = adProvider1;
        }
        // Reads B, so it must stay below the block that assigns B.
        C = e30.a(B, (ld2) nm1.a());
        {
            jd2 builder = hd2.a(3, 2);
            builder.a(dv.U(module));
            builder.b(dv.T(module));
            builder.b(dv.S(module));
            builder.a(w);
            builder.a(C);
            D = builder.c();
        }
        E = ad2.a(t60.a(D));
        F = ad2.a(bp0.a(dv.N(module),
                mu.q0(module.x2),
                mu.s0(module.x2),
                x,
                g,
                mu.L(module.x2)));
        G = ad2.a(ku0.a(dv.N(module),
                mu.q0(module.x2),
                x,
                g,
                mu.L(module.x2),
                mu.k0(module.x2),
                dv.V(module)));
        H = ad2.a(x30.a(F, (ld2) nm1.a(), G));
        I = ad2.a(m30.a(v, mu.D(module.x2)));
        J = f30.a(B, (ld2) nm1.a());
        {
            // This is five a() calls (dv.Z, dv.Y, H, I, J) and two b() calls (dv.X, dv.W).
            jd2 builder = hd2.a(5, 2);
            builder.a(dv.Z(module));
            builder.a(dv.Y(module));
            builder.b(dv.X(module));
            builder.b(dv.W(module));
            builder.a(H);
            builder.a(I);
            builder.a(J);
            K = builder.c();
        }
        L = ad2.a(k50.a(K));
        {
            ld2<f10> reportProvider1 = ad2.a(new e10(dv.N(module),
                    q,
                    g,
                    mu.i0(module.x2)));
            this.M = reportProvider1;
        }
        // Reads M, so it cannot move above the block that assigns M.
        N = new f00(clientScope, M);
        O = ad2.a(a40.a(F, (ld2) nm1.a(), G));
        P = ad2.a(q30.a(v, mu.D(module.x2)));
        Q = ad2.a(u30.a(v, mu.D(module.x2)));
        {
            jd2 builder = hd2.a(1, 1);
            builder.b(dv.a0(module));
            builder.a(Q);
            R = builder.c();
        }
        S = ad2.a(p70.a(R, g));
        T = m20.a(S, (ld2) nm1.a());
        U = g30.a(B, (ld2) nm1.a());
        V = ad2.a(xx.a(o, (ld2) nm1.a(), k));
        {
            // This is seven a() calls (dv.h, dv.g, N, O, P, T, U) and three b() calls (dv.c0,
            // dv.b0, V), hence hd2.a(7, 3).
            jd2 builder = hd2.a(7, 3);
            builder.a(dv.h(module));
            builder.a(dv.g(module));
            builder.b(dv.c0(module));
            builder.b(dv.b0(module));
            builder.a(N);
            builder.a(O);
            builder.a(P);
            builder.a(T);
            builder.a(U);
            builder.b(V);
            W = builder.c();
        }
        X = ad2.a(d60.a(W));
        Y = ad2.a(lc0.a(g, mu.Z(module.x2)));
        Z = c30.a(Y, (ld2) nm1.a());
        {
            jd2 builder = hd2.a(1, 1);
            builder.b(dv.i(module));
            builder.a(Z);
            a0 = builder.c();
        }
        b0 = ad2.a(kc0.a(a0));
        c0 = ad2.a(t30.a(v, mu.D(module.x2)));
        d0 = l20.a(S, (ld2) nm1.a());
        {
            jd2 builder = hd2.a(2, 1);
            builder.b(dv.j(module));
            builder.a(c0);
            builder.a(d0);
            e0 = builder.c();
        }
        f0 = ad2.a(g70.a(e0));
        // Combines g with X and f0, so all three must already be assigned.
        g0 = ad2.a(g10.a(g, X, f0));
        h0 = ad2.a(c40.a(a, h));
        i0 = ad2.a(j20.a(E));
        j0 = w30.a(a, i0);
        k0 = ad2.a(s30.a(v, mu.D(module.x2)));
        {
            jd2 builder = hd2.a(2, 1);
            builder.b(dv.k(module));
            builder.a(j0);
            builder.a(k0);
            l0 = builder.c();
        }
        m0 = ad2.a(o70.a(l0));
        {
            // Holds only one Set-typed source, so the a() count is zero.
            jd2 builder = hd2.a(0, 1);
            builder.b(dv.l(module));
            n0 = builder.c();
        }
        o0 = ad2.a(zc0.a(n0));
        p0 = ad2.a(y30.a(F, (ld2) nm1.a(), G));
        {
            // The reverse case: one single source and no set.
            jd2 builder = hd2.a(1, 0);
            builder.a(p0);
            q0 = builder.c();
        }
        r0 = ad2.a(s90.a(q0));
        s0 = ad2.a(r30.a(v, mu.D(module.x2)));
        t0 = h30.a(B, (ld2) nm1.a());
        {
            jd2 builder = hd2.a(2, 1);
            builder.b(dv.m(module));
            builder.a(s0);
            builder.a(t0);
            u0 = builder.c();
        }
        v0 = v50.a(u0);
        w0 = ad2.a(o30.a(F, (ld2) nm1.a(), G));
        {
            jd2 builder = hd2.a(1, 0);
            builder.a(w0);
            x0 = builder.c();
        }
        y0 = ad2.a(z50.a(v0, (hd2) x0, (ld2) nm1.a()));
        {
            // The same object is also handed to N0 further down, so z0 and N0 share g0.
            ld2<h10> bannerLoader1 = g0;
            z0 = new c00(clientScope, bannerLoader1);
            A0 = new e00(clientScope, M);
            B0 = new d00(clientScope,
                    dv.f(module),
                    mu.i0(module.x2),
                    g,
                    dv.r(module));
            C0 = j30.b(B, (ld2) nm1.a());
            // Twelve entries: eight a() calls (dv.K, dv.J, dv.I, dv.F, A0, B0, h0, C0) and four
            // b() calls (dv.v, dv.u, dv.t, z0). l() adds the same kinds of source in its own list.
            jd2 builder = hd2.a(8, 4);
            builder.a(dv.K(module));
            builder.a(dv.J(module));
            builder.a(dv.I(module));
            builder.b(dv.v(module));
            builder.b(dv.u(module));
            builder.b(dv.t(module));
            builder.a(dv.F(module));
            builder.b(z0);
            builder.a(A0);
            builder.a(B0);
            builder.a(h0);
            builder.a(C0);
            D0 = builder.c();
        }
        // Wraps the merged D0 set with the client scope. l() produces a u60 the same way, through
        // wz.a, at call time.
        E0 = new wz(clientScope, (hd2) D0);
        F0 = f20.a(adRequestContext);
        G0 = d50.a(g, (f20) F0, dv.L(module));
        H0 = i30.a(x,
                g,
                u,
                E0,
                dv.w(module),
                G0,
                v);
        {
            ld2<zi1> viewFactory1 = new yz(clientScope);
            this.I0 = viewFactory1;
        }
        J0 = new b00(clientScope);
        // Delegate provider, wired to its target once M0 exists (cyclic dependency)
        K0 = new wc2<>();
        // Receives K0 while K0 still has no target; the target is only attached after M0 is built
        // from L0.
        L0 = new rz((i30) H0,
                dv.f(module),
                I0,
                A,
                q,
                J0,
                dv.x(module),
                b0,
                K0,
                mu.D(module.x2));
        M0 = new a00(clientScope, (rz) L0);
        // This call must run after M0 is assigned. b31 takes M0, which depends on L0, which in
        // turn holds K0, so attaching it earlier would pass null.
        wc2.a(K0, new b31(dv.f(module),
                dv.y(module),
                dv.r(module),
                M0));
        N0 = new h00(clientScope, g0);
        O0 = new g00(clientScope, dv.N(module), dv.r(module));
        P0 = ad2.a(new k10((g00) O0));
        Q0 = new j00(clientScope, P0, (ld2) nm1.a());
        R0 = ad2.a(by.a(o, (ld2) nm1.a(), k));
        {
            // One a() call (Q0) and three b() calls (dv.z, N0, R0).
            jd2 builder = hd2.a(1, 3);
            builder.b(dv.z(module));
            builder.b(N0);
            builder.a(Q0);
            builder.b(R0);
            S0 = builder.c();
        }
        T0 = ad2.a(fc0.a(dv.f(module), S0, g));
        U0 = ad2.a(f50.a(f,
                dv.f(module),
                mu.i0(module.x2),
                g,
                mu.N(module.x2)));
        V0 = ad2.a(k30.a(e, dv.f(module), U0));
        W0 = new i00(clientScope, dv.A(module));
        {
            jd2 builder = hd2.a(1, 1);
            builder.b(dv.B(module));
            builder.a(W0);
            X0 = builder.c();
        }
        Y0 = ad2.a(l90.a(X0));
        // Takes seventeen inputs, most of them fields built above. h() returns the resulting
        // value.
        Z0 = ad2.a(xm0.a(L,
                E,
                dv.C(module),
                m0,
                dv.D(module),
                mu.D(module.x2),
                T0,
                o,
                V0,
                u,
                U0,
                mu.o0(module.x2),
                Y0,
                mu.L(module.x2),
                mu.Z(module.x2),
                mu.s0(module.x2),
                mu.k0(module.x2)));
    }

    @Override
    public final e60 a() {
        return u.get();
    }

    @Override
    public final k60 b() {
        return E.get();
    }

    @Override
    public final i50 c() {
        return L.get();
    }

    @Override
    public final b60 d() {
        return X.get();
    }

    @Override
    public final ic0 e() {
        return b0.get();
    }

    @Override
    public final u11 f() {
        // Reads nine values in a fixed order and passes them positionally to u11. The processor
        // comes from l(), so a fresh u60 is built on each call.
        i50 eventCollectorSource = L.get();
        b60 urlSource = X.get();
        k60 requestSource = E.get();
        u60 processor = l();
        // The dv.D source is read through a1 and cast to u90. The same dv.D source is also an
        // input to Z0.
        u90 navigator = (u90) dv.D(a1).get();
        i70 eventListSources = m0.get();
        tc0 consentSources = o0.get();
        n90 reportSources = r0.get();
        q50 trackerSources = y0.get();

        return new u11(eventCollectorSource,
                urlSource,
                requestSource,
                processor,
                navigator,
                eventListSources,
                consentSources,
                reportSources,
                trackerSources);
    }

    /**
     * Gathers exactly the same nine inputs as f(); only the constructed type differs (o11).
     */
    @Override
    public final o11 g() {
        i50 eventCollectorSource = L.get();
        b60 urlSource = X.get();
        k60 requestSource = E.get();
        u60 processor = l();
        u90 navigator = (u90) dv.D(a1).get();
        i70 eventListSources = m0.get();
        tc0 consentSources = o0.get();
        n90 reportSources = r0.get();
        q50 trackerSources = y0.get();

        return new o11(eventCollectorSource,
                urlSource,
                requestSource,
                processor,
                navigator,
                eventListSources,
                consentSources,
                reportSources,
                trackerSources);
    }

    @Override
    public final nm0 h() {
        return Z0.get();
    }

    @Override
    public final nz i() {
        // Does not read the M0 field. It calls the static factories directly, so p10, e50 and the
        // l() list are newly constructed on every call. K0 is passed through ad2.b, and the
        // Context and Executor are read from the module's sources.
        return a00.a(c,
                rz.a(new p10(h20.b(d_4),
                        g20.b(d_4),
                        u.get(),
                        l(),
                        dv.G(a1).n(),
                        new e50(g20.b(d_4),
                                f20.b(d_4),
                                (uw0) dv
                                        .L(a1)
                                        .get()),
                        v.get()),
                        (Context) dv.f(a1).get(),
                        yz.a(c),
                        zz.a(c),
                        c.b(),
                        b00.a(c),
                        ye0.b(dv.M(a1)),
                        b0.get(),
                        ad2.b(K0),
                        (Executor) mu.D(a1.x2).get()));
    }

    @Override
    public final cc0 j() {
        return T0.get();
    }

    @Override
    public final b21 k() {
        // Builds b21 from five values that are all read from fields assigned in the constructor.
        return a21.a(L.get(),
                X.get(),
                b0.get(),
                T0.get(),
                o.get());
    }

    /**
     * Assembles the same kinds of source that D0 merges, but reads their current values instead of
     * the set field. It wraps the result with the scope through wz.a.
     */
    public final u60 l() {
        vz scope = c;
        // The capacity 12 equals the number of entries added below: eight b() calls and four c()
        // calls.
        it1 builder = ot1.H(12);
        // b() takes one value, here cast to ec0. c() takes the collections returned by dv.H,
        // wa0.b, oa0.b and c00.a.
        builder.b((ec0) dv.K(a1).get());
        builder.b((ec0) dv.J(a1).get());
        builder.b((ec0) dv.I(a1).get());
        builder.c(dv.H(a1));
        builder.c(wa0.b(dv.G(a1)));
        builder.c(oa0.b(dv.G(a1)));
        builder.b((ec0) dv.F(a1).get());
        builder.c(c00.a(c, g0.get()));
        builder.b(e00.a(c, M.get()));
        builder.b(d00.a(c,
                (Context) dv.f(a1).get(),
                cu.a(mu.U(a1.x2)),
                g20.b(d_4),
                c50.b(dv.E(
                        a1))));
        builder.b(h0.get());
        builder.b(j30.a(B.get(), nm1.b()));

        // The builder is cast to rt1 to reach f(), and the result is handed to wz.a.
        return wz.a(scope, ((rt1) builder).f());
    }

    /**
     * The accessor argument is ignored; construction is fully delegated to the three-argument
     * constructor.
     */
    public cv(dv module, d20 adRequestContext, vz clientScope, lu accessor) {
        this(module, adRequestContext, clientScope);
    }
}
