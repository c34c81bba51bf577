/*
 * Stand-in: starts the local replacements of the app's servers (API over HTTP, chat and room
 * websocket relay) on this machine, once per process. The host runner and the tests call start().
 * Ports: system properties standin.port (HTTP, default 18080) and standin.ws.port (default 18081).
 */
package standin;

public final class StandIns {

    private StandIns() {
    }

    public static synchronized void start() {
        System.setProperty("standin.host", System.getProperty("standin.host", "127.0.0.1"));
        ApiServer.start(Integer.getInteger("standin.port", 18080));
        RelayServer.start(Integer.getInteger("standin.ws.port", 18081));
    }

    /**
     * Whether the IM server (RelayServer) keeps users a and b as friends, as its static
     * areFriends(String, String) tells; false while it keeps no friendships. The API server's
     * replies learn of friendships here only.
     */
    static boolean areFriends(long a, long b) {
        try {
            return (Boolean) RelayServer.class.getMethod("areFriends", String.class, String.class).invoke(null, String.valueOf(a), String.valueOf(b));
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }
}
