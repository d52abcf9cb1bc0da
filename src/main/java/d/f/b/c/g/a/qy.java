/*
 * get() returns lt2.a.APP_OPEN after an fd2.b not-null check, and a() returns the instance from
 * uy.a().
 */
package d.f.b.c.g.a;

public final class qy implements zc2 {
    public static qy a() {
        return uy.a();
    }

    @Override
    public final Object get() {
        lt2.a format = lt2.a.APP_OPEN;
        fd2.b(format, "Cannot return null from a non-@Nullable @Provides method");
        return format;
    }
}
