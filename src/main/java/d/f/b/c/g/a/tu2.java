/*
 * Declares a class that implements x72 for rt2.b_2 and adds no members of its own.
 */
package d.f.b.c.g.a;

public final class tu2 implements x72<rt2.b_2> {
}
