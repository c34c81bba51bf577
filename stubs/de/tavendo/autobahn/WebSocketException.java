// Stand-in for Autobahn Android's de.tavendo.autobahn.WebSocketException (not on Maven Central).
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }
}
