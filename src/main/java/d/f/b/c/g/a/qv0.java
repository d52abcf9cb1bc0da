/*
 * Applies the stored eu2 to a yt2.a builder through its t method.
 */
package d.f.b.c.g.a;

public final class qv0 implements ct2 {
    public final eu2 a;

    @Override
    public final void a(yt2.a builder) {
        builder.t(a);
    }

    public qv0(eu2 value) {
        a = value;
    }
}
