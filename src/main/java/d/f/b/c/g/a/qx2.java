/*
 * Binder interface whose O5 takes a wrapper, a name, a zb and an int and returns an IBinder.
 */
package d.f.b.c.g.a;

import android.os.IBinder;
import android.os.IInterface;

public interface qx2 extends IInterface {
    IBinder O5(d.f.b.c.e.a wrapper, String name, zb creator, int version);
}
