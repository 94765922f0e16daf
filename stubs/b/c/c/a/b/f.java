package b.c.c.a.b;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;

/**
 * Stand-in name for the web-server library's websocket: a nanohttpd websocket whose callbacks
 * carry the short names.
 */
public abstract class f extends NanoWSD.WebSocket {

    /** Current state, kept in step with the socket's callbacks. */
    public NanoWSD.State f;

    public f(b.c.c.a.a.e session) {
        super(((b.c.c.a.a.d) session).session);
        f = NanoWSD.State.UNCONNECTED;
    }

    public void a(String text) throws IOException {
        send(text);
    }

    public abstract void a();

    public abstract void b(h message);

    public abstract void a(IOException reason);

    @Override
    protected void onOpen() {
        f = NanoWSD.State.OPEN;
        a();
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        f = NanoWSD.State.CLOSED;
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame message) {
        b(new h(message));
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {
    }

    @Override
    protected void onException(IOException exception) {
        f = isOpen() ? NanoWSD.State.OPEN : NanoWSD.State.CLOSED;
        a(exception);
    }
}
