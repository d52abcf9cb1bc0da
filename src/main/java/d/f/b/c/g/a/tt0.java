/*
 * Passes a JSONObject back unchanged after handing a1.m a fixed label and then the object's text
 * indented by two spaces, and field a holds a shared instance.
 */
package d.f.b.c.g.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class tt0 implements ym1 {
    public static final ym1 a = new tt0();

    @Override
    public final Object a(Object obj) throws JSONException {
        JSONObject signals = (JSONObject) obj;
        d.f.b.c.a.b0.b.a1.m("Ad request signals:");
        // toString(2) can throw JSONException, which the method declares rather than catching.
        d.f.b.c.a.b0.b.a1.m(signals.toString(2));
        return signals;
    }
}
