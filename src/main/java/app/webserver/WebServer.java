/*
 * An empty marker type: it declares no methods to implement.
 */
package app.webserver;

public interface WebServer {}
