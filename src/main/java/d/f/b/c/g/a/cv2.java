/*
 * Declares a final class implementing x72 of cu2.a, with no members.
 */
package d.f.b.c.g.a;

public final class cv2 implements x72<cu2.a> {}
