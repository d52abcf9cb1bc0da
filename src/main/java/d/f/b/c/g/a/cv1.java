/*
 * Declares an empty final class with no fields or methods.
 */
package d.f.b.c.g.a;

public final class cv1 {}
