/*
 * Logs the meeting's start and end; only the end is forwarded to the callback, as
 * SessionEvent.MeetingLeft.
 */
package videosdk2

import co.classplus.app.utils.Logger
import rtc.meeting.Meeting

/** Passes the meeting's start and end on to the session's callback. */
class MeetingEventDispatcher(
    private val localParticipantId: String?,
    private val callback: RtcManagerCallback
) {
    fun onMeetingStarted(meeting: Meeting?) {
        // The peer count logs as null when the meeting or its snapshot is null.
        Logger.debug("MeetingEventDispatcher", "onMeetingStarted: local=$localParticipantId, peers=${meeting?.peersSnapshot?.size}")
    }

    fun onMeetingLeft(meeting: Meeting?) {
        Logger.debug("MeetingEventDispatcher", "onMeetingLeft: local=$localParticipantId")
        callback.onSessionEvent(SessionEvent.MeetingLeft)
    }
}
