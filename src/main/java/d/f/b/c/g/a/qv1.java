/*
 * Implements Future by forwarding cancel, both get variants, isCancelled and isDone to the future
 * returned by g(). Each forwarded method calls g() again, so these methods act on one future only
 * while g() keeps returning the same one.
 */
package d.f.b.c.g.a;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class qv1<V> extends dt1 implements Future<V> {
    @Override
    public boolean cancel(boolean mayInterruptIfRunning) {
        return g().cancel(mayInterruptIfRunning);
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        return g().get();
    }

    @Override
    public boolean isCancelled() {
        return g().isCancelled();
    }

    @Override
    public boolean isDone() {
        return g().isDone();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return g().get(timeout, unit);
    }

    /**
     * Source of the forwarded future; it is called once for each Future method call.
     */
    public abstract Future<? extends V> g();
}
