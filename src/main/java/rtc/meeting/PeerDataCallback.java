/*
 * Carries the relay, call id and method given to each listener through onCallRequested.
 */
package rtc.meeting;

import listener.PeerDataHandler;

class PeerDataCallback implements PeerDataHandler {

    MeetingEventRelay relay;
    String callId;
    String method;

    public PeerDataCallback(MeetingEventRelay relay, String callId, String method) {
        this.relay = relay;
        this.callId = callId;
        this.method = method;
    }
}
