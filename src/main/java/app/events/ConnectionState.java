package app.events;

/**
 * Connection state of a room.
 */
public enum ConnectionState {
    /**
     * Initiate the connection process.
     */
    CONNECTING,

    /**
     * Connection established.
     */
    CONNECTED,

    /**
     * Connection lost; attempting to reconnect.
     */
    RECONNECTING,

    /**
     * Disconnected from the service.
     */
    DISCONNECTED,

    /**
     * Connection or the reconnection attempts have failed.
     */
    FAILED
}
