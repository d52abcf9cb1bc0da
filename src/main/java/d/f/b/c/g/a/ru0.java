/*
 * Provider whose get() reads the su0 set and the go1 value from its two providers each time and
 * returns a new pu0 built from them.
 */
package d.f.b.c.g.a;

import java.util.Set;

public final class ru0 implements zc2 {
	public final ld2<Set<su0>> a;

	public final ld2<go1> b;

	public ru0(ld2<Set<su0>> setProvider, ld2<go1> valueProvider) {
		a = setProvider;
		b = valueProvider;
	}

	public static ru0 a(ld2<Set<su0>> setProvider, ld2<go1> valueProvider) {
		return new ru0(setProvider, valueProvider);
	}

	@Override
	public final Object get() {
		Set<su0> set = a.get();
		go1 value = b.get();
		return new pu0(set, value);
	}
}
