package b.c.c.a.a;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in name for the web-server library's HTTP session: hands on to a nanohttpd session.
 */
public class d implements e {

    public final NanoHTTPD.IHTTPSession session;
    /** Request URI. */
    public final String g;
    /** Request method. */
    public final NanoHTTPD.Method h;
    /** Request headers, names in lower case. */
    public final Map<String, String> j;

    public d(NanoHTTPD.IHTTPSession session) {
        this.session = session;
        this.g = session.getUri();
        this.h = session.getMethod();
        this.j = session.getHeaders();
    }

    /** Reads the body; a raw body lands under "postData". */
    public void a(Map<String, String> files) throws IOException, NanoHTTPD.ResponseException {
        session.parseBody(files);
    }
}
