/*
 * Turns the callbacks of an RTC session into screen state. Each callback appends one line to
 * reports and logs it, and some callbacks also update LiveData or fields. Camera and screen-share
 * updates are kept apart and combined by showVideo: the shown video is the enabled share if there
 * is one, else the enabled camera video, else null. Peer join and leave events rewrite the
 * participant list held by RtcSessionStore. Player stats become HMSStudentStats. LiveData values
 * are set with postValue, which may be called from any thread.
 */
package y8

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.hms.HMSStudentStats
import co.classplus.app.data.model.hms.PinnedChatData
import co.classplus.app.ui.antmedia.ui.session.rtc.models.ChatMessage
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCPlayerStats
import co.classplus.app.utils.Logger
import rtcstore.RtcSessionStore
import videosdk2.AudioTrackWrapper
import videosdk2.PeerEvent
import videosdk2.PeerEventType
import videosdk2.RtcManagerCallback
import videosdk2.RtcMessage
import videosdk2.SessionEvent
import videosdk2.VideoTrackState
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.roundToInt

/** The live session screen's state: what the session reported, the video to show, the peers in the store. */
class LiveSessionViewModel : ViewModel(), RtcManagerCallback {

    /** Every report of the session, in order, as one line each. */
    val reports: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Session phase as a plain string. It starts as "idle", becomes "joined" on reconnect and
     * becomes "left" when MeetingLeft arrives; no other code here sets it.
     */
    val sessionState = MutableLiveData("idle")
    /** The video the screen shows: the screen share while there is one, else the camera video. */
    val shownVideo = MutableLiveData<VideoTrackState?>()
    /**
     * Latest audio track reported. It is readable from outside but only onAudioTrackUpdate
     * replaces it.
     */
    var audioTrack: AudioTrackWrapper? = null
        private set
    /**
     * The last camera state and the last screen-share state are both kept, even when disabled, so
     * showVideo can fall back from one to the other.
     */
    private var video: VideoTrackState? = null
    private var screenShare: VideoTrackState? = null
    private val hmsStudentStats = MutableLiveData<HMSStudentStats?>()
    private val closeEvent = MutableLiveData<Boolean>()
    /**
     * Stream-mode flags are all false until setStreamMode runs, and only that method changes them.
     */
    private var webRtc = false
    private var hls = false
    private var hlsPlaying = false

    fun hmsStudentStats(): MutableLiveData<HMSStudentStats?> = hmsStudentStats

    fun closeEvent(): MutableLiveData<Boolean> = closeEvent

    fun isWebRtc(): Boolean = webRtc

    fun isHls(): Boolean = hls

    fun isHlsPlaying(): Boolean = hlsPlaying

    /** WebRTC: the media comes over the meeting; HLS: the meeting's own HLS stream is on or playing. */
    fun setStreamMode(webRtc: Boolean, hls: Boolean, hlsPlaying: Boolean) {
        this.webRtc = webRtc
        this.hls = hls
        this.hlsPlaying = hlsPlaying
    }

    /**
     * The list is a CopyOnWriteArrayList, so iterating reports while callbacks append does not
     * throw ConcurrentModificationException.
     */
    private fun report(line: String) {
        Logger.debug("LiveSessionViewModel", line)
        reports.add(line)
    }

    /**
     * For example, with the share disabled and the camera enabled, takeIf drops the share and the
     * camera state is posted. With both disabled, null is posted, which clears the shown video.
     */
    private fun showVideo() {
        shownVideo.postValue(screenShare?.takeIf { it.isEnabled } ?: video?.takeIf { it.isEnabled })
    }

    override fun onSessionEvent(event: SessionEvent) {
        report("session $event")
        // Only MeetingLeft changes sessionState; other session events are only reported. Comparing
        // with == works because MeetingLeft is a data object.
        if (event == SessionEvent.MeetingLeft) sessionState.postValue("left")
    }

    override fun onReconnected() {
        report("reconnected")
        sessionState.postValue("joined")
    }

