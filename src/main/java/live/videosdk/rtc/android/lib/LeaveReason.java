package live.videosdk.rtc.android.lib;

/**
 * Why a room or a peer was left; the server's close and peerClosed reasons carry these names.
 */
public enum LeaveReason {
    MANUAL_LEAVE_CALLED,
    SESSION_ENDED,
    WEBSOCKET_CONNECTION_ATTEMPTS_EXHAUSTED,
    UNKNOWN
}
