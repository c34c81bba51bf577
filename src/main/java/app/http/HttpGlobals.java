package app.http;

/**
 * The HTTP client in use, set when the request settings are created (NetWorkManager reads it).
 */
public final class HttpGlobals {

    public static Object client;

    private HttpGlobals() {
    }
}
