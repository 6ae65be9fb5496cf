/*
 * Checks that PubSubMessage.fromJson copies each field of a published message and turns its
 * ISO-8601 timestamp into epoch milliseconds. An unparsable timestamp leaves 0 while the other
 * fields still parse.
 */
package app.events;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PubSubMessageTest {

    /**
     * Builds a complete message in which only the timestamp varies between tests.
     */
    private static JSONObject json(String timestamp) throws Exception {
        return new JSONObject().put("id", "m1").put("topic", "CHAT").put("message", "hi")
                .put("senderId", "p1").put("senderName", "Ann").put("timestamp", timestamp)
                .put("payload", new JSONObject().put("k", 1));
    }

    @Test
    public void fromJsonParsesUtcTimestamp() throws Exception {
        PubSubMessage message = PubSubMessage.fromJson(json("2024-01-01T10:00:00.000Z"));
        // The Z suffix marks UTC, so the expected value is that instant in milliseconds with no
        // local-time offset applied.
        assertEquals(1704103200000L, message.getTimestamp());
        assertEquals("hi", message.getMessage());
        assertEquals("p1", message.getSenderId());
        assertEquals("Ann", message.getSenderName());
        assertEquals("CHAT", message.getTopic());
        assertEquals(1, message.payload.getInt("k"));
    }

    @Test
    public void badTimestampLeavesZero() throws Exception {
        PubSubMessage message = PubSubMessage.fromJson(json("yesterday"));
        assertEquals(0L, message.getTimestamp());
        assertEquals("hi", message.getMessage());
    }
}
