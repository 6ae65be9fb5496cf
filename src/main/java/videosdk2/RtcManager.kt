/*
 * Declares what a live session screen calls on its media layer: join with an RTCConfig and leave,
 * HLS streaming and recording, mute and camera control, role and metadata changes, hand-raise
 * handling, custom messages, session values pushed to an RTC store, and stats observation. Through
 * RtcMessageSender it also sends broadcast, direct or group messages. Most of the store updates
 * take isTutor beside the value.
 */
package videosdk2

import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.hms.HMSMetaData
import co.classplus.app.data.model.hms.HMSMetaDataValues
import co.classplus.app.data.model.hms.HmsStudentMetaData
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCConfig
import handraise.HandRaiseStatus
import liveplayer.LiveExoPlayer

/** One live session's media and messaging, as the session screen drives it. */
interface RtcManager : RtcMessageSender {
    fun onJoin(rtcConfig: RTCConfig)
    fun onLeave()
    fun release()
    fun isMeetingActive(): Boolean
    fun onStartStreaming(isHlsEnabled: Boolean, isRecordingEnabled: Boolean, sHMSMeetingURL: String)
    fun onStopStreaming()
    fun setAudioVideoMute(isVideo: Boolean, isMute: Boolean)
    fun onSwitchCamera()
    fun isFrontCamera(): Boolean
    fun isBackCamera(): Boolean
    fun getRoleName(role: String): String
    fun changeRole(roleType: String)
    /**
     * onComplete is nullable, so a caller may pass no completion action.
     */
    fun changeRoleOfPeerToStudent(roleType: String, peerUserId: String, onComplete: (() -> Unit)?)
    fun changeMetaData(hmsMetaData: HMSMetaData)
    fun getCurrentStudentPeerMetaData(): HmsStudentMetaData?
    fun handleHandRaiseRequest(isZeroLagEnabled: Boolean, hrStatus: HandRaiseStatus, userBaseModel: UserBaseModel)
    /**
     * Whether the role change succeeded comes back through onRoleChangeResult, not a return value;
     * onHandRaiseRejected reports the same way.
     */
    fun onHandRaiseAccepted(participant: RoomParticipants, isZeroLagEnabled: Boolean, onRoleChangeResult: (Boolean) -> Unit)
    fun onHandRaiseRejected(participant: RoomParticipants, isZeroLagEnabled: Boolean, userBaseModel: UserBaseModel, onRoleChangeResult: (Boolean) -> Unit)
    fun sendCustomMessage(enabled: Boolean, key: String?, payload: Any?)
    fun pushDefaultValuesToRTCStore(hmsMetaDataValues: HMSMetaDataValues, newPcSession: Boolean, isTutor: Boolean)
    fun updatePinMessageToRTCStore(pinnedMessage: String, isTutor: Boolean)
    fun updatePrivateChatStatusToRTCStore(enabled: Boolean, isTutor: Boolean)
    fun pushBlockedUsersToRTCStore(usersList: ArrayList<String>, isTutor: Boolean)
    fun updateMicStatusToRTCStore(enabled: Boolean, isTutor: Boolean)
    fun updateCamStatusToRTCStore(enabled: Boolean, isTutor: Boolean)
    fun updateChatStatusToggleToRTCStore(isEnabled: Boolean, isTutor: Boolean)
    fun updateHandRaiseStatusToRTCStore(isEnabled: Boolean, isTutor: Boolean)
    fun observeWebRtcStats(isTutor: Boolean)
    /**
     * The holder may not have a player yet; isPlayerInitialized tells whether getPlayer returns
     * one.
     */
    fun observeHlsStats(liveExo: LiveExoPlayer)
    fun removeRTCObserverAndStatsListener()
}
