package session;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * Shared state of the media session; SessionTelemetry reads the SDK name and version from it.
 */
public class MediaSession {

    private final MutableStateFlow<SdkInfo> sdkConfig = StateFlowKt.MutableStateFlow(new SdkInfo("Android", "1.0.0"));

    public StateFlow<SdkInfo> getSdkConfig() {
        return sdkConfig;
    }

    public static class SdkInfo {
        private final String sdkName;
        private final String sdkVersion;

        public SdkInfo(String sdkName, String sdkVersion) {
            this.sdkName = sdkName;
            this.sdkVersion = sdkVersion;
        }

        public String getSdkName() {
            return sdkName;
        }

        public String getSdkVersion() {
            return sdkVersion;
        }
    }
}
