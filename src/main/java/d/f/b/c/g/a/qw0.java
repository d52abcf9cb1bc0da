/*
 * Adapts an nw0 of one type to another. a() forwards to the wrapped nw0 unchanged, and b() runs
 * the wrapped b() and maps its gw1 result through the hs1 b using uv1.j with dn.a.
 */
package d.f.b.c.g.a;

public final class qw0<DelegateT, AdapterT> implements nw0<AdapterT> {
    public final nw0<DelegateT> a;
    public final hs1<DelegateT, AdapterT> b;

    public qw0(nw0<DelegateT> a, hs1<DelegateT, AdapterT> b) {
        this.a = a;
        this.b = b;
    }

    @Override
    public final boolean a(mj1 request, wi1 response) {
        return a.a(request, response);
    }

    @Override
    public final gw1<AdapterT> b(mj1 request, wi1 response) {
        return uv1.j(a.b(request, response), b, dn.a);
    }
}
