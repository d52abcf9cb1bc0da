/*
 * Wires a graph of providers from one app module, one context module, a host and a settings
 * object, then hands out built objects through the overridden accessors. The constructor assigns
 * every ld2 field, and almost every new provider takes ones assigned earlier, so statement order
 * is creation order. Groups of providers are merged into sets through jd2 builders and fed to
 * aggregating providers such as r, B, I, X, b0, f0, k0, m0, p0 and w0. Accessors either return one
 * provider's get() result or construct a fresh object from several of them.
 */
package d.f.b.c.g.a;

import android.view.View;

import java.util.Set;

import org.json.JSONObject;

public final class ru extends qg0 {
	/**
	 * Kept after construction so f() and g() can read ou.w(Y0) and i() can read ou.x(Y0).
	 */
	public final ou Y0;
	/**
	 * Read again in i() through gh0.b(b).
	 */
	public final ah0 b;
	/**
	 * Read again in i() through vf0.a(c).
	 */
	public final sf0 c;
	/**
	 * A single n30 instance shared by the p, c0 and h0 providers.
	 */
	public final n30 a = new n30();
	public ld2<ib> d_4;
	public ld2<wi1> e;
	public ld2<JSONObject> f;
	public ld2<vg0> g;
	public ld2<sg0> h;
	public ld2<JSONObject> i;
	public ld2<vp2> j;
	public ld2<nx> k;
	public ld2<kx> l;
	public ld2<px> m;
	public ld2<Set<ec0<f60>>> n;
	/**
	 * Raw ld2, read only by p and c0.
	 */
	public ld2 o;
	public ld2<ec0<f60>> p;
	public ld2<Set<ec0<f60>>> q;
	public ld2<e60> r;
	public ld2<d80> s;
	public ld2<ec0<j50>> t;
	public ld2<mj1> u;
	public ld2<cj1> v;
	public ld2<yj1> w;
	public ld2<View> x;
	public ld2<gx> y;
	public ld2<ec0<j50>> z;
	public ld2<Set<ec0<j50>>> A;
	public ld2<k60> B;
	public ld2<yo0> C;
	public ld2<hu0> D;
	public ld2<ec0<mv2>> E;
	public ld2<ec0<mv2>> F;
	public ld2<ec0<mv2>> G;
	public ld2<Set<ec0<mv2>>> H;
	public ld2<i50> I;
	public ld2<Set<ec0<c60>>> J;
	public ld2<ec0<c60>> K;
	public ld2<ec0<c60>> L;
	public ld2<ec0<s70>> M;
	public ld2<b41> N;
	public ld2<ec0<s70>> O;
	public ld2<Set<ec0<s70>>> P;
	public ld2<n70> Q;
	public ld2<ec0<c60>> R;
	public ld2<ec0<c60>> S;
	/**
	 * Host-derived provider reused by U, F0, L0, N0, P0 through T0 and the O0 delegate.
	 */
	public ld2<og0> T;
	public ld2<ni0> U;
	public ld2<ec0<c60>> V;
	public ld2<Set<ec0<c60>>> W;
	public ld2<b60> X;
	public ld2<mc0> Y;
	public ld2<ec0<jc0>> Z;
	public ld2<Set<ec0<jc0>>> a0;
	public ld2<ic0> b0;
	public ld2<ec0<a70>> c0;
	public ld2<ec0<a70>> d0;
	public ld2<Set<ec0<a70>>> e0;
	public ld2<u60> f0;
	public ld2<k20> g0;
	public ld2<ec0<d.f.b.c.a.b0.a.s>> h0;
	public ld2<ec0<d.f.b.c.a.b0.a.s>> i0;
	public ld2<Set<ec0<d.f.b.c.a.b0.a.s>>> j0;
	public ld2<i70> k0;
	public ld2<Set<ec0<d.f.b.c.a.s.a>>> l0;
	public ld2<tc0> m0;
	public ld2<ec0<r90>> n0;
	public ld2<Set<ec0<r90>>> o0;
	public ld2<n90> p0;
	public ld2<ec0<y50>> q0;
	public ld2<ec0<y50>> r0;
	public ld2<Set<ec0<y50>>> s0;
	public ld2<u50> t0;
	public ld2<ec0<n50>> u0;
	public ld2<Set<ec0<n50>>> v0;
	public ld2<q50> w0;
	public ld2<String> x0;
	public ld2<e50> y0;
	public ld2<p10> z0;
	public ld2<el0> A0;
	public ld2<sh0> B0;
	public ld2<Set<ec0<yp2>>> C0;
	public ld2<Set<ec0<yp2>>> D0;
	public ld2<cc0> E0;
	public ld2<mf0> F0;
	public ld2<wg0> G0;
	public ld2<vp2> H0;
	public ld2<dy> I0;
	public ld2<th0> J0;
	public ld2<bi0> K0;
	public ld2<cg0> L0;
	public ld2<ng0> M0;
	public ld2<kh0> N0;
	/**
	 * Created as an empty wc2 so P0 through T0 can hold it before the provider it forwards to
	 * exists.
	 */
	public ld2<eg0> O0;
	public ld2<wk0> P0;
	public ld2<uk0> Q0;
	public ld2<zk0> R0;
	public ld2<pk0> S0;
	public ld2<yk0> T0;
	public ld2<uk> U0;
	public ld2<ll0> V0;
	public ld2<cc0> W0;
	public ld2<gk0> X0;

