package b.c.c.a.b;

import fi.iki.elonen.NanoWSD;

/**
 * Stand-in name for the web-server library's websocket frame.
 */
public class h {

    public final NanoWSD.WebSocketFrame frame;

    public h(NanoWSD.WebSocketFrame frame) {
        this.frame = frame;
    }

    public void b(byte[] maskingKey) {
        frame.setMaskingKey(maskingKey);
    }

    public String a() {
        return frame.getTextPayload();
    }
}
