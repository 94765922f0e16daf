/*
 * Holds a public static array of three short token strings.
 */
package app.codec;

public class Codes {
    public static final String[] tokens = {"SH", "H8", "C"};
}
