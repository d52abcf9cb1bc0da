/*
 * String request that decodes the response body with the charset named in its Content-Type header
 * and passes the text to a listener. o() builds the decoded result, and I() delivers a string to
 * the listener p.
 */
package d.f.b.c.g.a;

import java.io.UnsupportedEncodingException;
import java.util.Map;

public class qx extends x<String> {
    public final Object o = new Object();
    public v6<String> p;

    public qx(int method, String url, v6<String> listener, w7 errorListener) {
        super(method, url, errorListener);
        this.p = listener;
    }

    /**
     * The listener is read under lock o but called outside it. A null listener means the response
     * is silently dropped.
     */
    public void I(String response) {
        v6<String> listener;
        synchronized (o) {
            listener = this.p;
        }
        if (listener != null) {
            listener.a(response);
        }
    }

    @Override
    public final z4<String> o(hz2 response) {
        String parsed;
        try {
            byte[] data = response.b;
            Map<String, String> headers = response.c;
            // Charset from the Content-Type header, ISO-8859-1 when none is given.
            String charset = "ISO-8859-1";
            if (headers != null) {
                String contentType = headers.get("Content-Type");
                if (contentType != null) {
                    // Index 0 is the media type, so the loop starts at 1. For example, "text/html;
                    // charset=UTF-8" yields " charset=UTF-8", which trims and splits into
                    // ["charset", "UTF-8"].
                    String[] params = contentType.split(";", 0);
                    for (int i = 1; i < params.length; i++) {
                        String[] pair = params[i].trim().split("=", 0);
                        // The name must match lowercase "charset" exactly with exactly one '=',
                        // and the first match wins. "charset=" splits to a single element and is
                        // skipped.
                        if (pair.length == 2 && pair[0].equals("charset")) {
                            charset = pair[1];
                            break;
                        }
                    }
                }
            }
            parsed = new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            byte[] data = response.b;
            parsed = new String(data);
        }
        // The decoded text is paired with the value np.a derives from the same response.
        return z4.b(parsed, np.a(response));
    }
}
