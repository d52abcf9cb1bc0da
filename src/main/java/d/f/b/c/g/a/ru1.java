package d.f.b.c.g.a;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

/**
 * Subclass of pu1 that runs the fallback function as an hs1 when the input fails with
 * exceptionType.
 */
public final class ru1<V, X extends Throwable> extends pu1 {
	public ru1(gw1<? extends V> input, Class<X> exceptionType, hs1<? super X, ? extends V> fallback) {
		super(input, exceptionType, fallback);
	}

	@Override
	public final void I(@NullableDecl Object value) {
		i((V) value);
	}

	@NullableDecl
	@Override
	public final Object K(Object object, Throwable throwable) {
		// The object argument is the fallback given to the constructor. Its result becomes the
		// value of this future.
		return ((hs1) object).a(throwable);
	}
}
