/*
 * Handed to a MeetingListener together with a request; it declares no members.
 */
package listener;

public interface RequestResponseHandler {
}
