package videosdk2

import co.classplus.app.ui.antmedia.ui.session.rtc.models.MessageActionModel
import handraise.HandRaiseStatus
import org.webrtc.AudioTrack
import org.webrtc.VideoTrack

sealed class SessionEvent {
    data object MeetingLeft : SessionEvent()

    data class StudentMicUpdated(val isMuted: Boolean) : SessionEvent()

    data class HandRaiseStatusChanged(val status: HandRaiseStatus) : SessionEvent()
}

class RtcMessage(val messageAction: MessageActionModel)

class VideoTrackWrapper(val videoTrack: VideoTrack)

class AudioTrackWrapper(val audioTrack: AudioTrack)

/** A video track's state: whether it shows, whether it is the local one, and the track while it shows. */
data class VideoTrackState(val isEnabled: Boolean, val isLocal: Boolean, val track: VideoTrackWrapper?)

enum class PeerEventType { PEER_JOINED, PEER_LEFT }

class PeerEvent(val type: PeerEventType, val peer: SdkPeer)
