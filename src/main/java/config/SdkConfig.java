/*
 * The local peer's identity and the SDK's name and version for one session.
 */
package config;

public class SdkConfig {
    /**
     * Public and final, so callers may read each field directly or through its getter and get the
     * same value, set once in the constructor.
     */
    public final String id;
    public final String displayName;
    public final String sdkName;
    public final String sdkVersion;

    /**
     * No argument is checked; a null is stored and later returned as is.
     */
    public SdkConfig(String id, String displayName, String sdkName, String sdkVersion) {
        this.id = id;
        this.displayName = displayName;
        this.sdkName = sdkName;
        this.sdkVersion = sdkVersion;
    }

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getSdkName() {
        return sdkName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
