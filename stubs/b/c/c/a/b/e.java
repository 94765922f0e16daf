package b.c.c.a.b;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Stand-in name for the web-server library's websocket server: nanohttpd's NanoWSD, its
 * websocket and HTTP handlers and its life-cycle calls under the short names.
 */
public abstract class e extends NanoWSD {

    public e(int port) {
        super(port);
    }

    /** Opens a websocket for the session, or gives null. */
    public abstract f d(b.c.c.a.a.e session);

    /** Answers a plain HTTP request. */
    public abstract b.c.c.a.a.i.c_2 b(b.c.c.a.a.e session);

    @Override
    protected WebSocket openWebSocket(IHTTPSession session) {
        return d(new b.c.c.a.a.d(session));
    }

    @Override
    protected Response serveHttp(IHTTPSession session) {
        return b(new b.c.c.a.a.d(session));
    }

    public void c() throws IOException {
        start();
    }

    public boolean b() {
        return isAlive();
    }

    public void a() {
        closeAllConnections();
    }

    public void d() {
        stop();
    }

    public void a(SSLServerSocketFactory factory, String[] protocols) {
        makeSecure(factory, protocols);
    }
}
