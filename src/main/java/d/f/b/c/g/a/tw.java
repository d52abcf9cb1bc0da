/*
 * Declares a single factory-style method that turns an rh and an int into a ub1, which tu extends.
 */
package d.f.b.c.g.a;

public interface tw {
    ub1 a(rh params, int value);
}
