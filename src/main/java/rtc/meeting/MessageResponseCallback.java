/*
 * Holds the relay and span scope handed to each onResponseRequested listener; it adds no behaviour
 * of its own.
 */
package rtc.meeting;

import listener.MessageResponseHandler;

import app.telemetry.SpanScope;

class MessageResponseCallback implements MessageResponseHandler {

    private final MeetingEventRelay relay;
    private final SpanScope scope;

    MessageResponseCallback(MeetingEventRelay relay, SpanScope scope) {
        this.relay = relay;
        this.scope = scope;
    }

}
