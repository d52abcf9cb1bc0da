/*
 * Parcelable error record holding a code, message, detail, an optional nested record used as the
 * cause, and an optional binder for response info. writeToParcel writes the five values under
 * field ids 1 to 5. y() and C() convert the record into library error objects, and both turn only
 * one level of nesting into a cause.
 */
package d.f.b.c.g.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public final class qv2 extends d.f.b.c.d.o.z.a {
    public static final Parcelable.Creator<qv2> CREATOR = new pv2();
    public final int b;
    public final String c;
    public final String d_4;
    public qv2 e;
    public IBinder f;

    public qv2(int b, String c, String d_4, qv2 e, IBinder f) {
        this.b = b;
        this.c = c;
        this.d_4 = d_4;
        this.e = e;
        this.f = f;
    }

    /**
     * The nested record becomes a cause built from its code, message and detail alone, so its own
     * e and f are dropped. When f is set, the binder becomes an ez2: the local interface object if
     * it is one, otherwise a gz2 wrapping the binder. With no binder, null is passed to r.c.
     */
    public final d.f.b.c.a.m C() {
        qv2 next = this.e;
        ez2 responseInfo = null;
        d.f.b.c.a.a nextError;
        if (next == null) {
            nextError = null;
        } else {
            int nextCode = next.b;
            String nextMessage = next.c;
            String nextDetail = next.d_4;
            nextError = new d.f.b.c.a.a(nextCode, nextMessage, nextDetail);
        }
        int code = this.b;
        String message = this.c;
        String detail = this.d_4;
        IBinder binder = this.f;
        if (binder != null) {
            IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IResponseInfo");
            responseInfo = localInterface instanceof ez2 ? (ez2) localInterface : new gz2(binder);
        }
        d.f.b.c.a.r info = d.f.b.c.a.r.c(responseInfo);
        return new d.f.b.c.a.m(code, message, detail, nextError, info);
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // start is the value returned by c_2.a and is handed to c_2.b after the last field.
        int start = d.f.b.c.d.o.z.c_2.a(parcel);
        d.f.b.c.d.o.z.c_2.k(parcel, 1, b);
        d.f.b.c.d.o.z.c_2.p(parcel, 2, c, false);
        d.f.b.c.d.o.z.c_2.p(parcel, 3, d_4, false);
        d.f.b.c.d.o.z.c_2.o(parcel, 4, e, flags, false);
        d.f.b.c.d.o.z.c_2.j(parcel, 5, f, false);
        d.f.b.c.d.o.z.c_2.b(parcel, start);
    }

    /**
     * Like C() but without response info, and with the same single level of nesting for the cause.
     */
    public final d.f.b.c.a.a y() {
        qv2 next = this.e;
        d.f.b.c.a.a nextError = next == null ? null : new d.f.b.c.a.a(next.b, next.c, next.d_4);
        return new d.f.b.c.a.a(b, c, d_4, nextError);
    }
}
