package b.c.c.a.a;

/**
 * Stand-in name for the web-server library's HTTP session interface (NanoHTTPD's IHTTPSession).
 */
public interface e {
}
