package config;

/**
 * Options of a peer connection, held by PeerConfig.
 */
public class ClientOptions {

    public static ClientOptions create() {
        return new ClientOptions();
    }
}
