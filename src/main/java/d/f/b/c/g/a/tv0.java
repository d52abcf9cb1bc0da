/*
 * Updates a yt2.a builder by editing a copy of its nested wt2 part and storing that copy back.
 */
package d.f.b.c.g.a;

public final class tv0 implements ct2 {
    public final ku2 a;

    public tv0(ku2 value) {
        this.a = value;
    }

    @Override
    public final void a(yt2.a builder) {
        // The nested builder is obtained from builder.x().B(), given the stored ku2 through p, and
        // then passed back with q.
        wt2.a nestedBuilder = builder.x().B();
        nestedBuilder.p(this.a);
        builder.q(nestedBuilder);
    }
}
