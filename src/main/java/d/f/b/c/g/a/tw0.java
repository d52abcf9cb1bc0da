/*
 * Provides new uw0 objects: a() delegates to ww0.a(), and get() builds a new uw0 each time.
 */
package d.f.b.c.g.a;

public final class tw0 implements zc2 {
    public static tw0 a() {
        return ww0.a();
    }

    @Override
    public final Object get() {
        return new uw0();
    }
}
