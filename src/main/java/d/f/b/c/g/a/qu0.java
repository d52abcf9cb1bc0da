/*
 * Holds a single nu0 instance, created when the class loads, and returns it from a().
 */
package d.f.b.c.g.a;

public final class qu0 {
    public static final nu0 a = new nu0();

    public static nu0 a() {
        return a;
    }
}
