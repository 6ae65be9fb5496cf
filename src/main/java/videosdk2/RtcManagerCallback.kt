/*
 * Declares what a live session reports to its screen: session and peer events, video,
 * screen-share, student-video and audio track updates, RTC and chat messages, camera, mic, chat,
 * private-chat and hand-raise toggles, blocked users, the pinned message, participant mute and
 * player stats.
 */
package videosdk2

import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.hms.PinnedChatData
import co.classplus.app.ui.antmedia.ui.session.rtc.models.ChatMessage
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCPlayerStats

/** What a live session reports to its screen. */
interface RtcManagerCallback {
    /**
     * MeetingEventDispatcher sends SessionEvent.MeetingLeft through this when the meeting is left.
     */
    fun onSessionEvent(event: SessionEvent)
    fun onReconnected()
    fun onPeerEvent(event: PeerEvent)
    fun onVideoTrackUpdate(state: VideoTrackState)
    fun onScreenShareTrackUpdate(state: VideoTrackState)
    fun onStudentVideoStreamUpdate(state: VideoTrackState)
    fun onAudioTrackUpdate(track: AudioTrackWrapper)
    fun onRTCMessageReceived(message: RtcMessage)
    fun onNewChatMessage(chatMessage: ChatMessage)
    fun onCamStatusUpdated(enabled: Boolean)
    fun onMicStatusUpdated(enabled: Boolean)
    fun onChatStatusUpdated(enabled: Boolean, fromUser: Boolean)
    fun onPrivateChatStatusUpdated(enabled: Boolean)
    fun onHandRaiseStatusUpdated(enabled: Boolean)
    fun onLocalHandRaiseWithdrawn(withdrawn: Boolean)
    fun onBlockedUsersUpdated(blocked: ArrayList<String>)
    fun onPinnedMessageUpdated(pin: PinnedChatData)
    fun onParticipantMuteUpdated(participant: RoomParticipants)
    fun onPlayerStatsUpdated(rtcPlayerStats: RTCPlayerStats)
}
