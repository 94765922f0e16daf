/*
 * Blocks the caller for a number of milliseconds through a lazily created shared instance,
 * ignoring interrupts.
 */
package app.codec;

public class Sleeper {
    public static Sleeper shared;
    public static void pause(long msec) {
        if (shared == null) shared = new Sleeper();
        shared.sleepFor(msec);
    }
    public void sleepFor(long msec) {
        try {
            Thread.sleep(msec);
        } catch (InterruptedException e) {
        }
    }
}