	/**
	 * Each field is passed to later factories, so it must be assigned before any line that reads
	 * it; reading an unassigned field would pass null into that factory.
	 */
	public ru(ou appModule, d20 contextModule, ah0 host, sf0 settings) {
		this.Y0 = appModule;
		this.b = host;
		this.c = settings;
		this.d_4 = ad2.a(zx.a(mu.K(appModule.w2)));
		this.e = g20.a(contextModule);
		this.f = new uf0(settings);
		// g joins the context provider e with the settings-derived f; h and i build on g, so this
		// chain must come before j, which reads i.
		this.g = ad2.a(new xg0(this.e, this.f));
		this.h = new tf0(settings, this.g);
		this.i = ad2.a(new rf0(settings, this.h));
		this.j = ad2.a(wx.a(this.e, mu.i0(appModule.w2), this.i, ef0.a()));
		this.k = ad2.a(rx.a(ou.e(appModule), this.j));
		this.l = ad2.a(ux.a(this.j, this.d_4, lm1.a()));
		this.m = ad2.a(vx.a(this.d_4, this.k, mu.D(appModule.w2), this.l, mu.n0(appModule.w2)));
		this.n = ad2.a(yx.a(this.m, nm1.a(), this.i));
		this.o = ad2.a(n40.a(ou.y(appModule), this.e, mu.J(appModule.w2)));
		this.p = ad2.a(z30.a(this.a, this.o));
		// The two numbers match the calls that follow: one a call and three b calls. Every later
		// builder follows the same rule, as hd2.a(7, 3) before seven a and three b calls, so keep
		// both numbers in step when adding a member. b takes providers of whole sets, such as n,
		// while a takes providers of single ec0 elements, such as p.
		jd2 setBuilder = hd2.a(1, 3);
		setBuilder.b(ou.A(appModule));
		setBuilder.b(ou.z(appModule));
		setBuilder.b(this.n);
		setBuilder.a(this.p);
		// q is the merged set that r aggregates.
		this.q = setBuilder.c();
		this.r = ad2.a(l60.a(this.q));
		this.s = ad2.a(h90.a());
		this.t = ad2.a(p30.a(this.s, mu.D(appModule.w2)));
		this.u = h20.a(contextModule);
		this.v = i20.a(contextModule);
		this.w = ad2.a(ck1.a(mu.L(appModule.w2), mu.Z(appModule.w2), this.e, this.v));
		this.x = hh0.a(host);
		// y takes eleven inputs, including the host view x, and is shared by z, G, S, d0 and r0,
		// each of which pairs it with nm1.a().
		this.y = ad2.a(hx.a(ou.e(appModule), nm1.a(), mu.B(appModule.w2), this.u, this.e, ou.B(appModule), this.w, this.x, mu.o0(appModule.w2), ou.C(appModule), mu.M(appModule.w2)));
		this.z = e30.a(this.y, nm1.a());
		setBuilder = hd2.a(3, 2);
		setBuilder.a(ou.F(appModule));
		setBuilder.b(ou.E(appModule));
		setBuilder.b(ou.D(appModule));
		setBuilder.a(this.t);
		setBuilder.a(this.z);
		this.A = setBuilder.c();
		this.B = ad2.a(t60.a(this.A));
		this.C = ad2.a(bp0.a(ou.e(appModule), mu.q0(appModule.w2), mu.s0(appModule.w2), this.u, this.e, mu.L(appModule.w2)));
		this.D = ad2.a(ku0.a(ou.e(appModule), mu.q0(appModule.w2), this.u, this.e, mu.L(appModule.w2), mu.k0(appModule.w2), ou.G(appModule)));
		// C and D are combined the same way for E, K, n0 and u0.
		this.E = ad2.a(x30.a(this.C, nm1.a(), this.D));
		this.F = ad2.a(m30.a(this.s, mu.D(appModule.w2)));
		this.G = f30.a(this.y, nm1.a());
		setBuilder = hd2.a(5, 2);
		setBuilder.a(ou.K(appModule));
		setBuilder.a(ou.J(appModule));
		setBuilder.b(ou.I(appModule));
		setBuilder.b(ou.H(appModule));
		setBuilder.a(this.E);
		setBuilder.a(this.F);
		setBuilder.a(this.G);
		this.H = setBuilder.c();
		this.I = ad2.a(k50.a(this.H));
		this.J = ad2.a(xx.a(this.m, nm1.a(), this.i));
		this.K = ad2.a(a40.a(this.C, nm1.a(), this.D));
		this.L = ad2.a(q30.a(this.s, mu.D(appModule.w2)));
		this.M = ad2.a(u30.a(this.s, mu.D(appModule.w2)));
		// N feeds both O here and the O0 delegate at the end of the constructor.
		this.N = ad2.a(dh0.a());
		this.O = fh0.a(this.N, nm1.a());
		setBuilder = hd2.a(2, 1);
		setBuilder.b(ou.L(appModule));
		setBuilder.a(this.M);
		setBuilder.a(this.O);
		this.P = setBuilder.c();
		// Q aggregates the P set together with the context provider e, and R then wraps Q as a set
		// element.
		this.Q = ad2.a(p70.a(this.P, this.e));
		this.R = m20.a(this.Q, nm1.a());
		this.S = g30.a(this.y, nm1.a());
		this.T = gh0.a(host);
		this.U = ad2.a(new li0(this.T, this.h));
		// V comes from settings and U, which joins the host provider T with h.
		this.V = new ag0(settings, this.U);
		setBuilder = hd2.a(7, 3);
		setBuilder.a(ou.P(appModule));
		setBuilder.a(ou.O(appModule));
		setBuilder.b(ou.N(appModule));
		setBuilder.b(ou.M(appModule));
		setBuilder.b(this.J);
		setBuilder.a(this.K);
		setBuilder.a(this.L);
		setBuilder.a(this.R);
		setBuilder.a(this.S);
		setBuilder.a(this.V);
		this.W = setBuilder.c();
		this.X = ad2.a(d60.a(this.W));
		this.Y = ad2.a(lc0.a(this.e, mu.Z(appModule.w2)));
		this.Z = c30.a(this.Y, nm1.a());
		setBuilder = hd2.a(1, 1);
		setBuilder.b(ou.Q(appModule));
		setBuilder.a(this.Z);
		this.a0 = setBuilder.c();
		this.b0 = ad2.a(kc0.a(this.a0));
		this.c0 = ad2.a(c40.a(this.a, this.o));
		this.d0 = j30.b(this.y, nm1.a());
		setBuilder = hd2.a(6, 3);
		setBuilder.a(ou.f(appModule));
		setBuilder.a(ou.W(appModule));
		setBuilder.a(ou.V(appModule));
		setBuilder.b(ou.U(appModule));
		setBuilder.b(ou.T(appModule));
		setBuilder.b(ou.S(appModule));
		setBuilder.a(ou.R(appModule));
		setBuilder.a(this.c0);
		setBuilder.a(this.d0);
		this.e0 = setBuilder.c();
		this.f0 = ad2.a(w60.a(this.e0));
		this.g0 = ad2.a(j20.a(this.B));
		this.h0 = w30.a(this.a, this.g0);
		this.i0 = ad2.a(s30.a(this.s, mu.D(appModule.w2)));
		setBuilder = hd2.a(2, 1);
		setBuilder.b(ou.g(appModule));
		setBuilder.a(this.h0);
		setBuilder.a(this.i0);
		this.j0 = setBuilder.c();
		this.k0 = ad2.a(o70.a(this.j0));
		// No single providers, only the set supplied by ou.h.
		setBuilder = hd2.a(0, 1);
		setBuilder.b(ou.h(appModule));
		this.l0 = setBuilder.c();
		this.m0 = ad2.a(zc0.a(this.l0));
		this.n0 = ad2.a(y30.a(this.C, nm1.a(), this.D));
		// No set contributions; the resulting set holds only n0.
		setBuilder = hd2.a(1, 0);
		setBuilder.a(this.n0);
		this.o0 = setBuilder.c();
		this.p0 = ad2.a(s90.a(this.o0));
		this.q0 = ad2.a(r30.a(this.s, mu.D(appModule.w2)));
		this.r0 = h30.a(this.y, nm1.a());
		setBuilder = hd2.a(2, 1);
		setBuilder.b(ou.i(appModule));
		setBuilder.a(this.q0);
		setBuilder.a(this.r0);
		this.s0 = setBuilder.c();
		this.t0 = v50.a(this.s0);
		this.u0 = ad2.a(o30.a(this.C, nm1.a(), this.D));
		setBuilder = hd2.a(1, 0);
		setBuilder.a(this.u0);
		this.v0 = setBuilder.c();
		// w0 combines the t0 aggregate with the separate v0 set.
		this.w0 = ad2.a(z50.a(this.t0, this.v0, nm1.a()));
		this.x0 = f20.a(contextModule);
		this.y0 = d50.a(this.e, this.x0, ou.j(appModule));
		// z0 draws on the r and f0 aggregates as well as y0 and s.
		this.z0 = i30.a(this.u, this.e, this.r, this.f0, ou.k(appModule), this.y0, this.s);
		this.A0 = new vf0(settings);
		this.B0 = ad2.a(new uh0(this.A0, mu.n0(appModule.w2)));
		this.C0 = ad2.a(by.a(this.m, nm1.a(), this.i));
		setBuilder = hd2.a(0, 2);
		setBuilder.b(ou.l(appModule));
		setBuilder.b(this.C0);
		this.D0 = setBuilder.c();
		this.E0 = ad2.a(fc0.a(ou.y(appModule), this.D0, this.e));
		this.F0 = ad2.a(new pf0(ou.y(appModule), ou.r(appModule), this.f, this.A0, this.T, mu.o0(appModule.w2), this.X, this.I, this.e, mu.i0(appModule.w2), ou.s(appModule), this.m, this.B0, mu.n0(appModule.w2), this.E0, mu.Z(appModule.w2)));
		this.G0 = new wf0(settings, this.F0);
		this.H0 = ad2.a(new xf0(mu.i0(appModule.w2), ef0.a()));
		this.I0 = ad2.a(new zf0(this.H0, mu.D(appModule.w2), ou.y(appModule), mu.n0(appModule.w2)));
		// J0 combines I0 and G0 with A0, and N0 then takes both J0 and K0 along with T and M0.
		this.J0 = new ci0(ou.t(appModule), this.A0, this.I0, this.G0);
		this.K0 = new ki0(ou.t(appModule), this.A0);
		this.L0 = bg0.a(this.T);
		this.M0 = ad2.a(mg0.a(this.L0));
		this.N0 = ph0.a(ou.u(appModule), ou.s(appModule), this.h, this.T, this.J0, this.K0, mu.D(appModule.w2), nm1.a(), this.M0);
		this.O0 = new wc2<>();
		// P0 through T0 each receive O0 while it still has no delegate.
		this.P0 = ad2.a(vk0.a(this.x0, this.O0, this.T));
		this.Q0 = ad2.a(sk0.a(this.x0, this.O0, this.T));
		this.R0 = ad2.a(cl0.a(this.x0, this.O0, this.T));
		this.S0 = ad2.a(qk0.a(this.O0, this.T));
		this.T0 = ad2.a(al0.a(ou.e(appModule), this.T, this.N0, this.O0));
		this.U0 = eh0.a(host, ou.e(appModule), ou.s(appModule));
		// O0 is a placeholder until the providers that depend on it exist; its delegate is set here
		wc2.a(this.O0, ad2.a(jg0.a(this.z0, mu.D(appModule.w2), this.T, this.G0, this.N0, this.h, ou.r(appModule), this.P0, this.Q0, this.R0, this.S0, this.T0, this.U0, mu.o0(appModule.w2), mu.i0(appModule.w2), ou.e(appModule), this.M0, this.N)));
		// V0 combines the I, B and k0 aggregates with two app-module providers and the context
		// providers e and v.
		this.V0 = ad2.a(new pl0(this.I, this.B, ou.v(appModule), this.k0, ou.w(appModule), this.e, this.v));
		this.W0 = ad2.a(new yf0(ou.y(appModule), this.e));
		this.X0 = ad2.a(new nk0(mu.D(appModule.w2), this.I0, this.W0));
	}

