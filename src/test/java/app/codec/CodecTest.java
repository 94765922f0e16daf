/*
 * Checks that StringDecoder.decode swaps commas, carets and tildes for their substitutes and
 * returns null for null, and that Sleeper.pause waits at least as long as asked.
 */
package app.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CodecTest {

    @Test
    public void decodeReplacesCommaCaretAndTilde() {
        assertEquals("a" + StringDecoder.commaSub + "b" + StringDecoder.caretSub + "c" + StringDecoder.tildeSub,
                StringDecoder.decode("a,b^c~"));
        assertNull(StringDecoder.decode(null));
    }

    @Test
    public void pauseWaitsTheGivenTime() {
        long start = System.nanoTime();
        Sleeper.pause(50);
        // 50 ms is 50,000,000 ns.
        assertTrue(System.nanoTime() - start >= 50_000_000L);
    }
}
