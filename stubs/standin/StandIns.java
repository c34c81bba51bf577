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
}