    override fun onPeerEvent(event: PeerEvent) {
        val peer = event.peer
        report("${event.type} ${peer.name} user=${peer.customerUserId} role=${peer.role.roleName}")
        // Edits the store's list in place. Entries with this peer's connection id are removed
        // first, so a repeated join replaces the entry instead of duplicating it, and a leave
        // simply removes it.
        val store = RtcSessionStore.getInstance().getAllParticipants()
        store.removeAll { it.getConnectionID() == peer.peerId }
        if (event.type == PeerEventType.PEER_JOINED) {
            // The user id doubles as the numeric id when it parses as an Int. For example, "123"
            // gives 123, while "u_5" or a value beyond Int range gives 0.
            store.add(RoomParticipants(peer.name, peer.customerUserId, peer.peerId, peer.customerUserId.toIntOrNull() ?: 0, 0, null))
        }
    }

    override fun onVideoTrackUpdate(state: VideoTrackState) {
        report("video ${if (state.isEnabled) "on" else "off"} local=${state.isLocal} track=${state.track?.videoTrack?.id()}")
        // The camera state is stored even when it is off, so that if the share later turns off,
        // showVideo can fall back to it.
        video = state
        showVideo()
    }

    override fun onScreenShareTrackUpdate(state: VideoTrackState) {
        report("share ${if (state.isEnabled) "on" else "off"} track=${state.track?.videoTrack?.id()}")
        screenShare = state
        showVideo()
    }

    /**
     * Student video updates are only reported; they leave shownVideo unchanged.
     */
    override fun onStudentVideoStreamUpdate(state: VideoTrackState) {
        report("student video ${if (state.isEnabled) "on" else "off"}")
    }

    override fun onAudioTrackUpdate(track: AudioTrackWrapper) {
        report("audio track=${track.audioTrack.id()}")
        audioTrack = track
    }

    override fun onRTCMessageReceived(message: RtcMessage) {
        report("message ${message.messageAction}")
    }

    override fun onNewChatMessage(chatMessage: ChatMessage) {
        report("chat ${chatMessage.getMessage()}")
    }

    override fun onCamStatusUpdated(enabled: Boolean) = report("cam setting $enabled")

    override fun onMicStatusUpdated(enabled: Boolean) = report("mic setting $enabled")

    /**
     * The fromUser flag is not included in the report line.
     */
    override fun onChatStatusUpdated(enabled: Boolean, fromUser: Boolean) = report("chat setting $enabled")

    override fun onPrivateChatStatusUpdated(enabled: Boolean) = report("private chat setting $enabled")

    override fun onHandRaiseStatusUpdated(enabled: Boolean) = report("hand raise setting $enabled")

    override fun onLocalHandRaiseWithdrawn(withdrawn: Boolean) = report("hand raise withdrawn $withdrawn")

    override fun onBlockedUsersUpdated(blocked: ArrayList<String>) = report("blocked $blocked")

    override fun onPinnedMessageUpdated(pin: PinnedChatData) = report("pinned ${pin.getM()}")

    override fun onParticipantMuteUpdated(participant: RoomParticipants) =
        report("participant ${participant.getName()} muted=${participant.isMuted()}")

    /**
     * Width, height, frame rate and bitrate become null rather than "0" when they are zero or
     * negative, while dropped frames are always kept. The bitrate is rounded first: 0.4 rounds to
     * 0 and becomes null, and 1499.6 becomes "1500".
     */
    override fun onPlayerStatsUpdated(rtcPlayerStats: RTCPlayerStats) {
        val video = rtcPlayerStats.videoInfo
        hmsStudentStats.postValue(
            HMSStudentStats(
                video_width = video.width.takeIf { it > 0 }?.toString(),
                video_height = video.height.takeIf { it > 0 }?.toString(),
                frame_rate = video.fps.takeIf { it > 0 }?.toString(),
                dropped_frames = rtcPlayerStats.frameInfo.dropped.toString(),
                bitrate = video.bitrate.roundToInt().takeIf { it > 0 }?.toString()
            )
        )
    }
}