	@Override
	public final e60 a() {
		// r aggregates the merged set q.
		return r.get();
	}

	@Override
	public final k60 b() {
		return B.get();
	}

	@Override
	public final i50 c() {
		return I.get();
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
		// Builds a new u11 on each call from nine aggregates. The value from ou.w(Y0) is cast to
		// u90, so a value of any other type throws ClassCastException.
		return new u11(I.get(), X.get(), B.get(), f0.get(), ((u90) ou.w(Y0).get()), k0.get(), m0.get(), p0.get(), w0.get());
	}

	@Override
	public final o11 g() {
		// Same nine arguments in the same order as f(), but wrapped in an o11.
		return new o11(I.get(), X.get(), B.get(), f0.get(), ((u90) ou.w(Y0).get()), k0.get(), m0.get(), p0.get(), w0.get());
	}

	@Override
	public final eg0 h() {
		// Resolves through the delegate that the constructor sets on O0 near its end.
		return O0.get();
	}

	@Override
	public final bl0 i() {
		// Builds a new bl0 on each call. T0 is passed through ad2.b instead of calling get() on it
		// as the other accessors do.
		return new bl0(ye0.b(ou.x(Y0)), gh0.b(b), vf0.a(c), ad2.b(T0));
	}

	@Override
	public final ll0 j() {
		return V0.get();
	}

	@Override
	public final gk0 k() {
		return X0.get();
	}

	public ru(ou appModule, d20 contextModule, ah0 host, sf0 settings, lu lifecycle) {
		this(appModule, contextModule, host, settings);
	}
}
