package b.c.c.a.a.i;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Stand-in name for the web-server library's response (NanoHTTPD's Response), with its header map.
 */
public class c_2 extends NanoHTTPD.Response {

    /** Headers; each one put here is sent with the response. */
    public final HashMap<String, String> c = new HashMap<String, String>() {
        @Override
        public String put(String name, String value) {
            addHeader(name, value);
            return super.put(name, value);
        }
    };

    public c_2(NanoHTTPD.Response.IStatus status, String mimeType, InputStream data, long totalBytes) {
        super(status, mimeType, data, totalBytes);
    }
}
