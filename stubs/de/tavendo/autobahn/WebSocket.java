// Stand-in for Autobahn Android's de.tavendo.autobahn.WebSocket (not on Maven Central):
// the connection interface and its event handler, as the app calls them.
package de.tavendo.autobahn;

public interface WebSocket {

    interface ConnectionHandler {
        int CLOSE_NORMAL = 1;
        int CLOSE_CANNOT_CONNECT = 2;
        int CLOSE_CONNECTION_LOST = 3;
        int CLOSE_PROTOCOL_ERROR = 4;
        int CLOSE_INTERNAL_ERROR = 5;

        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(String wsUri, ConnectionHandler handler) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);

    void sendRawTextMessage(byte[] payload);

    void sendBinaryMessage(byte[] payload);
}
