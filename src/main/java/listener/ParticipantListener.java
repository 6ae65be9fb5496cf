/*
 * Receives one participant's stream events on the main thread; every callback is a no-op.
 */
package listener;

import app.crypto.CryptorStatus;
import rtc.meeting.ParticipantStream;

public abstract class ParticipantListener {

    public void onStreamAdded(ParticipantStream stream) {
    }

    public void onStreamRemoved(ParticipantStream stream) {
    }

    public void onStreamStateChanged(CryptorStatus status, ParticipantStream stream) {
    }

    public void onProducerPaused(String producerId, String producerType) {
    }

    public void onConsumerPaused(String consumerId, String consumerType) {
    }
}
