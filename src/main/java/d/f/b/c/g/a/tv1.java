/*
 * Forwards listener registration to the gw1 that subclasses return from l().
 */
package d.f.b.c.g.a;

import java.util.concurrent.Executor;

public abstract class tv1<V> extends qv1<V> implements gw1<V> {
    public abstract gw1<? extends V> l();

    /**
     * l() is called again on every registration, so each call reaches whatever l() currently
     * returns.
     */
    @Override
    public void c(Runnable runnable, Executor executor) {
        l().c(runnable, executor);
    }
}
