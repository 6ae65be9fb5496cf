/*
 * State of one media session that RoomClient keeps current: the SDK config of the local peer, the
 * remote peers, the connection state, whether a camera switch is running and the last error.
 */
package session;

import java.util.ArrayList;

import app.events.ConnectionState;
import config.SdkConfig;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;
import timber.log.Timber;

public class MediaSession {
    public final MutableStateFlow<SdkConfig> config = StateFlowKt.MutableStateFlow(new SdkConfig(null, null, "Android", "1.0.0"));
    public final MutableStateFlow<SessionState> sessionState =
            StateFlowKt.MutableStateFlow(new SessionState(new ArrayList<>()));
    public final MutableStateFlow<ConnectionState> roomState =
            StateFlowKt.MutableStateFlow(ConnectionState.DISCONNECTED);
    public final MutableStateFlow<Boolean> cameraSwitching = StateFlowKt.MutableStateFlow(false);
    public final MutableStateFlow<String> lastError = StateFlowKt.MutableStateFlow(null);

    public StateFlow<SdkConfig> getConfig() {
        return config;
    }

    public StateFlow<SdkConfig> getSdkConfig() {
        return config;
    }

    public StateFlow<SessionState> getSessionState() {
        return sessionState;
    }

    public StateFlow<ConnectionState> getRoomState() {
        return roomState;
    }

    public void setCameraSwitching(boolean switching) {
        cameraSwitching.setValue(switching);
    }

    public void reportError(String type, String text) {
        Timber.tag("MediaSession").e("%s: %s", type, text);
        lastError.setValue(text);
    }
}
