/*
 * Holds the relay and span scope handed to each onRequestReceived listener; it declares no
 * behaviour of its own.
 */
package rtc.meeting;

import listener.RequestResponseHandler;

import app.telemetry.SpanScope;

class RequestResponseCallback implements RequestResponseHandler {

    private final MeetingEventRelay relay;
    private final SpanScope scope;

    RequestResponseCallback(MeetingEventRelay relay, SpanScope scope) {
        this.relay = relay;
        this.scope = scope;
    }

}
