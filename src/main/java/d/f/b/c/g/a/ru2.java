/*
 * Declares nothing beyond implementing x72 typed on lt2.a.
 */
package d.f.b.c.g.a;

public final class ru2 implements x72<lt2.a> {
}
