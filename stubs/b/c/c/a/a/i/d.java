package b.c.c.a.a.i;

import fi.iki.elonen.NanoHTTPD;

/**
 * Stand-in name for the web-server library's response status.
 */
public final class d {
    public static final NanoHTTPD.Response.Status OK = NanoHTTPD.Response.Status.OK;
}
