/*
 * Provider that creates a new cg on every get(), after passing it to fd2.b with a not-null
 * message.
 */
package d.f.b.c.g.a;

public final class qw implements zc2 {
    public static cg a() {
        cg instance = new cg();
        fd2.b(instance, "Cannot return null from a non-@Nullable @Provides method");
        return instance;
    }

    @Override
    public final Object get() {
        return a();
    }
}
