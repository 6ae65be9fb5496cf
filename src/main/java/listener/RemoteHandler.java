/*
 * Handler of one pub/sub topic: the messages persisted for the topic arrive once on subscribe,
 * then each new message.
 */
package listener;

import java.util.List;

import app.events.PubSubMessage;

public interface RemoteHandler {

    void onOldMessagesReceived(List<PubSubMessage> messages);

    void onMessage(PubSubMessage message);
}
