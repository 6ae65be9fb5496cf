/*
 * Builds a publish-subscribe message record from a JSON object in fromJson, which is the only code
 * here that reads input. The UTC timestamp text becomes epoch milliseconds, and the text fields
 * and nested payload are copied across through the setters.
 */
package app.events;

import org.json.JSONObject;

import session.SessionLogs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PubSubMessage {

	public String id;
	public String message;
	public JSONObject payload;
	public String senderId;
	public String senderName;
	public long timestamp;
	public String topic;

	public static PubSubMessage fromJson(JSONObject json) {
		// A new SimpleDateFormat is made on every call because instances of that class keep parse
		// state and are not safe to share between threads.
		PubSubMessage message = new PubSubMessage();
		// Timestamps arrive as ISO-8601 strings in UTC
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// Without UTC here, the literal 'Z' would still match but the time would be read in the
		// default zone, which shifts the result by that zone's offset.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			message.setTimestamp(formatter.parse(json.optString("timestamp")).getTime());
		} catch (ParseException e) {
			// A parse failure is only logged, so timestamp keeps its default of 0 while the fields
			// below are still copied.
			SessionLogs.log("Error in PubSubMessage() \n " + e.getMessage(), "ERROR");
			e.printStackTrace();
		}
		message.setMessage(json.optString("message"));
		message.setSenderId(json.optString("senderId"));
		message.setTopic(json.optString("topic"));
		message.setSenderName(json.optString("senderName"));
		message.setId(json.optString("id"));
		message.setPayload(json.optJSONObject("payload"));
		return message;
	}

	public String getMessage() {
		return message;
	}

	public String getSenderId() {
		return senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public String getTopic() {
		return topic;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setPayload(JSONObject payload) {
		this.payload = payload;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

}
