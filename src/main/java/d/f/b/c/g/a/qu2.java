/*
 * Accepts an int exactly when lt2.a.zzbw returns a non-null value for it.
 */
package d.f.b.c.g.a;

public final class qu2 implements a82 {
    public static final a82 a_4 = new qu2();

    @Override
    public final boolean a(int i) {
        return lt2.a.zzbw(i) != null;
    }
}
