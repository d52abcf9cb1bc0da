/*
 * On S(), calls m0() on host.N() when it is non-null, calling N() again for that call.
 */
package d.f.b.c.g.a;

public final class qy0 implements c60 {
    public final qr b;

    @Override
    public final void S() {
        qr host = this.b;
        if (host.N() != null) {
            host.N().m0();
        }
    }

    public qy0(qr host) {
        this.b = host;
    }
}
