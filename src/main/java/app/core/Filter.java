package app.core;

/**
 * Decides whether a block of bytes is accepted.
 */
public interface Filter {
    boolean accept(byte[] data);
}
