package b.c.c.a.b;

import fi.iki.elonen.NanoWSD;

/**
 * Stand-in name for the web-server library's websocket state.
 */
public final class d {
    public static final NanoWSD.State OPEN = NanoWSD.State.OPEN;
}
