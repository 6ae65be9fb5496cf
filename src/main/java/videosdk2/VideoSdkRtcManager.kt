/*
 * Connects a video-meeting SDK session to the app's RtcManager contract. onJoin builds and joins a
 * Meeting, and meetingListener reacts to join, leave, peer and connection events. The private
 * handlers turn SDK streams and pub/sub messages into RtcManagerCallback calls. Per-session state
 * (videoSdkMeeting, localParticipantId, the topic listeners and the cached mode, camera and mic
 * flags) is set on join and cleared on leave. Outgoing actions are serialized to JSON and
 * published on RAISE_HAND, POLL, CHAT or GENERAL, and incoming traffic returns through the
 * matching subscription. Hand raising switches a student between its join-time mode and
 * SEND_AND_RECV.
 */
package videosdk2

import android.content.Context
import androidx.media3.common.Player
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.hms.HMSMetaData
import co.classplus.app.data.model.hms.HMSMetaDataValues
import co.classplus.app.data.model.hms.HmsStudentMetaData
import co.classplus.app.data.model.hms.PinnedChatData
import co.classplus.app.ui.antmedia.ui.session.rtc.models.MessageAction
import co.classplus.app.ui.antmedia.ui.session.rtc.models.MessageActionData
import co.classplus.app.ui.antmedia.ui.session.rtc.models.MessageActionModel
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCBandwidth
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCConfig
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCFrameInfo
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCPlayerStats
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCServiceUser
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCVideoInfo
import co.classplus.app.ui.antmedia.ui.session.rtc.models.parseMessageAction
import co.classplus.app.ui.antmedia.ui.session.rtc.models.toJson
import co.classplus.app.utils.Logger
import app.events.ConnectionState
import app.events.DeviceManager
import app.events.PubSubMessage
import app.events.RoomMode
import extensions.BooleanExt
import kotlinx.coroutines.Dispatchers
import handraise.HandRaiseStatus
import hlsstats.HlsStatsCollector
import hlsstats.HlsStatsListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listener.MeetingListener
import listener.ParticipantListener
import listener.RemoteHandler
import listener.RequestResponseHandler
import media.DeviceOption
import liveplayer.LiveExoPlayer
import org.webrtc.AudioTrack
import org.json.JSONObject
import org.webrtc.VideoTrack
import playerstats.ExoPlayerStats
import pubsub.PublishOptions
import rtcstore.RtcSessionStore
import rtc.meeting.LocalTrack
import rtc.meeting.Meeting
import rtc.meeting.Participant
import rtc.meeting.ParticipantStream
import rtc.meeting.RtcKit
import java.util.Date

/**
 * rtcManagerModel.isTutor is read throughout to split tutor and student behaviour. Every result
 * reaches the app only through rtcManagerCallback; nothing is returned to callers except from the
 * few query methods.
 */
class VideoSdkRtcManager(
    private val context: Context,
    private val rtcManagerModel: RtcManagerModel,
    private val rtcManagerCallback: RtcManagerCallback,
) : RtcManager {

    /**
     * The live meeting. It is null before onJoin, after clearVideoSdkSession, or if meeting
     * creation threw. Most methods copy it into a local first and return early when it is null.
     */
    private var videoSdkMeeting: Meeting? = null
    /**
     * The instance created in onJoin carries a null local id; onMeetingStarted replaces it with
     * one built from the SDK-assigned participant id.
     */
    private var eventDispatcher: MeetingEventDispatcher? = null
    /**
     * Job launched by observeWebRtcStats. It is cancelled on each new call and by
     * removeRTCObserverAndStatsListener.
     */
    private var statsJob: Job? = null
    /**
     * Launched in onMeetingStarted. It is cancelled by clearVideoSdkSession, onLeft, and the
     * RECONNECTING and FAILED connection states.
     */
    private var sessionJob: Job? = null
    /**
     * At most one collector is kept: observeHlsStats stops the previous one before storing a new
     * one.
     */
    private var hlsStatsCollector: HlsStatsCollector? = null
    /**
     * Raw join flag. onMeetingStarted sets it; onLeft, FAILED and clearVideoSdkSession clear it.
     * Readers go through isMeetingActive(), which also requires a non-null meeting.
     */
    private var isMeetingActive: Boolean = false
    /**
     * One stored listener per topic. A non-null value serves as the "already subscribed" marker
     * for the GENERAL, RAISE_HAND and POLL subscribe helpers, and each detach helper resets its
     * field to null so subscribing can run again.
     */
    private var generalListener: RemoteHandler? = null
    private var handRaiseListener: RemoteHandler? = null
    private var chatListener: RemoteHandler? = null
    private var pollListener: RemoteHandler? = null
    /**
     * SDK-assigned participant id, known only after onMeetingStarted. Most user-id comparisons use
     * only the part before its first underscore.
     */
    private var localParticipantId: String? = null
    /**
     * Mode this manager last switched to. It is compared with RoomMode strings to decide whether a
     * student is currently in the hand-raise (SEND_AND_RECV) state.
     */
    private var currentVideoSdkMode: String? = null
    /**
     * Mode chosen in onJoin; revertVideoSdkMode always switches back to this value.
     */
    private var initialVideoSdkMode: String? = null
    /**
     * Set on student devices while a popout-panel participant is in the room, and passed into
     * every SdkPeerResolver that is built.
     */
    private var popoutParticipantId: String? = null
    /**
     * True while a remote share stream is enabled, so onPeerLeft can send one "share off" update
     * when the tutor leaves mid-share.
     */
    private var isScreenShareActive: Boolean = false
    /**
     * Re-entrancy guard: device-change callbacks that arrive while changeMic is running are
     * ignored.
     */
    private var isChangingMic: Boolean = false
    private var isPopoutPanelActive: Boolean = false
    /**
     * Device last requested through changeMic, kept so the same device is not requested twice in a
     * row.
     */
    private var currentAudioDevice: DeviceManager.Device? = null
    /**
     * The local student's hand-raise state as tracked by handleVideoSdkModeUpdates. It is null
     * when no request is pending or accepted, and after clearVideoSdkSession.
     */
    private var currentHandRaiseStatus: HandRaiseStatus? = null
    /**
     * 0 means front and 1 means back for isFrontCamera, isBackCamera and the camera track built in
     * onJoin; null until onJoin.
     */
    private var cameraFacing: Int? = null
    /**
     * Last state this manager applied. Both flags are null until onJoin, so the first
     * setAudioVideoMute call for each always reaches the SDK.
     */
    private var cameraEnabled: Boolean? = null
    private var micEnabled: Boolean? = null
    /**
     * Copy of the join config's zero-lag flag, read when a remote tutor stream is removed.
     */
    private var zeroLagEnabled = false
    /**
     * Maps SDK participants to roles, the tutor id and SdkPeer values. It receives the local id
     * and popout fields by value when built, so it is rebuilt whenever those change.
     */
    private var peerResolver: SdkPeerResolver? = null

    init {
        // Initialize VideoSDK; the token itself is never written to the log
        Logger.debug(
            "VideoSDKManager",
            "rtcManagerModel.authToken: ${if (rtcManagerModel.authToken.isNullOrEmpty()) "missing" else "present"}"
        )
        // Runs during construction, before remoteStreamListeners and coroutineScope below are
        // initialized, so the init block only uses constructor parameters. The token is handed to
        // RtcKit before onJoin can create any meeting.
        RtcKit.setToken(rtcManagerModel.authToken)
    }

    // Store remote stream listeners to properly remove them later
    private val remoteStreamListeners = mutableMapOf<String, ParticipantListener>()

    /**
     * Background scope on the IO dispatcher used by observeWebRtcStats and the delayed stream
     * re-trigger in revertVideoSdkMode. Callbacks fired from it therefore run off the main thread.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Returns null until onJoin has created the resolver.
     */
    private fun resolveRoleForUser(userId: String): String? {
        return peerResolver?.roleFor(userId)
    }

    /**
     * Streaming is not started from here; the call is only logged.
     */
    override fun onStartStreaming(isHlsEnabled: Boolean, isRecordingEnabled: Boolean, sHMSMeetingURL: String) {
        Logger.debug("VideoSDKManager", "onStartStreaming")
    }

    /**
     * Change VideoSDK meeting mode dynamically without reconnecting.
     * Modes: SEND_AND_RECV (tutor/student in handraise), RECV_ONLY (zero-lag student), SIGNALLING_ONLY (other students).
     * @param targetMode The mode to switch to (VideoSDK mode string)
     */
    private fun changeVideoSdkMode(targetMode: String?) {
        // Two guards run in order: first the cached currentVideoSdkMode, then the SDK's own
        // localPeer.mode. When only the SDK already matches, changeMode is skipped but the cache
        // is still updated. Example: cache RECV_ONLY, SDK SEND_AND_RECV, target SEND_AND_RECV → no
        // SDK call, and the cache becomes SEND_AND_RECV.
        Logger.debug("VideoSDKManager", "changeVideoSdkMode: [ENTRY] targetMode=$targetMode, currentMode=$currentVideoSdkMode, initialMode=$initialVideoSdkMode, isTutor=${rtcManagerModel.isTutor}")
        val meeting = videoSdkMeeting
        if (meeting == null) {
            Logger.warn("VideoSDKManager", "changeVideoSdkMode: [ERROR] meeting is null, cannot change mode")
            return
        }

        if (targetMode == null) {
            Logger.warn("VideoSDKManager", "changeVideoSdkMode: [ERROR] targetMode is null, cannot change mode")
            return
        }

        if (currentVideoSdkMode == targetMode) {
            Logger.debug("VideoSDKManager", "changeVideoSdkMode: [SKIP] already in target mode=$targetMode, skipping change")
            return
        }

        Logger.debug("VideoSDKManager", "changeVideoSdkMode: [CHANGE] changing from $currentVideoSdkMode to $targetMode (initialMode=$initialVideoSdkMode)")

        try {
            val currentMode = meeting.localPeer.mode
            if (currentMode == targetMode) {
                Logger.debug("VideoSDKManager", "changeVideoSdkMode: [SKIP] targetMode is already in current mode, skipping change")
            } else {
                meeting.changeMode(targetMode)
            }
            // Reached only when changeMode did not throw. On failure the catch below leaves the
            // cached mode unchanged, so a later call with the same target tries again.
            val oldMode = currentVideoSdkMode
            currentVideoSdkMode = targetMode
            Logger.debug("VideoSDKManager", "changeVideoSdkMode: [SUCCESS] successfully switched from $oldMode to $targetMode, currentMode=$currentVideoSdkMode")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "changeVideoSdkMode: [ERROR] failed to switch from $currentVideoSdkMode to $targetMode - ${e.message}", e)
        }
    }

    /**
     * isMute is inverted into shouldEnable and compared with the cached flag for the chosen
     * device, so repeated requests are no-ops. Example: micEnabled=false, isVideo=false,
     * isMute=true → shouldEnable=false matches the cache and nothing is sent to the SDK.
     */
    override fun setAudioVideoMute(isVideo: Boolean, isMute: Boolean) {
        val meeting = videoSdkMeeting
        if (meeting == null) {
            Logger.warn("VideoSDKManager", "setAudioVideoMute: meeting is null")
            return
        }

        val shouldEnable = !isMute

        // Check if state is already as requested
        val currentState = if (isVideo) cameraEnabled else micEnabled
        if (currentState == shouldEnable) {
            Logger.verbose("VideoSDKManager", "setAudioVideoMute: Skipping ${if (isVideo) "camera" else "mic"} update - state unchanged (enabled=$shouldEnable)")
            return
        }

        // Each cached flag is written only after its SDK call returns. If the call throws, the
        // catch logs the error and the flag keeps its old value.
        try {
            if (isVideo) {
                // Video: isMute=true means disable camera
                if (isMute) {
                    Logger.debug("VideoSDKManager", "setAudioVideoMute: disabling webcam")
                    meeting.disableWebcam()
                    cameraEnabled = false
                } else {
                    Logger.debug("VideoSDKManager", "setAudioVideoMute: enabling webcam")
                    meeting.enableWebcam()
                    cameraEnabled = true
                }
            } else {
                // Audio: isMute=true means mute mic
                if (isMute) {
                    Logger.debug("VideoSDKManager", "setAudioVideoMute: muting mic")
                    meeting.muteMic()
                    micEnabled = false
                } else {
                    Logger.debug("VideoSDKManager", "setAudioVideoMute: unmuting mic")
                    meeting.unmuteMic()
                    micEnabled = true
                }
            }
            Logger.debug("VideoSDKManager", "setAudioVideoMute: Successfully updated ${if (isVideo) "camera" else "mic"} to enabled=$shouldEnable")
        } catch (e: Throwable) {
            Logger.error("VideoSDKManager", "setAudioVideoMute: failed to update ${if (isVideo) "video" else "audio"} mute=$isMute - ${e.message}")
        }
    }

    /**
     * Tears down one session in a fixed order. Topic subscriptions go first because the detach
     * helpers need videoSdkMeeting. Participant and meeting listeners follow, then the meeting
     * reference, the flag, the session job and the tracked hand-raise status. Teardown only
     * happens while isMeetingActive() is true; otherwise the method returns with every field
     * untouched.
     */
    private fun clearVideoSdkSession() {
        videoSdkMeeting ?: return
        Logger.debug("VideoSDKManager", "clearVideoSdkSession")
        if (isMeetingActive()) {
            // Detach from topics
            detachFromVideoSdkMessageTopic()
            detachFromVideoSdkHandRaiseTopic()
            detachFromVideoSdkPollTopic()
            detachFromVideoSdkGeneralTopic()
            videoSdkMeeting?.peersSnapshot?.values?.forEach { participant ->
                participant.clearListeners()
            }
            videoSdkMeeting?.localPeer?.clearListeners()
            // Only the map is emptied here; the listeners themselves were already dropped by
            // clearListeners on each participant above.
            remoteStreamListeners.clear()
            videoSdkMeeting?.removeAllListeners()
            // Clear the meeting reference
            videoSdkMeeting = null
            isMeetingActive = false
            sessionJob?.cancel()
            // Reset handraise status
            currentHandRaiseStatus = null
            Logger.debug("VideoSDKManager", "clearVideoSdkSession: Meeting cleared, isMeetingActive=false, currentHandRaiseStatus=null")
        }
    }

    /**
     * Returns an empty string for every role passed in.
     */
    override fun getRoleName(role: String): String {
        // VideoSDK does not map roles here
        return ""
    }

    /**
     * Both notify helpers do nothing until onJoin has created eventDispatcher.
     */
    private fun callNotifyMeetingStarted(meeting: Meeting?) {
        eventDispatcher?.onMeetingStarted(meeting)
    }

    private fun callNotifyMeetingLeft(meeting: Meeting?) {
        eventDispatcher?.onMeetingLeft(meeting)
    }

    /**
     * Students return immediately; only a tutor announces camera state. sendMessageActionLocal
     * publishes it on GENERAL and also applies it locally.
     */
    override fun updateCamStatusToRTCStore(enabled: Boolean, isTutor: Boolean) {
        if (!isTutor) return

        val model = MessageActionModel(
            MessageAction.CamUpdated,
            MessageActionData.CamUpdated(enabled)
        )

        sendMessageActionLocal(model)
    }

    /**
     * Built from currentHandRaiseStatus alone, with the status name as the first argument and the
     * enum as the second. Tutors, and students with no tracked status, get null.
     */
    override fun getCurrentStudentPeerMetaData(): HmsStudentMetaData? {
        // For VideoSDK, return the current student peer metadata with the tracked handraise status
        val isTutor = rtcManagerModel.isTutor
        if (isTutor) {
            Logger.verbose("VideoSDKManager", "getCurrentStudentPeerMetaData: isTutor=true, returning null")
            return null
        }

        val currentStatus = currentHandRaiseStatus
        if (currentStatus != null) {
            Logger.verbose("VideoSDKManager", "getCurrentStudentPeerMetaData: returning status=${currentStatus.name}")
            return HmsStudentMetaData(
                currentStatus.name,
                currentHandRaiseStatus
            )
        }

        Logger.verbose("VideoSDKManager", "getCurrentStudentPeerMetaData: no handraise status tracked, returning null")
        return null
    }

    /**
     * All four detach helpers share one shape. Each unsubscribes its stored listener if there is
     * one, logs and swallows a failure, and then nulls the field so a later subscribe can run.
     * With no meeting, each returns before touching its field.
     */
    private fun detachFromVideoSdkGeneralTopic() {
        val meeting = videoSdkMeeting ?: return
        generalListener?.let {
            try {
                meeting.topicSubscriptions.unsubscribe("GENERAL", it)
                Logger.debug("VideoSDKManager", "detachFromVideoSdkGeneralTopic: unsubscribed from GENERAL")
            } catch (e: Throwable) {
                Logger.exception("VideoSDKManager", "detachFromVideoSdkGeneralTopic: error unsubscribing - ${e.message}", e)
            }
        }
        generalListener = null
    }

    private fun detachFromVideoSdkHandRaiseTopic() {
        val meeting = videoSdkMeeting ?: return
        handRaiseListener?.let {
            try {
                meeting.topicSubscriptions.unsubscribe("RAISE_HAND", it)
                Logger.debug("VideoSDKManager", "detachFromVideoSdkHandRaiseTopic: unsubscribed from RAISE_HAND")
            } catch (e: Throwable) {
                Logger.exception("VideoSDKManager", "detachFromVideoSdkHandRaiseTopic: error unsubscribing - ${e.message}", e)
            }
        }
        handRaiseListener = null
    }

    private fun detachFromVideoSdkMessageTopic() {
        val meeting = videoSdkMeeting ?: return
        chatListener?.let {
            try {
                meeting.topicSubscriptions.unsubscribe("CHAT", it)
                Logger.debug("VideoSDKManager", "detachFromVideoSdkMessageTopic: unsubscribed from CHAT")
            } catch (e: Throwable) {
                Logger.exception("VideoSDKManager", "detachFromVideoSdkMessageTopic: error unsubscribing - ${e.message}", e)
            }
        }
        chatListener = null
    }

    private fun detachFromVideoSdkPollTopic() {
        val meeting = videoSdkMeeting ?: return
        pollListener?.let {
            try {
                meeting.topicSubscriptions.unsubscribe("POLL", it)
                Logger.debug("VideoSDKManager", "detachFromVideoSdkPollTopic: unsubscribed from POLL")
            } catch (e: Throwable) {
                Logger.exception("VideoSDKManager", "detachFromVideoSdkPollTopic: error unsubscribing - ${e.message}", e)
            }
        }
        pollListener = null
    }

    /**
     * Turns one hand-raise status into three local effects, in order: a synthetic HandraiseAction
     * message for the UI, local action handling that detects the device's own withdrawal, and the
     * mode state machine. Callers are remote RAISE_HAND messages, the student's own published
     * requests and withdrawals, and tutor or popout joins and departures during an accepted hand
     * raise.
     */
    private fun dispatchVideoSdkHandRaiseStatus(
        status: HandRaiseStatus,
        userId: String?,
        senderName: String?
    ) {
        Logger.debug("VideoSDKManager", "dispatchVideoSdkHandRaiseStatus: [ENTRY] status=${status.name}, userId=$userId, senderName=$senderName, localParticipantId=$localParticipantId, isTutor=${rtcManagerModel.isTutor}")
        // Falls back to the local participant id, then to an empty string. An empty id makes
        // handleVideoSdkModeUpdates skip the mode change.
        val safeUserId = userId ?: localParticipantId ?: ""
        // Both withdrawal statuses carry baseState 3; every other status carries 1.
        val baseState = when (status) {
            HandRaiseStatus.HR_REQ_WITHDRAW, HandRaiseStatus.HR_REQ_ACC_WITHDRAW -> 3
            else -> 1
        }
        val user = RTCServiceUser(
            name = senderName ?: rtcManagerModel.userName,
            role = resolveRoleForUser(safeUserId),
            deviceType = null,
            baseState = baseState,
            peerID = null,
            userId = safeUserId,
            participantPic = null,
            activeStatus = true
        )

        val handRaiseModel = MessageActionModel(
            action = MessageAction.HandraiseAction,
            data = MessageActionData.HandraiseAction(handraiseStatus = status),
            user = user
        )
        Logger.debug("VideoSDKManager", "dispatchVideoSdkHandRaiseStatus: [CALLBACK] Calling onRTCMessageReceived with status=${status.name}")
        rtcManagerCallback.onRTCMessageReceived(RtcMessage(handRaiseModel))

        Logger.debug("VideoSDKManager", "dispatchVideoSdkHandRaiseStatus: [LOCAL] Calling handleLocalMessageAction with status=${status.name}")
        handleLocalMessageAction(handRaiseModel)

        Logger.debug("VideoSDKManager", "dispatchVideoSdkHandRaiseStatus: [MODE] Calling handleVideoSdkModeUpdates with status=${status.name}, targetUserId=$safeUserId")
        handleVideoSdkModeUpdates(status, safeUserId)
        Logger.debug("VideoSDKManager", "dispatchVideoSdkHandRaiseStatus: [EXIT] Completed for status=${status.name}")
    }

    /**
     * Returns the first local stream whose type is "video" (ignoring case), cast to a WebRTC
     * VideoTrack. The result is null when there is no meeting, no local peer, no video stream, or
     * a track of another type.
     */
    private fun findLocalVideoTrack(): VideoTrack? {
        val meeting = videoSdkMeeting ?: return null
        val localParticipant = meeting.localPeer ?: return null
        val videoStream = localParticipant.streams?.values?.firstOrNull {
            it.streamType.equals("video", true)
        }
        return videoStream?.track as? VideoTrack
    }

    /**
     * Routing table shared by sendVideoSdkBroadcast and sendMessageActionLocal. Hand-raise traffic
     * goes to RAISE_HAND, poll submissions and leaderboards to POLL, new chat to CHAT, and every
     * other action to GENERAL.
     */
    private fun getTopicForAction(action: MessageAction): String {
        return when (action) {
            MessageAction.HandraiseAction -> "RAISE_HAND"
            MessageAction.PollSubmitted,
            MessageAction.PollLeaderBoardPublished -> "POLL"
            MessageAction.NewChat -> "CHAT"
            else -> "GENERAL"
        }
    }

    /**
     * Rebuilds the resolver first so the lookup sees the current meeting, local id and popout
     * state. The result is null when no tutor is found or there is no meeting.
     */
    private fun getTutorParticipantId(): String? {
        refreshPeerResolver()
        return peerResolver?.tutorParticipantId()
    }

    /**
     * Applies an action on this device without any network traffic. It is called after the manager
     * publishes something itself, and from dispatchVideoSdkHandRaiseStatus. Actions not listed
     * fall into the empty else branch.
     */
    private fun handleLocalMessageAction(model: MessageActionModel) {
        Logger.debug("VideoSDKManager", "handleLocalMessageAction: action=${model.getAction()}")
        when (model.getAction()) {
            MessageAction.NewChat -> {
                model.getNewChat()?.getChatMessage()?.let {
                    rtcManagerCallback.onNewChatMessage(it)
                }
            }

            MessageAction.CamUpdated -> {
                model.getCamUpdated()?.let {
                    rtcManagerCallback.onCamStatusUpdated(it.getCam())
                }
            }

            MessageAction.MicUpdated -> {
                model.getMicUpdated()?.let {
                    rtcManagerCallback.onMicStatusUpdated(it.getMic())
                }
            }

            MessageAction.ChatUpdated -> {
                model.getChatUpdated()?.let {
                    rtcManagerCallback.onChatStatusUpdated(it.getChat(), false)
                }
            }

            MessageAction.PrivateChatUpdated -> {
                model.getPrivateChatUpdated()?.let {
                    rtcManagerCallback.onPrivateChatStatusUpdated(it.getPc())
                }
            }

            MessageAction.HandraiseUpdated -> {
                model.getHandraiseUpdated()?.let {
                    rtcManagerCallback.onHandRaiseStatusUpdated(it.getHr())
                    // If handraise is disabled, a student in SEND_AND_RECV reverts to the initial mode
                    if (!it.getHr() && !rtcManagerModel.isTutor && currentVideoSdkMode == RoomMode.SEND_AND_RECV.toString()) {
                        Logger.debug("VideoSDKManager", "handleLocalMessageAction: Handraise disabled, reverting from SEND_AND_RECV to initial mode=${initialVideoSdkMode}")
                        revertVideoSdkMode()
                    }
                }
            }

            MessageAction.HandraiseAction -> {
                val handraiseStatus = model.getHandraiseAction()?.getHandraiseStatus()
                // Withdrawal detection compares the message's user id, ignoring case, with the
                // local id up to its first underscore. substringBefore returns the whole string
                // when there is no underscore, so the fallback after ?: only applies when
                // localParticipantId is null, and then it is null too. Example: local id "42_a",
                // user id "42", status HR_REQ_WITHDRAW → onLocalHandRaiseWithdrawn(true).
                val isLocalWithdraw = (handraiseStatus == HandRaiseStatus.HR_REQ_ACC_WITHDRAW ||
                        handraiseStatus == HandRaiseStatus.HR_REQ_WITHDRAW) &&
                        model.getUser()?.getUserId().equals(localParticipantId?.substringBefore("_") ?: localParticipantId, true)
                if (isLocalWithdraw) {
                    rtcManagerCallback.onLocalHandRaiseWithdrawn(true)
                }
            }

            MessageAction.UserBlocked -> {
                model.getUserBlocked()?.getBlocked()?.let {
                    rtcManagerCallback.onBlockedUsersUpdated(it as ArrayList<String>)
                }
            }

            MessageAction.PinMsgUpdated -> {
                model.getPinMsgUpdated()?.getPin()?.let {
                    rtcManagerCallback.onPinnedMessageUpdated(it)
                }
            }

            // A StudentMic flag of true unmutes this device and false mutes it, and the cached
            // micEnabled and the session event follow the same value. With no meeting, the SDK
            // calls are skipped but the cache and the event still change.
            MessageAction.StudentMic -> {
                Logger.debug("VideoSDKManager", "StudentMic: ${model.getStudentMic()?.getMic()}")
                model.getStudentMic()?.let {
                    val muteMic = !it.getMic()
                    val meeting = videoSdkMeeting
                    if (muteMic) meeting?.muteMic()
                    else meeting?.unmuteMic()
                    micEnabled = !muteMic
                    rtcManagerCallback.onSessionEvent(SessionEvent.StudentMicUpdated(muteMic))
                }
            }

            else -> {
                //Don't Handle anything
            }
        }
    }

    /**
     * Handles local streams only. The tutor reports its own video track both on and off. A student
     * reports only the "video on" transition, without a track wrapper. Non-video local streams
     * produce no callback on either side.
     */
    private fun handleLocalStreamUpdate(stream: ParticipantStream, enabled: Boolean) {
        if (rtcManagerModel.isTutor) {
            // Tutor publishes media locally
            if (stream.streamType.equals("video", true)) {
                val videoTrack = stream.track as? VideoTrack
                if (enabled && videoTrack != null) {
                    Logger.debug("VideoSDKManager", "handleLocalStreamUpdate: Tutor video track enabled")
                    // The tutor path passes true as the second flag; the remote path below passes
                    // false.
                    rtcManagerCallback.onVideoTrackUpdate(VideoTrackState(true, true, VideoTrackWrapper(videoTrack)))
                } else {
                    Logger.debug("VideoSDKManager", "handleLocalStreamUpdate: Tutor video track disabled")
                    rtcManagerCallback.onVideoTrackUpdate(VideoTrackState(false, false, null))
                }
            }
        } else {
            // Student: On local video enable (when handraise accepted), go remote stack
            if (stream.streamType.equals("video", true) && enabled) {
                Logger.debug("VideoSDKManager", "handleLocalStreamUpdate: Student video track enabled (handraise accepted)")
                rtcManagerCallback.onStudentVideoStreamUpdate(VideoTrackState(true, false, null))
            }
        }
    }

    /**
     * Runs only on student devices, for the tutor's streams. Each stream type is checked on its
     * own: "video" and "share" report a wrapped track when enabled and a null state otherwise,
     * while "audio" reports only the enabled case. A track that is not of the expected WebRTC type
     * is treated as disabled.
     */
    private fun handleRemoteStreamUpdate(stream: ParticipantStream, enabled: Boolean) {
        // Student-only: remote viewing path
        if (rtcManagerModel.isTutor) {
            Logger.verbose("VideoSDKManager", "handleRemoteStreamUpdate: Skipping - isTutor=true")
            return
        }
        Logger.debug("VideoSDKManager", "handleRemoteStreamUpdate: stream.kind=${stream.streamType}, isEnabled=$enabled, participantId=${stream.streamId}")
        if (stream.streamType.equals("video", true)) {
            val videoTrack = stream.track as? VideoTrack
            if (enabled && videoTrack != null) {
                Logger.debug("VideoSDKManager", "handleRemoteStreamUpdate: Remote tutor video track enabled")
                rtcManagerCallback.onVideoTrackUpdate(VideoTrackState(true, false, VideoTrackWrapper(videoTrack)))
            } else {
                Logger.debug("VideoSDKManager", "handleRemoteStreamUpdate: Remote tutor video track disabled")
                rtcManagerCallback.onVideoTrackUpdate(VideoTrackState(false, false, null))
            }
        }
        if (stream.streamType.equals("share", true)) {
            val videoTrack = stream.track as? VideoTrack
            if (enabled && videoTrack != null) {
                Logger.debug("VideoSDKManager", "handleRemoteStreamUpdate: Screen share track enabled")
                // Lets onPeerLeft clear the share view if the tutor leaves while sharing is still
                // on.
                isScreenShareActive = true
                rtcManagerCallback.onScreenShareTrackUpdate(VideoTrackState(true, false, VideoTrackWrapper(videoTrack)))
            } else {
                Logger.debug("VideoSDKManager", "handleRemoteStreamUpdate: Screen share track disabled")
                isScreenShareActive = false
                rtcManagerCallback.onScreenShareTrackUpdate(VideoTrackState(false, false, null))
            }
        }
        if(stream.streamType.equals("audio", true)) {
            val audioTrack = stream.track as? AudioTrack
            if (enabled && audioTrack != null) {
                Logger.debug("VideoSDKManager", "handleRemoteStreamUpdate: Remote tutor audio track enabled")
                rtcManagerCallback.onAudioTrackUpdate(AudioTrackWrapper(audioTrack))
            } else {
                Logger.debug("VideoSDKManager", "handleRemoteStreamUpdate: Remote tutor audio track disabled")
            }
        }
    }

    /**
     * Handler for the GENERAL topic. A payload that fails to parse is logged and dropped. Messages
     * from the local participant are skipped because sendVideoSdkGeneralMessage already applied
     * them locally. UserBlocked is the exception and is forwarded even when the local participant
     * sent it.
     */
    private fun handleVideoSdkGeneralMessage(
        message: PubSubMessage
    ) {
        Logger.debug(
            "VideoSDKManager",
            "handleVideoSdkGeneralMessage: received from senderId=${message.senderId} senderName=${message.senderName} timestamp=${message.timestamp} payload=${message.message}, localParticipantId=$localParticipantId, isTutor=${rtcManagerModel.isTutor}"
        )
        val raw = message.message
        if (raw == null) {
            Logger.warn("VideoSDKManager", "handleVideoSdkGeneralMessage: message is null or empty")
            return
        }
        val messageAction = try {
            parseMessageAction(raw)
        } catch (e: Exception) {
            Logger.exception("VideoSDKManager", "handleVideoSdkGeneralMessage: Error parsing message JSON - ${e.message}", e)
            return
        }
        // Allow UserBlocked messages from local user (tutor publishes, students receive)
        val isUserBlockedMessage = messageAction.getAction() == MessageAction.UserBlocked
        val isFromLocal = message.senderId == localParticipantId
        if (isFromLocal && !isUserBlockedMessage) {
            Logger.debug(
                "VideoSDKManager",
                "handleVideoSdkGeneralMessage: [SKIP] Skipping message from local sender (senderId=${message.senderId}, localParticipantId=$localParticipantId)"
            )
            return
        } else {
            Logger.debug(
                "VideoSDKManager",
                "handleVideoSdkGeneralMessage: [PROCESSING] Message is from remote sender, proceeding to process"
            )
        }
        rtcManagerCallback.onRTCMessageReceived(RtcMessage(messageAction))
        Logger.debug("VideoSDKManager", "handleVideoSdkGeneralMessage: dispatched messageAction: $messageAction")
    }

    /**
     * Handler for the RAISE_HAND topic. Order matters: local echoes are dropped first, then the
     * payload must parse as a HandraiseAction. A HANDRAISE_MUTED or HANDRAISE_UNMUTED status also
     * updates the matching participant's mute flag in RtcSessionStore. Every message that gets
     * through goes to dispatchVideoSdkHandRaiseStatus, with the user id taken from the payload or
     * else from the sender id.
     */
    private fun handleVideoSdkHandRaiseMessage(
        message: PubSubMessage
    ) {
        Logger.debug(
            "VideoSDKManager",
            "handleVideoSdkHandRaiseMessage: [ENTRY] received message - senderId=${message.senderId}, senderName=${message.senderName}, message=${message.message}, localParticipantId=$localParticipantId, isTutor=${rtcManagerModel.isTutor}"
        )
        // Skip own published messages (they're already handled locally)
        val isFromLocal = message.senderId == localParticipantId
        if (isFromLocal) {
            Logger.debug(
                "VideoSDKManager",
                "handleVideoSdkHandRaiseMessage: [SKIP] Skipping message from local sender (senderId=${message.senderId}, localParticipantId=$localParticipantId)"
            )
            return
        } else {
            Logger.debug(
                "VideoSDKManager",
                "handleVideoSdkHandRaiseMessage: [PROCESSING] Message is from remote sender, proceeding to process"
            )
        }
        val raw = message.message
        if (raw == null) {
            Logger.warn("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [ERROR] message is null or empty")
            return
        }
        Logger.debug("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [PARSE] messageJson=$raw")
        val messageAction = try {
            parseMessageAction(raw)
        } catch (e: Exception) {
            Logger.exception("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [ERROR] Error parsing message JSON - ${e.message}", e)
            return
        }
        Logger.debug("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [PARSE] Parsed messageAction.action=${messageAction.getAction()}")
        if (messageAction.getAction() != MessageAction.HandraiseAction) {
            Logger.warn(
                "VideoSDKManager",
                "handleVideoSdkHandRaiseMessage: [SKIP] Message action is not HandraiseAction, got ${messageAction.getAction()}"
            )
            return
        }
        // Check if this is a mic status update (HANDRAISE_MUTED or HANDRAISE_UNMUTED)
        val handraiseStatus = try {
            // The status is read again as a raw string so the mic values can be matched as text. A
            // JSON error yields null and skips the mic branch.
            val json = JSONObject(raw)
            json.optString("handraiseStatus", null)
        } catch (e: Exception) {
            Logger.error("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [ERROR] Failed to parse handraiseStatus from JSON - ${e.message}")
            null
        }
        // The mic branch does not return. After the mute update, processing continues to the typed
        // status check below, which ends the method if the parsed action carries no status.
        if (handraiseStatus.equals("HANDRAISE_MUTED", false) || handraiseStatus.equals("HANDRAISE_UNMUTED", true)) {
            val isMuted = handraiseStatus == "HANDRAISE_MUTED"
            val userIdFromMessage = messageAction.getUser()?.getUserId()
            // Without a user in the payload, the sender id is cut at its first underscore.
            // Example: senderId "42_a" → "42". If the cut is blank, as for a sender id starting
            // with "_", the full sender id is used.
            val userId = userIdFromMessage ?: run {
                val cleanedSenderId = message.senderId.substringBefore("_")
                if (cleanedSenderId.isNotBlank()) {
                    cleanedSenderId
                } else {
                    message.senderId
                }
            }
            val userName = messageAction.getUser()?.getName() ?: message.senderName
            Logger.debug(
                "VideoSDKManager",
                "handleVideoSdkHandRaiseMessage: [MIC_STATUS] Handling $handraiseStatus - isMuted=$isMuted, userId=$userId, userName=${userName ?: ""}, isTutor=${rtcManagerModel.isTutor}"
            )
            // Update participant mute status in allParticipants
            val participant = RtcSessionStore.getInstance().getAllParticipants().find {
                it.getHmsUniqueID() == userId || it.getConnectionID() == userId || "${it.getUniqueID()}" == userId
            }
            // The first participant matching any of the three ids gets its mute flag set and is
            // reported; no match only logs a warning.
            if (participant != null) {
                participant.setMuted(isMuted)
                rtcManagerCallback.onParticipantMuteUpdated(participant)
                Logger.debug("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [MIC_STATUS] Updated participant mute status - isMuted=$isMuted, participantName=${participant.getName()}")
            } else {
                Logger.warn("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [MIC_STATUS] Participant not found for userId=$userId, cannot update mute status")
            }
        }
        val handraiseStatusValue = messageAction.getHandraiseAction()?.getHandraiseStatus()
        if (handraiseStatusValue == null) {
            Logger.warn("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [ERROR] handraiseStatus is null and not HANDRAISE_MUTED/UNMUTED")
            return
        }
        Logger.debug("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [STATUS] handraiseStatus=${handraiseStatusValue.name}")
        val userIdFromMessage = messageAction.getUser()?.getUserId()
        // Uses the same user-id derivation as the mic branch above.
        val userId = userIdFromMessage ?: run {
            val cleanedSenderId = message.senderId.substringBefore("_")
            if (cleanedSenderId.isNotBlank()) {
                cleanedSenderId
            } else {
                message.senderId
            }
        }

        val userName = messageAction.getUser()?.getName() ?: message.senderName ?: ""
        Logger.debug(
            "VideoSDKManager",
            "handleVideoSdkHandRaiseMessage: [DISPATCH] About to dispatch - status=${handraiseStatusValue.name}, userId=$userId, userName=$userName, senderId=${message.senderId}, isTutor=${rtcManagerModel.isTutor}"
        )
        dispatchVideoSdkHandRaiseStatus(handraiseStatusValue, userId, userName)
        Logger.debug("VideoSDKManager", "handleVideoSdkHandRaiseMessage: [EXIT] Completed dispatch for status=${handraiseStatusValue.name}")
    }

    /**
     * Handler for the CHAT topic. Own messages are skipped because sendVideoSdkBroadcast already
     * handled them locally. For NewChat the sender role is filled in before forwarding: a
     * non-blank role in the payload wins, otherwise the peer resolver is asked by user id.
     */
    private fun handleVideoSdkMessage(
        message: PubSubMessage
    ) {
        val raw = message.message ?: return
        Logger.debug(
            "VideoSDKManager",
            "handleVideoSdkMessage: received from senderId=${message.senderId} senderName=${message.senderName} timestamp=${message.timestamp} payload=$raw"
        )
        // Skip own published messages (they're already handled locally)
        if (message.senderId == localParticipantId) {
            Logger.verbose("VideoSDKManager", "handleVideoSdkMessage: Skipping message from local sender (senderId=${message.senderId})")
            return
        }
        val messageAction = parseMessageAction(raw)
        // Fill userRole for NewChat
        if (messageAction.getAction() == MessageAction.NewChat) {
            val chatMessage = messageAction.getNewChat()
            val roleFromMessage = chatMessage?.getChatMessage()?.getUser()?.getUserRole()
            var roleFromParticipant: String? = null
            if (roleFromMessage.isNullOrBlank()) {
                // A missing user id becomes an empty string for the resolver lookup.
                val userIdFromMessage = messageAction.getNewChat()?.getChatMessage()?.getUser()?.getUserId() ?: ""
                roleFromParticipant = resolveRoleForUser(userIdFromMessage)
            }
            // Prefer role from message, fallback to participant lookup
            val role = if (roleFromMessage.isNullOrBlank()) roleFromParticipant else roleFromMessage
            messageAction.setUserRole(role)
            Logger.debug(
                "VideoSDKManager",
                "handleVideoSdkMessage: userRole from message=$roleFromMessage, from participant=$roleFromParticipant, final role=$role"
            )
        }
        rtcManagerCallback.onRTCMessageReceived(RtcMessage(messageAction))
        Logger.debug("VideoSDKManager", "handleVideoSdkMessage: messageAction: $messageAction")
    }

    /**
     * Mode state machine, applied only to the local student; a blank id, a tutor device or another
     * student's id end it early. HR_REQ records the request and HR_ACC switches to SEND_AND_RECV.
     * Withdrawals and rejections revert to the join-time mode when currently in SEND_AND_RECV, and
     * clear the tracked status in either case. Other statuses change nothing.
     */
    private fun handleVideoSdkModeUpdates(status: HandRaiseStatus, userId: String) {
        Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: [ENTRY] status=${status.name}, userId=$userId, localParticipantId=$localParticipantId, isTutor=${rtcManagerModel.isTutor}")
        if (userId.isBlank()) {
            Logger.warn("VideoSDKManager", "handleVideoSdkModeUpdates: [SKIP] userId is blank")
            return
        }
        // Check if it's local student by comparing with localParticipantId
        val localUserId = localParticipantId?.substringBefore("_") ?: localParticipantId
        // Example: localParticipantId "42_a" and userId "42" on a student device →
        // isLocalStudent=true. The same ids on a tutor device give false.
        val isLocalStudent = !rtcManagerModel.isTutor && userId.equals(localUserId, true)
        Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: [CHECK] status=${status.name}, userId=$userId, localUserId=$localUserId, localParticipantId=$localParticipantId, isLocalStudent=$isLocalStudent, isTutor=${rtcManagerModel.isTutor}")

        if (!isLocalStudent) {
            Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: [SKIP] Not local student (isTutor=${rtcManagerModel.isTutor}, userId=$userId, localUserId=$localUserId), skipping mode update")
            return
        }

        Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: [PROCEED] This is local student, proceeding with mode update for status=${status.name}")
        when (status) {
            HandRaiseStatus.HR_REQ -> {
                // Student raised hand - track status
                Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ - student raised hand, tracking status")
                currentHandRaiseStatus = HandRaiseStatus.HR_REQ
            }
            HandRaiseStatus.HR_REQ_WITHDRAW -> {
                // Student withdraws hand request - return to initial mode
                Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_WITHDRAW - currentMode=$currentVideoSdkMode, initialMode=$initialVideoSdkMode")
                // The cached mode, not the SDK's live mode, decides whether a revert is needed.
                if (currentVideoSdkMode == RoomMode.SEND_AND_RECV.toString()) {
                    Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_WITHDRAW - student was in SEND_AND_RECV, reverting to $initialVideoSdkMode")
                    revertVideoSdkMode()
                } else {
                    Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_WITHDRAW - student was not in SEND_AND_RECV (currentMode=$currentVideoSdkMode), no mode change needed")
                }
                currentHandRaiseStatus = null
            }
            HandRaiseStatus.HR_REQ_ACC_WITHDRAW -> {
                // Student withdraws accepted hand request - return to initial mode
                Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_ACC_WITHDRAW - currentMode=$currentVideoSdkMode, reverting to $initialVideoSdkMode")
                if (currentVideoSdkMode == RoomMode.SEND_AND_RECV.toString()) {
                    Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_ACC_WITHDRAW - student was in SEND_AND_RECV, reverting to $initialVideoSdkMode")
                    revertVideoSdkMode()
                } else {
                    Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_ACC_WITHDRAW - student was not in SEND_AND_RECV (currentMode=$currentVideoSdkMode), no mode change needed")
                }
                currentHandRaiseStatus = null
            }
            HandRaiseStatus.HR_REQ_REJ -> {
                // HR request rejected - return to initial mode
                Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_REJ - currentMode=$currentVideoSdkMode, initialMode=$initialVideoSdkMode")
                if (currentVideoSdkMode == RoomMode.SEND_AND_RECV.toString()) {
                    Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_REJ - student was in SEND_AND_RECV, reverting to $initialVideoSdkMode")
                    revertVideoSdkMode()
                } else {
                    Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_REJ - student was not in SEND_AND_RECV (currentMode=$currentVideoSdkMode), no mode change needed")
                }
                currentHandRaiseStatus = null
            }
            HandRaiseStatus.HR_REQ_ACC_REJ -> {
                // Accepted HR request rejected - return to initial mode
                Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_ACC_REJ - currentMode=$currentVideoSdkMode, reverting to $initialVideoSdkMode")
                if (currentVideoSdkMode == RoomMode.SEND_AND_RECV.toString()) {
                    Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_ACC_REJ - student was in SEND_AND_RECV, reverting to $initialVideoSdkMode")
                    revertVideoSdkMode()
                } else {
                    Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: HR_REQ_ACC_REJ - student was not in SEND_AND_RECV (currentMode=$currentVideoSdkMode), no mode change needed")
                }
                currentHandRaiseStatus = null
            }
            HandRaiseStatus.HR_ACC -> {
                // HR accepted - enter SEND_AND_RECV mode
                Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: [HR_ACC] [ENTRY] Changing mode to SEND_AND_RECV, currentMode=$currentVideoSdkMode, initialMode=$initialVideoSdkMode, userId=$userId, localUserId=$localUserId, isLocalStudent=$isLocalStudent")
                // The switch runs first and HR_ACC is recorded afterwards. changeVideoSdkMode
                // catches its own failures, so HR_ACC is recorded even when the switch failed.
                changeVideoSdkMode(RoomMode.SEND_AND_RECV.toString())
                currentHandRaiseStatus = HandRaiseStatus.HR_ACC
                Logger.debug("VideoSDKManager", "handleVideoSdkModeUpdates: [HR_ACC] [EXIT] Mode change completed, newMode=$currentVideoSdkMode, currentHandRaiseStatus=$currentHandRaiseStatus")
            }
            else -> {
                Logger.verbose("VideoSDKManager", "handleVideoSdkModeUpdates: No mode update needed for status=$status")
            }
        }
    }

    /**
     * Handler for the POLL topic. Every message with a payload is parsed and forwarded, with no
     * sender filter and no local action handling.
     */
    private fun handleVideoSdkPollMessage(
        message: PubSubMessage
    ) {
        val raw = message.message ?: return
        Logger.debug(
            "VideoSDKManager",
            "handleVideoSdkPollMessage: received from senderId=${message.senderId} senderName=${message.senderName} payload=$raw"
        )
        val messageAction = parseMessageAction(raw)
        rtcManagerCallback.onRTCMessageReceived(RtcMessage(messageAction))
        Logger.debug("VideoSDKManager", "handleVideoSdkPollMessage: messageAction: $messageAction")
    }

    /**
     * Public entry point for hand-raise transitions. The UserBaseModel is turned into an
     * RTCServiceUser, with the numeric id converted to a string. Requests, withdrawals and
     * rejections are published on RAISE_HAND. HR_ACC is published by onHandRaiseAccepted instead,
     * and HR_NONE and HANDRAISE_DISABLED send nothing.
     */
    override fun handleHandRaiseRequest(isZeroLagEnabled: Boolean, hrStatus: HandRaiseStatus, userBaseModel: UserBaseModel) {
        Logger.debug("VideoSDKManager", "handleHandRaiseRequest: status=$hrStatus")
        // Convert UserBaseModel to RTCServiceUser
        val userId = userBaseModel.getId().toString()
        val rtcServiceUser = RTCServiceUser(
            name = userBaseModel.getName() ?: "",
            role = resolveRoleForUser(userId),
            deviceType = "Android",
            baseState = userBaseModel.getType(),
            peerID = null,
            userId = userId,
            participantPic = userBaseModel.getImageUrl(),
            activeStatus = true
        )

        val handRaiseModel = MessageActionModel(
            action = MessageAction.HandraiseAction,
            data = MessageActionData.HandraiseAction(handraiseStatus = hrStatus),
            user = rtcServiceUser
        )
        Logger.debug("VideoSDKManager", "handleHandRaiseRequest: Created handRaiseModel with userId=${rtcServiceUser.getUserId()}, userName=${rtcServiceUser.getName()}, status=$hrStatus")

        when (hrStatus) {
            HandRaiseStatus.HR_REQ,
            HandRaiseStatus.HR_REQ_WITHDRAW,
            HandRaiseStatus.HR_REQ_ACC_WITHDRAW,
            HandRaiseStatus.HR_REQ_REJ,
            HandRaiseStatus.HR_REQ_ACC_REJ -> {
                sendVideoSdkHandRaiseBroadcast(handRaiseModel, hrStatus)
            }

            HandRaiseStatus.HR_ACC,
            HandRaiseStatus.HR_NONE,
            HandRaiseStatus.HANDRAISE_DISABLED -> {
                Logger.verbose("VideoSDKManager", "handleHandRaiseRequest: Not sending pubsub message for status=$hrStatus")
            }
        }
    }

    /**
     * Group messages take the broadcast path unchanged, with the same topic routing and
     * persistence rules.
     */
    private fun sendVideoSdkGroupMessage(message: String, type: String) {
        // Group messages go through the broadcast path
        Logger.debug("VideoSDKManager", "sendVideoSdkGroupMessage: Using broadcast for group message")
        sendVideoSdkBroadcast(message, type)
    }

    /**
     * Tutor only. HandraiseUpdated goes out on GENERAL through sendMessageActionLocal and is also
     * applied locally, which notifies the UI of the new setting.
     */
    override fun updateHandRaiseStatusToRTCStore(isEnabled: Boolean, isTutor: Boolean) {
        if (!isTutor) return
        Logger.debug("VideoSDKManager", "updateHandRaiseStatusToRTCSTore: isEnabled=$isEnabled, isTutor=$isTutor")
        val dbHandraiseModel = MessageActionModel(
            MessageAction.HandraiseUpdated,
            MessageActionData.HandraiseUpdated(isEnabled)
        )
        sendMessageActionLocal(dbHandraiseModel)
        Logger.debug("VideoSDKManager", "updateHandRaiseStatusToRTCSTore: Successfully sent handraise status via pubsub")
    }

    /**
     * Publishes a hand-raise message without persistence. handleVideoSdkHandRaiseMessage drops the
     * sender's own echo, so a student's HR_REQ and withdrawals are dispatched locally right after
     * publishing; this keeps the local state machine and UI in step. Rejections and tutor
     * publications get no local dispatch, and a failed publish skips it as well.
     */
    private fun sendVideoSdkHandRaiseBroadcast(
        model: MessageActionModel,
        status: HandRaiseStatus
    ) {

        val meeting = videoSdkMeeting
        if (meeting == null) {
            Logger.warn("VideoSDKManager", "sendVideoSdkHandRaiseBroadcast: meeting is null, cannot publish")
            return
        }
        val publishOptions = PublishOptions().apply { setPersist(false) }
        val messageJson = toJson(model)
        try {
            Logger.debug("VideoSDKManager", "sendVideoSdkHandRaiseBroadcast: publishing to topic=RAISE_HAND, status=${status.name}, messageJson=$messageJson, isTutor=${rtcManagerModel.isTutor}")
            meeting.topicSubscriptions.publishMessage("RAISE_HAND", messageJson, publishOptions)
            Logger.debug("VideoSDKManager", "sendVideoSdkHandRaiseBroadcast: successfully published to RAISE_HAND")

            if (!rtcManagerModel.isTutor) {
                when (status) {
                    HandRaiseStatus.HR_REQ -> {
                        val userId = model.getUser()?.getUserId() ?: localParticipantId ?: ""
                        val userName = model.getUser()?.getName() ?: rtcManagerModel.userName
                        dispatchVideoSdkHandRaiseStatus(status, userId, userName)
                    }
                    HandRaiseStatus.HR_REQ_WITHDRAW,
                    HandRaiseStatus.HR_REQ_ACC_WITHDRAW -> {
                        val userId = model.getUser()?.getUserId() ?: localParticipantId ?: ""
                        val userName = model.getUser()?.getName() ?: rtcManagerModel.userName
                        dispatchVideoSdkHandRaiseStatus(status, userId, userName)
                    }
                    else -> {
                    }
                }
            }
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "sendVideoSdkHandRaiseBroadcast: error publishing - ${e.message}", e)
            e.printStackTrace()
        }
    }

    /**
     * Has no effect.
     */
    override fun onStopStreaming() {
        /* No Implemntation*/
    }

    /**
     * Routes an outgoing action. Hand-raise actions with a publishable status go to
     * sendVideoSdkHandRaiseBroadcast and other statuses are dropped. Poll submissions go to POLL
     * with local delivery, and leaderboards and new chats take the persisted broadcast path. Every
     * other action is published on GENERAL and applied locally.
     */
    private fun sendMessageActionLocal(model: MessageActionModel) {
        getTopicForAction(model.getAction())
        val messageJson = toJson(model)
        if (model.getAction() == MessageAction.HandraiseAction) {
            val data = model.getData()
            // Missing data, or data of another type, counts as HR_NONE, which is not published.
            val handraiseStatus = if (data != null) {
                (data as? MessageActionData.HandraiseAction)?.getHandraiseStatus() ?: HandRaiseStatus.HR_NONE
            } else {
                HandRaiseStatus.HR_NONE
            }
            when (handraiseStatus) {
                HandRaiseStatus.HR_REQ,
                HandRaiseStatus.HR_REQ_WITHDRAW,
                HandRaiseStatus.HR_REQ_ACC_WITHDRAW,
                HandRaiseStatus.HR_REQ_REJ,
                HandRaiseStatus.HR_REQ_ACC_REJ -> sendVideoSdkHandRaiseBroadcast(model, handraiseStatus)
                else -> Unit
            }
            return
        }
        if (model.getAction() == MessageAction.PollSubmitted) {
            sendVideoSdkPollSubmission(model, messageJson)
            return
        }
        if (model.getAction() == MessageAction.PollLeaderBoardPublished) {
            // Passing type "NewMessage" makes sendVideoSdkBroadcast parse the JSON again, persist
            // it and pick the topic: POLL for leaderboards, CHAT for new chats.
            sendVideoSdkBroadcast(messageJson, "NewMessage")
            return
        }
        if (model.getAction() == MessageAction.NewChat) {
            sendVideoSdkBroadcast(messageJson, "NewMessage")
            return
        }
        sendVideoSdkGeneralMessage(model)
    }

    /**
     * Only the hand-raise status is read from the metadata; a null status ends the call without an
     * event.
     */
    override fun changeMetaData(hmsMetaData: HMSMetaData) {
        val status = hmsMetaData.getHandleHandRaiseStatus()
        Logger.debug("VideoSDKManager", "changeMetaData: " + status?.name)
        status ?: return

        rtcManagerCallback.onSessionEvent(SessionEvent.HandRaiseStatusChanged(status))
    }

    /**
     * Publishes the submission unchanged on POLL, then hands the parsed action straight to
     * onRTCMessageReceived. Without a meeting, nothing is published and nothing is delivered
     * locally; a publish failure also skips local delivery.
     */
    private fun sendVideoSdkPollSubmission(
        messageAction: MessageActionModel,
        originalPayload: String
    ) {
        val meeting = videoSdkMeeting ?: return
        val publishOptions = PublishOptions().apply {
            setPersist(false)
        }
        try {
            val pollId = messageAction.getPollSubmitted()?.getSubmitPollData()?.getPollId()
            Logger.debug("VideoSDKManager", "sendVideoSdkPollSubmission: publishing poll submission for pollId=$pollId")
            meeting.topicSubscriptions.publishMessage("POLL", originalPayload, publishOptions)
            // Handle locally after publishing
            rtcManagerCallback.onRTCMessageReceived(RtcMessage(messageAction))
            Logger.debug("VideoSDKManager", "sendVideoSdkPollSubmission: successfully published to POLL")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "sendVideoSdkPollSubmission: error publishing - ${e.message}", e)
        }
    }

    /**
     * Both the flag and a live meeting are required, so the result is false from
     * clearVideoSdkSession until the next onMeetingStarted.
     */
    override fun isMeetingActive(): Boolean {
        val active = isMeetingActive && videoSdkMeeting != null
        Logger.verbose("VideoSDKManager", "isMeetingActive: returning $active (isMeetingActive=$isMeetingActive, videoSdkMeeting=${videoSdkMeeting != null})")
        return active
    }

    /**
     * Subscribes at most once while a listener is stored. The listener is stored before
     * subscribing and cleared again if subscribe throws. Unlike the other topics, GENERAL replays
     * old messages, each through the same handler as live ones.
     */
    private fun subscribeToVideoSdkGeneralTopic() {
        val meeting = videoSdkMeeting ?: return
        if (generalListener != null) return
        Logger.debug("VideoSDKManager", "subscribeToVideoSdkGeneralTopic: subscribing to GENERAL")
        val listener = object : RemoteHandler {
            override fun onOldMessagesReceived(list: List<PubSubMessage?>?) {
                Logger.debug("VideoSDKManager", "subscribeToVideoSdkGeneralTopic: onOldMessagesReceived")
                list?.forEach { message ->
                    if (message != null) {
                        handleVideoSdkGeneralMessage(message)
                    }
                }
            }

            override fun onMessage(message: PubSubMessage?) {
                Logger.debug("VideoSDKManager", "subscribeToVideoSdkGeneralTopic: onMessageReceived")
                if (message != null) {
                    handleVideoSdkGeneralMessage(message)
                }
            }
        }
        generalListener = listener
        try {
            meeting.topicSubscriptions.subscribe("GENERAL", listener)
            Logger.debug("VideoSDKManager", "subscribeToVideoSdkGeneralTopic: successfully subscribed to GENERAL")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "subscribeToVideoSdkGeneralTopic: error subscribing - ${e.message}", e)
            generalListener = null
        }
    }

    /**
     * Starts collecting only for a player that exists and is neither idle nor ended. In any other
     * case it returns without starting anything, and the caller must call again later. Each
     * successful call replaces the previous collector.
     */
    override fun observeHlsStats(liveExo: LiveExoPlayer) {
        Logger.debug("VideoSDKManager", "observeHlsStats: liveExo player")

        // Check if player is initialized
        if (!liveExo.isPlayerInitialized()) {
            Logger.warn("VideoSDKManager", "observeHlsStats: Player not initialized yet, deferring stats collection")
            return
        }

        val player = liveExo.getPlayer()
        if (player == null) {
            Logger.warn("VideoSDKManager", "observeHlsStats: ExoPlayer is null, cannot collect stats")
            return
        }

        // Skip collection while the player is idle or ended
        val playbackState = player.playbackState
        if (playbackState == Player.STATE_IDLE ||
            playbackState == Player.STATE_ENDED) {
            Logger.warn("VideoSDKManager", "observeHlsStats: Player state is $playbackState, deferring stats collection")
            return
        }

        // Clean up existing collector if any
        hlsStatsCollector?.stop()

        // Create new collector
        val collector = HlsStatsCollector(player, context)
        hlsStatsCollector = collector

        // Start collecting stats
        collector.start(
            object : HlsStatsListener {
                override fun onStatsUpdate(stats: ExoPlayerStats) {
                    Logger.debug("VideoSDKManager", "observeHlsStats onStatsUpdate: $stats")
                    // Convert player stats to RTCPlayerStats format
                    val videoInfo = stats.videoFormat
                    val rttValue = stats.rtt
                    // Missing video-format fields become 0 and a missing RTT becomes 0L; fps is
                    // truncated to an integer. Example: fps 29.97 → 29.
                    val rtcStats = RTCPlayerStats(
                        RTCBandwidth(
                            stats.bandwidth.download,
                            stats.bandwidth.upload
                        ),
                        RTCVideoInfo(
                            videoInfo?.width ?: 0,
                            videoInfo?.height ?: 0,
                            stats.fps.toInt(),
                            videoInfo?.bitrate ?: 0.0f
                        ),
                        RTCFrameInfo(
                            stats.droppedFrames,
                            stats.receivedFrames
                        ),
                        stats.quality.value,
                        rttValue ?: 0L
                    )
                    rtcManagerCallback.onPlayerStatsUpdated(rtcStats)
                }

                override fun onSessionEnded(finalStats: ExoPlayerStats) {
                    Logger.debug("VideoSDKManager", "observeHlsStats onSessionEnded: finalStats=$finalStats")
                }
            }
        )
    }

    /**
     * RAISE_HAND subscription. Old messages are only counted in the log and never replayed, so
     * hand-raise events from before joining are not applied again. A failed subscribe still leaves
     * handRaiseListener set.
     */
    private fun subscribeToVideoSdkHandRaiseTopic() {
        Logger.debug("VideoSDKManager", "subscribeToVideoSdkHandRaiseTopic: [ENTRY] isTutor=${rtcManagerModel.isTutor}, localParticipantId=$localParticipantId")
        val meeting = videoSdkMeeting
        if (meeting == null) {
            Logger.warn("VideoSDKManager", "subscribeToVideoSdkHandRaiseTopic: [ERROR] meeting is null, cannot subscribe")
            return
        }
        if (handRaiseListener != null) {
            Logger.debug("VideoSDKManager", "subscribeToVideoSdkHandRaiseTopic: [SKIP] Already subscribed (listener exists)")
            return
        }
        Logger.debug("VideoSDKManager", "subscribeToVideoSdkHandRaiseTopic: [SUBSCRIBE] subscribing to RAISE_HAND, isTutor=${rtcManagerModel.isTutor}")
        val listener = object : RemoteHandler {
            override fun onOldMessagesReceived(list: List<PubSubMessage?>?) {
                Logger.debug("VideoSDKManager", "subscribeToVideoSdkHandRaiseTopic: onOldMessagesReceived called - count=${list?.size ?: 0}")
            }

            override fun onMessage(message: PubSubMessage?) {
                Logger.debug(
                    "VideoSDKManager",
                    "subscribeToVideoSdkHandRaiseTopic: onMessageReceived called - message=${message?.message}, senderId=${message?.senderId}, localParticipantId=$localParticipantId, isTutor=${rtcManagerModel.isTutor}"
                )
                if (message != null) {
                    handleVideoSdkHandRaiseMessage(message)
                }
            }
        }
        handRaiseListener = listener
        try {
            meeting.topicSubscriptions.subscribe("RAISE_HAND", listener)
            Logger.debug("VideoSDKManager", "subscribeToVideoSdkHandRaiseTopic: [SUCCESS] successfully subscribed to RAISE_HAND, isTutor=${rtcManagerModel.isTutor}, localParticipantId=$localParticipantId")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "subscribeToVideoSdkHandRaiseTopic: [ERROR] error subscribing to RAISE_HAND - ${e.message}", e)
        }
    }

    /**
     * Reverts the local student to the join-time mode; for any other target it just completes.
     * onComplete is called on every branch. peerUserId is compared with the full participant id
     * here, not with its part before the underscore.
     */
    override fun changeRoleOfPeerToStudent(roleType: String, peerUserId: String, onComplete: (() -> Unit)?) {
        Logger.debug("VideoSDKManager", "changeRoleOfPeerToStudent: peerUserId=$peerUserId, roleType=$roleType")
        val isLocalStudent = !rtcManagerModel.isTutor && peerUserId.equals(localParticipantId, true)
        if (isLocalStudent) {
            try {
                revertVideoSdkMode()
                Logger.debug("VideoSDKManager", "changeRoleOfPeerToStudent: Successfully reverted mode to $initialVideoSdkMode")
                onComplete?.invoke()
            } catch (e: Exception) {
                Logger.exception("VideoSDKManager", "changeRoleOfPeerToStudent: Error reverting mode - ${e.message}", e)
                onComplete?.invoke()
            }
        } else {
            Logger.warn("VideoSDKManager", "changeRoleOfPeerToStudent: Not local student, skipping mode change")
            onComplete?.invoke()
        }
    }

    /**
     * CHAT subscription. Old messages are ignored, and each live message goes to
     * handleVideoSdkMessage.
     */
    private fun subscribeToVideoSdkMessageTopic() {
        val meeting = videoSdkMeeting ?: return
        Logger.debug("VideoSDKManager", "subscribeToVideoSdkMessageTopic: subscribing to CHAT")
        val listener = object : RemoteHandler {
            override fun onOldMessagesReceived(list: List<PubSubMessage?>?) {
                Logger.debug("VideoSDKManager", "subscribeToVideoSdkMessageTopic: onOldMessagesReceived")
            }

            override fun onMessage(message: PubSubMessage?) {
                Logger.debug("VideoSDKManager", "subscribeToVideoSdkMessageTopic: onMessageReceived")
                if (message != null) {
                    Logger.debug("VideoSDKManager", "subscribeToVideoSdkMessageTopic: onMessageReceived ${message.message}")
                    handleVideoSdkMessage(message)
                }
            }
        }
        chatListener = listener
        try {
            meeting.topicSubscriptions.subscribe("CHAT", listener)
            Logger.debug("VideoSDKManager", "subscribeToVideoSdkMessageTopic: successfully subscribed to CHAT")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "subscribeToVideoSdkMessageTopic: error subscribing - ${e.message}", e)
        }
    }

    /**
     * Tutor only. Publishes PrivateChatUpdated on GENERAL and applies it locally.
     */
    override fun updatePrivateChatStatusToRTCStore(enabled: Boolean, isTutor: Boolean) {
        if (!isTutor) return
        Logger.debug("VideoSDKManager", "updatePrivateChatStatusToRTCStore: enabled=$enabled, isTutor=$isTutor")
        sendMessageActionLocal(
            MessageActionModel(
                MessageAction.PrivateChatUpdated,
                MessageActionData.PrivateChatUpdated(enabled)
            )
        )
        Logger.debug("VideoSDKManager", "updatePrivateChatStatusToRTCStore: Successfully sent private chat status via pubsub")
    }

    /**
     * POLL subscription, guarded by pollListener in the same way as GENERAL. Old messages are
     * ignored.
     */
    private fun subscribeToVideoSdkPollTopic() {
        val meeting = videoSdkMeeting ?: return
        if (pollListener != null) return
        Logger.debug("VideoSDKManager", "subscribeToVideoSdkPollTopic: subscribing to POLL")
        val listener = object : RemoteHandler {
            override fun onOldMessagesReceived(list: List<PubSubMessage?>?) {}

            override fun onMessage(message: PubSubMessage?) {
                if (message != null) {
                    handleVideoSdkPollMessage(message)
                }
            }
        }
        pollListener = listener
        try {
            meeting.topicSubscriptions.subscribe("POLL", listener)
            Logger.debug("VideoSDKManager", "subscribeToVideoSdkPollTopic: successfully subscribed to POLL")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "subscribeToVideoSdkPollTopic: error subscribing - ${e.message}", e)
        }
    }

    /**
     * Tutor only. Publishes MicUpdated on GENERAL and applies it locally.
     */
    override fun updateMicStatusToRTCStore(enabled: Boolean, isTutor: Boolean) {
        if (!isTutor) return
        val model = MessageActionModel(
            MessageAction.MicUpdated,
            MessageActionData.MicUpdated(enabled)
        )

        sendMessageActionLocal(model)
    }

    /**
     * Counterpart of registerVideoSdkRemoteParticipant. It removes the stored stream listener for
     * this participant id, if there is one, and detaches it from the participant.
     */
    private fun unregisterVideoSdkRemoteParticipant(participant: Participant) {
        if (rtcManagerModel.isTutor) return
        Logger.verbose("VideoSDKManager", "unregisterVideoSdkRemoteParticipant: ${participant.participantId} ${participant.displayName}")
        remoteStreamListeners.remove(participant.participantId)?.let { listener ->
            participant.removeListener(listener)
        }
    }

    /**
     * True only when cameraFacing is 1; false before onJoin.
     */
    override fun isBackCamera(): Boolean {
        return cameraFacing == 1
    }

    /**
     * Rebuilds the resolver from the current meeting, local id and popout fields. It is called
     * after popout changes and before tutor lookups.
     */
    private fun refreshPeerResolver() {
        peerResolver = SdkPeerResolver(
            videoSdkMeeting,
            localParticipantId,
            rtcManagerModel.isTutor,
            popoutParticipantId,
            isPopoutPanelActive
        )
    }

    /**
     * Custom messages are ignored on this path.
     */
    override fun sendCustomMessage(enabled: Boolean, key: String?, payload: Any?) { /* No Implemntation*/ }

    /**
     * Cancels any previous job, then launches one on coroutineScope that logs the local
     * participant id once and completes. Without a meeting, the old job is still cancelled but no
     * new one starts.
     */
    override fun observeWebRtcStats(isTutor: Boolean) {
        Logger.debug("VideoSDKManager", "observeWebRtcStats: isTutor=$isTutor")

        // Cancel existing stats job
        statsJob?.cancel()

        val meeting = videoSdkMeeting
        if (meeting == null) {
            Logger.warn("VideoSDKManager", "observeWebRtcStats: meeting is null, cannot collect stats")
            return
        }

        statsJob = coroutineScope.launch {
            Logger.debug("VideoSDKManager", "observeWebRtcStats: collecting stats for participant=${meeting.localPeer?.participantId}, isTutor=$isTutor")
        }
    }

    /**
     * Replays a full set of room settings, in a fixed order, through the individual update
     * methods. Each of those returns at once on a student device, so only a tutor publishes
     * anything. A missing pin becomes an empty message and missing blocked users an empty list.
     */
    override fun pushDefaultValuesToRTCStore(hmsMetaDataValues: HMSMetaDataValues, newPcSession: Boolean, isTutor: Boolean) {
        Logger.debug("VideoSDKManager", "pushDefaultValuesToRTCStore: newPcSecssion=$newPcSession, isTutor=$isTutor")
        updatePinMessageToRTCStore(hmsMetaDataValues.getPin()?.getM() ?: "", isTutor)
        // A new private-chat session forces private chat on, whatever the stored value is.
        updatePrivateChatStatusToRTCStore(if (newPcSession) true else hmsMetaDataValues.getPc(), isTutor)
        pushBlockedUsersToRTCStore(hmsMetaDataValues.getBlocked() ?: arrayListOf(), isTutor)
        updateMicStatusToRTCStore(hmsMetaDataValues.getMic(), isTutor)
        updateCamStatusToRTCStore(hmsMetaDataValues.getCam(), isTutor)
        updateChatStatusToggleToRTCStore(hmsMetaDataValues.getChat(), isTutor)
        updateHandRaiseStatusToRTCStore(hmsMetaDataValues.getHr(), isTutor)
    }

    /**
     * Tutor only. Publishes ChatUpdated on GENERAL and applies it locally.
     */
    override fun updateChatStatusToggleToRTCStore(isEnabled: Boolean, isTutor: Boolean) {
        if (!isTutor) return
        Logger.debug("VideoSDKManager", "updateChatStatusToggleToRTCStore: isEnabled=$isEnabled, isTutor=$isTutor")
        val dbChatStatusModel = MessageActionModel(
            MessageAction.ChatUpdated,
            MessageActionData.ChatUpdated(isEnabled)
        )
        sendMessageActionLocal(dbChatStatusModel)
        Logger.debug("VideoSDKManager", "updateChatStatusToggleToRTCStore: Successfully sent chat status via pubsub")
    }

    /**
     * Broadcast and group messages publish through sendVideoSdkBroadcast; direct messages are only
     * logged.
     */
    override fun sendMessage(methodType: RtcMessageSender.MethodType, message: String, type: String) {
        Logger.verbose("VideoSDKManager", "sendMessage: methodType: ${methodType.name}, message: $message, type: $type")
        when (methodType) {
            RtcMessageSender.MethodType.BROADCAST_MESSAGE -> sendVideoSdkBroadcast(message, type)
            RtcMessageSender.MethodType.DIRECT_MESSAGE -> sendVideoSdkDirectMessage(message, type)
            RtcMessageSender.MethodType.GROUP_MESSAGE -> sendVideoSdkGroupMessage(message, type)
            else -> Unit
        }
    }

    /**
     * Tutor only. The pinned text is paired with the current time as epoch milliseconds in string
     * form.
     */
    override fun updatePinMessageToRTCStore(pinnedMessage: String, isTutor: Boolean) {
        if (!isTutor) return
        Logger.debug("VideoSDKManager", "updatePinMessageToRTCStore: pinnedMessage=$pinnedMessage, isTutor=$isTutor")
        val dbPushPinnedMessageModel = MessageActionModel(
            MessageAction.PinMsgUpdated,
            MessageActionData.PinMsgUpdated(
                PinnedChatData(
                    pinnedMessage,
                    Date().time.toString()
                )
            )
        )
        sendMessageActionLocal(dbPushPinnedMessageModel)
        Logger.debug("VideoSDKManager", "updatePinMessageToRTCStore: Successfully sent pinned message via pubsub")
    }

    /**
     * Tutor only. The list travels as UserBlocked on GENERAL and is applied locally.
     * handleVideoSdkGeneralMessage forwards it on receiving devices even when the local
     * participant sent it.
     */
    override fun pushBlockedUsersToRTCStore(usersList: ArrayList<String>, isTutor: Boolean) {
        if (!isTutor) return
        Logger.debug("VideoSDKManager", "pushBlockedUsersToRTCSTore: usersList=$usersList, isTutor=$isTutor")
        val dbBlockUserModel = MessageActionModel(
            MessageAction.UserBlocked,
            MessageActionData.UserBlocked(usersList)
        )

        sendMessageActionLocal(dbBlockUserModel)
        Logger.debug("VideoSDKManager", "pushBlockedUsersToRTCSTore: Successfully sent blocked users list via pubsub")
    }

    /**
     * Asks the SDK to change camera, then flips the cached facing only if that call returns. 0
     * becomes 1, and 1 or null becomes 0.
     */
    override fun onSwitchCamera() {
        val meeting = videoSdkMeeting
        if (meeting == null) {
            Logger.warn("VideoSDKManager", "onSwitchCamera: meeting is null")
            return
        }

        try {
            meeting.changeWebcam()
            val newFacing = if (cameraFacing == 0) 1 else 0
            cameraFacing = newFacing
            Logger.debug("VideoSDKManager", "onSwitchCamera: switched camera, new cameraFacing=$newFacing")
        } catch (e: Throwable) {
            Logger.error("VideoSDKManager", "onSwitchCamera: failed to switch camera - ${e.message}")
        }
    }

    /**
     * Runs on the device that accepts the request. If the accepted student is this device's own
     * user, it switches to SEND_AND_RECV and reports the outcome; otherwise it reports success at
     * once. In both cases it then publishes HR_ACC on RAISE_HAND so the student's device makes its
     * own mode change. The result callback fires before that publish.
     */
    override fun onHandRaiseAccepted(participant: RoomParticipants, isZeroLagEnabled: Boolean, onRoleChangeResult: (Boolean) -> Unit) {
        Logger.debug("VideoSDKManager", "onHandRaiseAccepted: participant=${participant.getName()}, isZeroLagEnabled=$isZeroLagEnabled")
        // Prefers the HMS unique id; otherwise the numeric unique id is turned into a string.
        val studentUserId = participant.getHmsUniqueID() ?: "${participant.getUniqueID()}"
        val updatedUserBaseModel = UserBaseModel().apply {
            // An id that is not numeric becomes 0.
            id = studentUserId.toIntOrNull() ?: 0
            name = participant.getName()
            type = participant.getUserType()
            imageUrl = participant.getParticipantImage().toString()
        }
        // Check if this is a local student accepting their own HR
        val localUserId = localParticipantId?.substringBefore("_") ?: localParticipantId
        // Example: localParticipantId "42_a" and studentUserId "42" on a student device → the
        // local path.
        val isLocalStudent = !rtcManagerModel.isTutor && studentUserId.equals(localUserId, true)

        Logger.debug("VideoSDKManager", "onHandRaiseAccepted: studentUserId=$studentUserId, localUserId=$localUserId, localParticipantId=$localParticipantId, isLocalStudent=$isLocalStudent")

        if (isLocalStudent) {
            // Change mode directly for local student
            Logger.debug("VideoSDKManager", "onHandRaiseAccepted: [LOCAL_STUDENT] This is local student, changing mode directly to SEND_AND_RECV")
            try {
                changeVideoSdkMode(RoomMode.SEND_AND_RECV.toString())
                Logger.debug("VideoSDKManager", "onHandRaiseAccepted: [SUCCESS] Successfully changed local student mode to SEND_AND_RECV, currentMode=$currentVideoSdkMode")
                onRoleChangeResult.invoke(true)
            } catch (e: Exception) {
                Logger.exception("VideoSDKManager", "onHandRaiseAccepted: [ERROR] Error changing mode - ${e.message}", e)
                onRoleChangeResult.invoke(false)
            }
        } else {
            // For remote student, just invoke callback - they will handle mode change via pubsub
            Logger.debug("VideoSDKManager", "onHandRaiseAccepted: [REMOTE_STUDENT] This is remote student (studentUserId=$studentUserId, localUserId=$localUserId), mode change will be handled via pubsub")
            onRoleChangeResult.invoke(true)
        }

        val rtcServiceUser = RTCServiceUser(
            name = participant.getName() ?: "",
            role = resolveRoleForUser(studentUserId),
            deviceType = "Android",
            baseState = participant.getUserType(),
            peerID = null,
            userId = studentUserId,
            participantPic = participant.getParticipantImage().toString(),
            activeStatus = true
        )
        val handRaiseAccModel = MessageActionModel(
            action = MessageAction.HandraiseAction,
            data = MessageActionData.HandraiseAction(handraiseStatus = HandRaiseStatus.HR_ACC),
            user = rtcServiceUser
        )
        // Publish HR_ACC message to RAISE_HAND topic for all participants including student
        val meeting = videoSdkMeeting
        if (meeting == null) {
            Logger.warn("VideoSDKManager", "onHandRaiseAccepted: meeting is null, cannot publish HR_ACC")
            return
        }
        val publishOptions = PublishOptions().apply { setPersist(false) }
        val messageJson = toJson(handRaiseAccModel)
        try {
            Logger.debug("VideoSDKManager", "onHandRaiseAccepted: [PUBLISH] Publishing HR_ACC message for student=$studentUserId, topic=RAISE_HAND, messageJson=$messageJson, localParticipantId=$localParticipantId, isTutor=${rtcManagerModel.isTutor}")
            meeting.topicSubscriptions.publishMessage("RAISE_HAND", messageJson, publishOptions)
            Logger.debug("VideoSDKManager", "onHandRaiseAccepted: [SUCCESS] Successfully published HR_ACC to RAISE_HAND for student=$studentUserId")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "onHandRaiseAccepted: [ERROR] Error publishing HR_ACC - ${e.message}", e)
        }
    }

    /**
     * Has no effect; session teardown goes through onLeave and removeRTCObserverAndStatsListener.
     */
    override fun release() { /* No Implemntation*/ }

    override fun changeRole(roleType: String) { /* No Implemntation*/ }

    /**
     * Stops both stats sources and drops their references. A second call finds both fields null
     * and does nothing.
     */
    override fun removeRTCObserverAndStatsListener() {
        Logger.debug("VideoSDKManager", "removeRTCObserverAndStatsListener: Cancelling stats job")
        statsJob?.cancel()
        statsJob = null

        hlsStatsCollector?.stop()
        hlsStatsCollector = null
    }

    /**
     * Builds and joins a meeting. Tutors get a custom camera track, and students join with camera
     * and mic off. The chosen mode becomes both the initial and the current mode. Listeners are
     * attached before joinWithOptions is called. Any exception is logged, and fields assigned
     * before it keep their new values.
     */
    override fun onJoin(rtcConfig: RTCConfig) {
        Logger.debug("VideoSDKManager", "onJoin: [ENTRY] roomId=${rtcConfig.getRoomId()}, participantId=${rtcConfig.getParticipantId()}, isTutor=${rtcManagerModel.isTutor}, zeroLag=${rtcConfig.getZeroLagEnabled()}")
        try {
            cameraFacing = rtcConfig.getCameraFacing()

            val customTrack = HashMap<String, LocalTrack>()
            if (rtcManagerModel.isTutor) {
                // The facing string is "front" when cameraFacing is 0 and "back" for any other
                // value.
                val videoTrack = RtcKit.createCameraVideoTrack(
                    "h720p_w1280p",
                    if (cameraFacing == 0) "front" else "back",
                    LocalTrack.Options.TEXT,
                    false,
                    context,
                    null
                )
                customTrack["video"] = videoTrack
                Logger.debug("VideoSDKManager", "videoCustomTrack added")
            }
            zeroLagEnabled = rtcConfig.getZeroLagEnabled()
            Logger.debug("VideoSDKManager", "pid: ${rtcConfig.getParticipantId()},  isZeroLagEnabled=${zeroLagEnabled}")
            // Example: a student with zero lag on joins as RECV_ONLY, the same student with zero
            // lag off as SIGNALLING_ONLY, and a tutor always as SEND_AND_RECV.
            val modeToUse = when {
                rtcManagerModel.isTutor -> RoomMode.SEND_AND_RECV.toString()
                rtcConfig.getZeroLagEnabled() -> RoomMode.RECV_ONLY.toString()
                else -> RoomMode.SIGNALLING_ONLY.toString()
            }
            // Send user metadata (roleName, customerUserId, name) in meeting metadata
            val metadata = JSONObject().apply {
                rtcConfig.getUserRole()?.let { put("roleName", it) }
                rtcConfig.getUserId()?.let { put("customerUserId", it) }
                rtcConfig.getUserName()?.let { put("name", it) }
                put("isTutor", rtcManagerModel.isTutor)
            }
            Logger.debug("VideoSDKManager", "initVideoSdkMeeting: metadata=$metadata meetingMode=$modeToUse (roleName=${rtcConfig.getUserRole()}, customerUserId=${rtcConfig.getUserId()}, name=${rtcConfig.getUserName()})")
            // The config's camera and mic flags are used only for tutors.
            val camEnabled = if (rtcManagerModel.isTutor) rtcConfig.getCamEnabled() else false
            val micEnabled = if (rtcManagerModel.isTutor) rtcConfig.getMicEnabled() else false
            Logger.debug("VideoSDKManager", "initVideoSdkMeeting: isTutor=${rtcManagerModel.isTutor}, camEnabled=$camEnabled (original=${rtcConfig.getCamEnabled()})")
            Logger.debug("VideoSDKManager", "initVideoSdkMeeting: isTutor=${rtcManagerModel.isTutor}, micEnabledForMeeting=$micEnabled (original=${rtcConfig.getMicEnabled()})")
            // An empty custom-track map is passed as null, so students join without custom tracks.
            videoSdkMeeting = RtcKit.createMeetingWithTcpFallback(
                context,
                rtcConfig.getRoomId(),
                rtcConfig.getUserName(),
                micEnabled,
                camEnabled,
                rtcConfig.getParticipantId(),
                modeToUse,
                false,
                customTrack.takeIf { it.isNotEmpty() },
                metadata,
                "signaling.example"
            )
            // Both mode fields start equal; afterwards only the cached current mode moves.
            initialVideoSdkMode = modeToUse
            currentVideoSdkMode = modeToUse
            cameraEnabled = camEnabled
            this.micEnabled = micEnabled
            // Local participant id is set once the meeting is joined
            peerResolver = SdkPeerResolver(
                videoSdkMeeting,
                null,
                rtcManagerModel.isTutor,
                popoutParticipantId,
                isPopoutPanelActive
            )
            // This dispatcher has no local id yet; onMeetingStarted replaces it.
            eventDispatcher = MeetingEventDispatcher(
                null,
                rtcManagerCallback
            )
            Logger.debug(
                "VideoSDKManager",
                "onJoin: [INIT] VideoSDK meeting initialized for roomId=${rtcConfig.getRoomId()}, initialMode=$initialVideoSdkMode, currentMode=$currentVideoSdkMode, cameraFacing=$cameraFacing, cameraEnabled=$cameraEnabled, micEnabled=${this.micEnabled}, isTutor=${rtcManagerModel.isTutor}, customTracks =$customTrack"
            )
            Logger.debug("VideoSDKManager", "onJoin: [LISTENERS] Adding event listeners to meeting and localParticipant")
            videoSdkMeeting?.addListener(meetingListener)
            videoSdkMeeting?.localPeer?.addListener(localStreamListener)
            Logger.debug("VideoSDKManager", "onJoin: [LISTENERS] Event listeners added successfully")
            videoSdkMeeting?.joinWithOptions(null)
        } catch (e: Throwable) {
            Logger.error("VideoSDKManager", "initVideoSdkMeeting: Failed to initialize VideoSDK meeting - ${e.message}")
        }
    }

    /**
     * True only when cameraFacing is 0.
     */
    override fun isFrontCamera(): Boolean {
        return cameraFacing == 0
    }

    /**
     * Counterpart of onHandRaiseAccepted for rejection. A local student reverts to its join-time
     * mode and the outcome is reported; other targets report success at once. It then sends
     * HR_REQ_REJ through handleHandRaiseRequest, which publishes on RAISE_HAND without local
     * dispatch. Participant fields take priority, and the passed userBaseModel only fills a
     * missing name or image.
     */
    override fun onHandRaiseRejected(
        participant: RoomParticipants,
        isZeroLagEnabled: Boolean,
        userBaseModel: UserBaseModel,
        onRoleChangeResult: (Boolean) -> Unit
    ) {
        Logger.debug("VideoSDKManager", "onHandRaiseRejected: participant=${participant.getName()}, isZeroLagEnabled=$isZeroLagEnabled")
        val studentUserId = participant.getHmsUniqueID() ?: "${participant.getUniqueID()}"
        // Update userBaseModel with participant data if available
        val updatedUserBaseModel = UserBaseModel().apply {
            id = studentUserId.toIntOrNull() ?: 0
            name = participant.getName() ?: userBaseModel.getName()
            type = participant.getUserType()
            imageUrl = participant.getParticipantImage()?.toString() ?: userBaseModel.getImageUrl()
        }
        Logger.debug("VideoSDKManager", "onHandRaiseRejected: studentUserId=$studentUserId, updatedUserBaseModel.id=${updatedUserBaseModel.getId()}, updatedUserBaseModel.name=${updatedUserBaseModel.getName()}")

        // Check if this is a local student rejecting their own HR
        val localUserId = localParticipantId?.substringBefore("_") ?: localParticipantId
        val isLocalStudent = !rtcManagerModel.isTutor && studentUserId.equals(localUserId, true)

        Logger.debug("VideoSDKManager", "onHandRaiseRejected: studentUserId=$studentUserId, localUserId=$localUserId, localParticipantId=$localParticipantId, isLocalStudent=$isLocalStudent")

        // Handle mode change for local student if needed
        if (isLocalStudent) {
            try {
                revertVideoSdkMode()
                Logger.debug("VideoSDKManager", "onHandRaiseRejected: Successfully reverted local student mode to $initialVideoSdkMode")
                onRoleChangeResult.invoke(true)
            } catch (e: Exception) {
                Logger.exception("VideoSDKManager", "onHandRaiseRejected: Error reverting mode - ${e.message}", e)
                onRoleChangeResult.invoke(false)
            }
        } else {
            onRoleChangeResult.invoke(true)
        }

        handleHandRaiseRequest(
            false,
            HandRaiseStatus.HR_REQ_REJ,
            updatedUserBaseModel
        )
    }

    /**
     * Order matters: leave first, then notify while the meeting is still referenced, then tear
     * down. clearVideoSdkSession needs the meeting reference to unsubscribe the topics.
     */
    override fun onLeave() {
        videoSdkMeeting?.leave()
        callNotifyMeetingLeft(videoSdkMeeting)
        clearVideoSdkSession()
    }

    /**
     * Picks the preferred audio device (Bluetooth, then wired headset, then speaker)
     * whenever the available audio devices change.
     */
    private fun onAudioDeviceChanged(selected: DeviceOption?, available: Set<DeviceOption>) {
        // The selected device is only logged; the choice depends only on the ids of the available
        // devices. Example: available {"WIRED_HEADSET"} → WIRED_HEADSET. A choice equal to the
        // last request is skipped, and callbacks that arrive while changeMic runs are ignored.
        Logger.debug("VideoSDKManager", "AudioDeviceChanged: selected=${selected?.label}, isChangingMic=$isChangingMic")

        if (isChangingMic) {
            Logger.debug("VideoSDKManager", "AudioDeviceChanged: Skipping re-entrant callback")
            return
        }

        // Determine the best available device
        val hasBluetooth = available.any { it.id == "BLUETOOTH" }
        val hasWiredHeadset = available.any { it.id == "WIRED_HEADSET" }

        val desiredDevice = when {
            hasBluetooth -> DeviceManager.Device.BLUETOOTH
            hasWiredHeadset -> DeviceManager.Device.WIRED_HEADSET
            else -> DeviceManager.Device.SPEAKER_PHONE
        }

        // Only switch if we're not already requesting this device
        if (desiredDevice == currentAudioDevice) {
            Logger.debug("VideoSDKManager", "AudioDeviceChanged: Already requested $desiredDevice, skipping")
            return
        }

        Logger.debug("VideoSDKManager", "AudioDeviceChanged: Switching to $desiredDevice (hasBT=$hasBluetooth, hasWired=$hasWiredHeadset)")
        isChangingMic = true
        currentAudioDevice = desiredDevice

        try {
            Logger.debug("VideoSDKManager", "changeMic() desiredDevice -> $desiredDevice")
            videoSdkMeeting?.changeMic(desiredDevice)
        } finally {
            // The finally block clears the guard even if changeMic throws, so later device changes
            // are still handled.
            isChangingMic = false
        }
    }

    /**
     * Core publish path for raw JSON. Only type "NewMessage" is parsed, routed by action and
     * persisted; any other type is published unparsed on GENERAL without persistence. Poll
     * submissions are diverted to sendVideoSdkPollSubmission, private chat is sent only to the
     * tutor, and a student's StudentMic message is rewritten. After a successful NewMessage
     * publish the action is applied locally, since the CHAT handler skips the sender's own
     * messages.
     */
    private fun sendVideoSdkBroadcast(
        message: String,
        type: String
    ) {
        val meeting = videoSdkMeeting ?: return
        val isNewMessage = type == "NewMessage"
        val messageAction = if (isNewMessage) parseMessageAction(message) else null

        if (messageAction?.getAction() == MessageAction.PollSubmitted) {
            sendVideoSdkPollSubmission(messageAction, message)
            return
        }

        // Without a parsed action the topic is GENERAL.
        val topic = messageAction?.let { getTopicForAction(it.getAction()) } ?: "GENERAL"

        val publishOptions = PublishOptions().apply {
            setPersist(isNewMessage)
        }

        // Handle private chat for broadcast - if it's a private chat, send to tutor only
        if (messageAction?.getAction() == MessageAction.NewChat) {
            val chatMessage = messageAction.getNewChat()?.getChatMessage()
            val isPrivateChat = BooleanExt.isTrue(chatMessage?.getPrivateChatState())
            if (isPrivateChat) {
                val tutorParticipantId = getTutorParticipantId()
                if (tutorParticipantId != null) {
                    Logger.debug("VideoSDKManager", "sendVideoSdkBroadcast: Private chat detected, sending only to tutor participantId=$tutorParticipantId")
                    publishOptions.setSendOnly(listOf(tutorParticipantId))
                } else {
                    Logger.warn("VideoSDKManager", "sendVideoSdkBroadcast: Private chat detected but tutor participant ID not found")
                }
            }
        }

        try {
            // A student's StudentMic message is published with the mic flag flipped, followed by a RAISE_HAND mic status message
            val oppositeMic = !(messageAction?.getAction() != MessageAction.StudentMic || rtcManagerModel.isTutor)
            // oppositeMic equals action == StudentMic && !isTutor. Example: a student sending
            // StudentMic with mic=false publishes mic=true, then a RAISE_HAND message with status
            // HANDRAISE_MUTED for its own user id.
            if (oppositeMic) {
                val jsonObject = JSONObject(message)
                jsonObject.put("action", jsonObject.optString("action"))
                jsonObject.put("mic", !jsonObject.optBoolean("mic"))
                meeting.topicSubscriptions.publishMessage(topic, jsonObject.toString(), publishOptions)
                Logger.debug("VideoSDKManager", "sendVideoSdkBroadcast: StudentMic message to topic=$topic, action=${messageAction?.getAction()}, message: $jsonObject, type: $type")
                val handRaiseOpposite = JSONObject()
                handRaiseOpposite.put("action", "HandraiseAction")
                handRaiseOpposite.put("handraiseStatus", if (jsonObject.optBoolean("mic")) "HANDRAISE_MUTED" else "HANDRAISE_UNMUTED")
                val user = JSONObject()
                user.put("userRole", "student")

                // The user id is the local participant id up to its first underscore, or an empty
                // string before onMeetingStarted.
                val userId = localParticipantId?.substringBefore("_") ?: localParticipantId ?: ""
                user.put("userId", userId)
                user.put("peerId", "")
                handRaiseOpposite.put("user", user)
                meeting.topicSubscriptions.publishMessage("RAISE_HAND", handRaiseOpposite.toString(), publishOptions)
            } else meeting.topicSubscriptions.publishMessage(topic, message, publishOptions)

            Logger.debug("VideoSDKManager", "sendVideoSdkBroadcast: publishing message to topic=$topic, action=${messageAction?.getAction()}, message: $message, type: $type")
            // Handle local action if we have messageAction
            if (isNewMessage && messageAction != null) {
                handleLocalMessageAction(messageAction)
            }

            Logger.debug("VideoSDKManager", "sendVideoSdkBroadcast: successfully published to $topic")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "sendVideoSdkBroadcast: error publishing to $topic - ${e.message}", e)
        }
    }

    /**
     * Direct messages are dropped after logging.
     */
    private fun sendVideoSdkDirectMessage(
        message: String,
        type: String
    ) {
        // Direct messages are not supported for VideoSDK; the request is only logged
        Logger.debug("VideoSDKManager", "sendVideoSdkDirectMessage: Direct messages not yet implemented for VideoSDK")
    }

    /**
     * Publishes an action on GENERAL without persistence, then applies it locally. The GENERAL
     * handler skips the local sender's own messages other than UserBlocked, so this local step is
     * what updates this device.
     */
    private fun sendVideoSdkGeneralMessage(messageAction: MessageActionModel) {
        val meeting = videoSdkMeeting
        if (meeting == null) {
            Logger.warn("VideoSDKManager", "sendVideoSdkGeneralMessage: meeting is null, cannot publish")
            return
        }

        val publishOptions = PublishOptions().apply { setPersist(false) }
        val messageJson = toJson(messageAction)

        try {
            val actionType = messageAction.getAction()
            Logger.debug("VideoSDKManager", "sendVideoSdkGeneralMessage: publishing to topic=GENERAL, action=$actionType, isTutor=${rtcManagerModel.isTutor}")
            meeting.topicSubscriptions.publishMessage("GENERAL", messageJson, publishOptions)
            // Handle locally after publishing
            handleLocalMessageAction(messageAction)
            Logger.debug("VideoSDKManager", "sendVideoSdkGeneralMessage: successfully published to GENERAL and handled locally")
        } catch (e: Throwable) {
            Logger.exception("VideoSDKManager", "sendVideoSdkGeneralMessage: error publishing - ${e.message}", e)
            e.printStackTrace()
        }
    }

    /**
     * Student devices only. It attaches a stream listener to the remote tutor so its video, share
     * and audio reach handleRemoteStreamUpdate; self and non-tutor participants are ignored. The
     * listener is stored by participant id so unregisterVideoSdkRemoteParticipant can detach it.
     * Registering the same id again overwrites the stored entry.
     */
    private fun registerVideoSdkRemoteParticipant(participant: Participant) {
        if (rtcManagerModel.isTutor) return
        val meeting = videoSdkMeeting ?: return
        // This local value shadows the field of the same name and is read from the meeting.
        val localParticipantId = meeting.localPeer?.participantId
        Logger.debug("VideoSDKManager", "Remote registerVideoSdkRemoteParticipant: pID=${participant.participantId}, lID=$localParticipantId")
        if (participant.participantId == localParticipantId) return
        if (!ParticipantRoles.isTutorParticipant(participant)) return // Students only track the tutor's streams

        val remoteStreamListener = object : ParticipantListener() {
            override fun onStreamRemoved(stream: ParticipantStream) {
                val localParticipantMode = videoSdkMeeting?.localPeer?.mode
                Logger.debug("VideoSDKManager", "Remote onStreamDisabled: ${stream.streamType}, localParticipantMode=$localParticipantMode")
                // A non-zero-lag student whose local peer is in SIGNALLING_ONLY ignores stream
                // removals, so no disabled update is sent. In every other case the removal is
                // reported as disabled.
                if (!rtcManagerModel.isTutor && BooleanExt.isFalse(zeroLagEnabled)) {
                    val currentMode = videoSdkMeeting?.localPeer?.mode
                    if (currentMode != null && currentMode.equals("SIGNALLING_ONLY", ignoreCase = true)) {
                        // In SIGNALLING_ONLY mode the remote stream is kept instead of being disabled
                        Logger.debug("VideoSDKManager", "Remote onStreamDisabled: localParticipantMode is SIGNALLING_ONLY, skipping")
                        return
                    }
                }
                handleRemoteStreamUpdate(stream, false)
            }

            override fun onStreamAdded(stream: ParticipantStream) {
                Logger.debug("VideoSDKManager", "Remote onStreamEnabled: ${stream.streamType}")
                handleRemoteStreamUpdate(stream, true)
            }
        }
        participant.addListener(remoteStreamListener)
        // Store listener for later removal
        val participantId = participant.participantId
        remoteStreamListeners[participantId] = remoteStreamListener
        // Streams already present at registration are reported as enabled right away, in addition
        // to later onStreamAdded events.
        participant.streams?.values?.forEach { stream ->
            handleRemoteStreamUpdate(stream, true)
        }
    }

    /**
     * Switches back to initialVideoSdkMode; a null initial mode makes changeVideoSdkMode log and
     * return. A student whose initial mode is RECV_ONLY also re-reports the tutor's enabled video
     * and share streams after a 500 ms delay on coroutineScope, once the mode change has had time
     * to apply.
     */
    private fun revertVideoSdkMode() {
        Logger.debug("VideoSDKManager", "revertVideoSdkMode: reverting from $currentVideoSdkMode to $initialVideoSdkMode")
        changeVideoSdkMode(initialVideoSdkMode)

        // Re-trigger remote stream updates if student is entering RECV_ONLY mode
        if (!rtcManagerModel.isTutor && initialVideoSdkMode == RoomMode.RECV_ONLY.toString()) {
            Logger.debug("VideoSDKManager", "revertVideoSdkMode: Scheduling remote stream re-trigger after mode change")
            coroutineScope.launch {
                delay(500) // Delay to allow mode change to take effect
                Logger.debug("VideoSDKManager", "revertVideoSdkMode: Re-triggering remote stream updates after mode change")
                videoSdkMeeting?.let { meeting ->
                    meeting.peersSnapshot?.values?.toList()?.let { list ->
                        for (participant in list) {
                            if (ParticipantRoles.isTutorParticipant(participant)) {
                                Logger.debug(
                                    "VideoSDKManager",
                                    "revertVideoSdkMode: Checking participant ${participant.participantId}, streams=${participant.streams?.size ?: 0}"
                                )
                                participant.streams?.values?.forEach { stream ->
                                    val isStreamEnabled: Boolean = try {
                                        if (stream == null || stream.track == null) return@launch
                                        // A track whose read throws counts as disabled.
                                        stream.track?.enabled() ?: false
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        Logger.debug("VideoSDKManager", "Track error:" + Unit)
                                        false
                                    }

                                    Logger.debug(
                                        "VideoSDKManager",
                                        "revertVideoSdkMode: Stream kind=${stream.streamType}, enabled=$isStreamEnabled"
                                    )
                                    // Video and share are checked independently, so each stream
                                    // also logs a skip line from the check it does not match.
                                    if (stream.streamType
                                            .equals("video", ignoreCase = true) && isStreamEnabled
                                    ) {
                                        Logger.debug(
                                            "VideoSDKManager",
                                            "revertVideoSdkMode: Re-triggering video stream for participant ${participant.participantId}"
                                        )
                                        handleRemoteStreamUpdate(stream, true)
                                    } else {
                                        Logger.warn(
                                            "VideoSDKManager",
                                            "revertVideoSdkMode: Skipping stream - kind=${stream.streamType}"
                                        )
                                    }
                                    if (stream.streamType
                                            .equals("share", ignoreCase = true) && isStreamEnabled
                                    ) {
                                        Logger.debug(
                                            "VideoSDKManager",
                                            "revertVideoSdkMode: Re-triggering share stream for participant ${participant.participantId}"
                                        )
                                        handleRemoteStreamUpdate(stream, true)
                                    } else {
                                        Logger.warn(
                                            "VideoSDKManager",
                                            "revertVideoSdkMode: Skipping stream - kind=${stream.streamType}"
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A single listener instance, added in onJoin and removed through removeAllListeners in
     * clearVideoSdkSession.
     */
    private val meetingListener = object : MeetingListener() {

        // A camera-access error with code 3002 on a student device is swallowed so the meeting
        // goes on without a camera. The same error on a tutor device, and every other error, still
        // reaches the base implementation.
        override fun onError(error: JSONObject?) {
            Logger.debug("VideoSDKManager", "VideoSDK meeting error $error")

            // Check if it's a camera access error
            if (error != null) {
                val errorType = error.optString("type", "")
                val errorCode = error.optInt("code", -1)
                val errorMessage = error.optString("message", "")

                if (errorType == "ERROR_CAMERA_ACCESS" && errorCode == 3002) {
                    if (rtcManagerModel.isTutor) {
                        Logger.warn("VideoSDKManager", "onError: Camera access error for tutor - $errorMessage")
                    } else {
                        // Student: continue the meeting without camera
                        Logger.warn("VideoSDKManager", "onError: Camera access error for student (expected in HLS mode) - $errorMessage")
                        return
                    }
                }
            }

            super.onError(error)
        }

        // Handles a departing peer. On a student device it clears an active share when the tutor
        // leaves, detaches the peer's stream listener and clears popout state if the popout
        // participant left. It also withdraws an accepted hand raise when the tutor or popout
        // leaves while this device is in SEND_AND_RECV. Every remote departure the resolver can
        // convert is then reported as PEER_LEFT.
        override fun onPeerLeft(participant: Participant) {
            if (!rtcManagerModel.isTutor && ParticipantRoles.isTutorParticipant(participant) && isScreenShareActive) {
                Logger.debug("VideoSDKManager", "onParticipantLeft: Screen share track disabled")
                isScreenShareActive = false
                rtcManagerCallback.onScreenShareTrackUpdate(VideoTrackState(false, false, null))
            }
            Logger.debug("VideoSDKManager", "onParticipantLeft: ${participant.displayName}, id=${participant.participantId}, popoutParticipantId=$popoutParticipantId")
            unregisterVideoSdkRemoteParticipant(participant)
            // Clear popout info if popout participant left
            if (!rtcManagerModel.isTutor) {
                val isPopoutParticipant = ParticipantRoles.isPopoutParticipant(participant)
                if (isPopoutParticipant) {
                    popoutParticipantId = null
                    isPopoutPanelActive = false
                    refreshPeerResolver()
                    Logger.debug("VideoSDKManager", "onParticipantLeft: Popout panel participant left, cleared popoutParticipantId and isPopoutPanelActive")
                }
                val isTutorOrPopout = ParticipantRoles.isTutorParticipant(participant) || isPopoutParticipant
                val currentMode = videoSdkMeeting?.localPeer?.mode
                // This check uses the SDK's live mode, while the hand-raise state machine uses the
                // cached mode.
                val isInHandraiseMode = currentMode == RoomMode.SEND_AND_RECV.toString()

                Logger.debug("VideoSDKManager", "onParticipantLeft: isTutorOrPopout=$isTutorOrPopout, currentVideoSdkMode=$currentVideoSdkMode, isInHandraiseMode=$isInHandraiseMode")
                // If tutor/popout leaves while the student is in SEND_AND_RECV handraise mode, withdraw the handraise
                if (isTutorOrPopout && isInHandraiseMode) {
                    Logger.debug("VideoSDKManager", "onParticipantLeft: Tutor/popout left while student is in handraise mode, withdrawing handraise - participantId=${participant.participantId}, currentMode=$currentVideoSdkMode")
                    // Dispatch HR_REQ_ACC_WITHDRAW to revert to initial mode
                    val userId = localParticipantId?.substringBefore("_") ?: localParticipantId ?: ""
                    val userName = rtcManagerModel.userName
                    // The local dispatch reverts the mode through handleVideoSdkModeUpdates;
                    // nothing is published to other peers.
                    dispatchVideoSdkHandRaiseStatus(
                        status = HandRaiseStatus.HR_REQ_ACC_WITHDRAW,
                        userId = userId,
                        senderName = userName
                    )
                    Logger.debug("VideoSDKManager", "onParticipantLeft: Dispatched HR_REQ_ACC_WITHDRAW for student - userId=$userId, userName=$userName")
                }
            }
            // Dispatch room peer left for SDK event handling
            if (participant.participantId != localParticipantId) {
                peerResolver?.toSdkPeer(participant)?.let { sdkPeer ->
                    Logger.debug("VideoSDKManager", "onParticipantLeft: Dispatching PEER_LEFT event for ${sdkPeer.name}, customerUserID=${sdkPeer.customerUserId}")
                    rtcManagerCallback.onPeerEvent(PeerEvent(PeerEventType.PEER_LEFT, sdkPeer))
                } ?: Logger.warn("VideoSDKManager", "onParticipantLeft: Failed to convert participant to SDKPeer")
            } else {
                Logger.verbose("VideoSDKManager", "onParticipantLeft: Skipping local participant")
            }
        }

        // The three recording callbacks pass each event to the base implementation and only log
        // it.
        override fun onRecordingStarted() {
            super.onRecordingStarted()
            Logger.debug("VideoSDKManager", "onHlsStarted")
        }

        override fun onRecordingData(state: JSONObject?) {
            super.onRecordingData(state)
            Logger.debug("VideoSDKManager", "onHlsStateChanged $state")
        }

        override fun onRecordingStopped() {
            super.onRecordingStopped()
            Logger.debug("VideoSDKManager", "onHlsStopped")
        }

        // Completes the join. It stores the SDK-assigned local id, marks the meeting active,
        // rebuilds the resolver and dispatcher with that id and notifies the app. It then
        // subscribes CHAT, RAISE_HAND, POLL and GENERAL in that order, starts the session job and
        // registers the audio device listener. Before this point no topic has a subscriber on this
        // device.
        override fun onMeetingStarted() {
            Logger.debug("VideoSDKManager", "onMeetingJoined VideoSDK - isTutor=${rtcManagerModel.isTutor}")
            val meeting = videoSdkMeeting ?: return
            localParticipantId = meeting.localPeer?.participantId
            isMeetingActive = true
            // Refresh peer resolver with local participant id
            peerResolver = SdkPeerResolver(
                meeting,
                localParticipantId,
                rtcManagerModel.isTutor,
                popoutParticipantId,
                isPopoutPanelActive
            )
            eventDispatcher = MeetingEventDispatcher(
                localParticipantId,
                rtcManagerCallback
            )
            callNotifyMeetingStarted(meeting)

            Logger.debug("VideoSDKManager", "onMeetingJoined: localParticipantId=${localParticipantId}, isTutor=${rtcManagerModel.isTutor}, meeting=${meeting}, isMeetingActive=true")
            Logger.debug("VideoSDKManager", "onMeetingJoined: Subscribing to topics... (isTutor=${rtcManagerModel.isTutor})")
            // The subscribe helpers are called only from this method.
            subscribeToVideoSdkMessageTopic()
            Logger.debug("VideoSDKManager", "onMeetingJoined: Subscribed to CHAT_TOPIC, now subscribing to HAND_RAISE_TOPIC...")
            subscribeToVideoSdkHandRaiseTopic()
            Logger.debug("VideoSDKManager", "onMeetingJoined: Subscribed to HAND_RAISE_TOPIC, now subscribing to POLL_TOPIC...")
            subscribeToVideoSdkPollTopic()
            Logger.debug("VideoSDKManager", "onMeetingJoined: Subscribed to POLL_TOPIC, now subscribing to GENERAL_TOPIC...")
            subscribeToVideoSdkGeneralTopic()
            Logger.debug("VideoSDKManager", "onMeetingJoined: Finished subscribing to all topics (isTutor=${rtcManagerModel.isTutor})")
            // This job uses its own IO scope rather than coroutineScope, and logs the local video
            // track once.
            sessionJob = CoroutineScope(Dispatchers.IO).launch {
                Logger.debug("VideoSDKManager", "onMeetingJoined: session started, localVideoTrack=${findLocalVideoTrack()}")
            }

            // Register audio device callback once the meeting is joined
            RtcKit.setDeviceChangeListener { selectedDevice, availableDevices ->
                onAudioDeviceChanged(selectedDevice, availableDevices as Set<DeviceOption>)
            }
        }

        // Marks the meeting inactive and tells the app it was left. Only clearVideoSdkSession
        // clears the meeting reference.
        override fun onLeft() {
            Logger.debug("VideoSDKManager", "VideoSDK meeting left")
            isMeetingActive = false
            Logger.debug("VideoSDKManager", "onMeetingLeft: Meeting is no longer active, isMeetingActive=false")
            sessionJob?.cancel()
            rtcManagerCallback.onSessionEvent(SessionEvent.MeetingLeft)
        }

        // Matches connection states by name, ignoring case. CONNECTED reports a reconnection,
        // RECONNECTING drops subscriptions and the session job, and FAILED is handled like onLeft.
        // Every state is first passed to the base implementation.
        override fun onMeetingStateChanged(state: ConnectionState?) {
            super.onMeetingStateChanged(state)
            Logger.debug("VideoSDKManager", "onMeetingStateChanged ${state?.name}")
            when {
                state?.name.equals("CONNECTED", true) -> {
                    rtcManagerCallback.onReconnected()
                }

                state?.name.equals("RECONNECTING", true) -> {
                    // The listener map is emptied below without detaching the listeners from their
                    // participants.
                    detachFromVideoSdkMessageTopic()
                    detachFromVideoSdkHandRaiseTopic()
                    detachFromVideoSdkPollTopic()
                    detachFromVideoSdkGeneralTopic()
                    // Clear remote stream listeners
                    remoteStreamListeners.clear()
                    sessionJob?.cancel()
                }

                state?.name.equals("FAILED", true) -> {
                    Logger.debug("VideoSDKManager", "VideoSDK meeting left")
                    isMeetingActive = false
                    Logger.debug("VideoSDKManager", "FAILED: Meeting is no longer active, isMeetingActive=false")
                    sessionJob?.cancel()
                    rtcManagerCallback.onSessionEvent(SessionEvent.MeetingLeft)
                }
            }
        }

        // Requests are logged and left to the base implementation.
        override fun onRequestReceived(peerId: String?, listener: RequestResponseHandler) {
            Logger.debug("VideoSDKManager", "onMicRequested $peerId")
            super.onRequestReceived(peerId, listener)
        }

        // When the local student is moved into SEND_AND_RECV, the mic is unmuted with a newly
        // created audio track and the cache is updated. Other mode changes, and all changes on a
        // tutor device, are only logged. The peer id is compared ignoring case; the mode is
        // compared exactly.
        override fun onModeChanged(data: JSONObject?) {
            super.onModeChanged(data)
            val localParticipantId = videoSdkMeeting?.localPeer?.participantId
            Logger.debug("VideoSDKManager", "onParticipantModeChanged, $data, localParticipantId=$localParticipantId, initialVideoSdkMode=$initialVideoSdkMode")
            if (!rtcManagerModel.isTutor) {
                val peerId = data?.optString("peerId")
                val currentLocalParticipantId = videoSdkMeeting?.localPeer?.participantId
                if (peerId.equals(currentLocalParticipantId, true) && data?.optString("mode").equals(RoomMode.SEND_AND_RECV.toString(), false)) {
                    Logger.debug("VideoSDKManager", "onParticipantModeChanged unmute Mic")
                    videoSdkMeeting?.unmuteMic(RtcKit.createAudioTrack("speech_standard", context))
                    micEnabled = true
                }
            }
        }

        // Handles a new peer. It registers the peer's streams (student devices, tutor peers only),
        // records a popout participant, and withdraws an accepted hand raise if the tutor or
        // popout joins while this student is in SEND_AND_RECV. It then reports PEER_JOINED for
        // each remote peer the resolver can convert.
        override fun onPeerAdded(participant: Participant) {
            Logger.debug("VideoSDKManager", "onParticipantJoined: ${participant.metaData}")
            Logger.debug("VideoSDKManager", "onParticipantJoined: ${participant.displayName}, id=${participant.participantId}, mode=${participant.mode}")

            // registers the remote participants to the infra for events and tracks
            registerVideoSdkRemoteParticipant(participant)

            if (!rtcManagerModel.isTutor) {
                // Detect popout panel participant by participant prefix
                if (!rtcManagerModel.isTutor && ParticipantRoles.isPopoutParticipant(participant)) {
                    popoutParticipantId = participant.participantId
                    isPopoutPanelActive = true
                    // The resolver holds the popout fields from when it was built, so it has to be
                    // rebuilt after they change.
                    refreshPeerResolver()
                    Logger.debug("VideoSDKManager", "onParticipantJoined: Popout panel participant detected, id=${participant.participantId}, popoutParticipantId=$popoutParticipantId")
                }
                // If tutor/popout joins while the student is in SEND_AND_RECV handraise mode, withdraw the handraise
                val isTutorOrPopout = ParticipantRoles.isTutorParticipant(participant) || ParticipantRoles.isPopoutParticipant(participant)
                val currentMode = videoSdkMeeting?.localPeer?.mode
                val isInHandraiseMode = currentMode == RoomMode.SEND_AND_RECV.toString()

                Logger.debug("VideoSDKManager", "onParticipantLeft: isTutorOrPopout=$isTutorOrPopout, currentVideoSdkMode=$currentVideoSdkMode, isInHandraiseMode=$isInHandraiseMode")
                if (isTutorOrPopout && isInHandraiseMode) {
                    Logger.debug("VideoSDKManager", "onParticipantJoined: Tutor/popout joined while student is in handraise mode, withdrawing handraise - participantId=${participant.participantId}, currentMode=$currentVideoSdkMode")
                    // Dispatch HR_REQ_ACC_WITHDRAW to revert to initial mode
                    val userId = localParticipantId?.substringBefore("_") ?: localParticipantId ?: ""
                    val userName = rtcManagerModel.userName
                    dispatchVideoSdkHandRaiseStatus(
                        status = HandRaiseStatus.HR_REQ_ACC_WITHDRAW,
                        userId = userId,
                        senderName = userName
                    )
                    Logger.debug("VideoSDKManager", "onParticipantJoined: Dispatched HR_REQ_ACC_WITHDRAW for student - userId=$userId, userName=$userName")
                }
            }

            // Dispatch room peer joined for SDK event handling
            if (participant.participantId != localParticipantId) {
                // The local peer is skipped by comparing with the full local participant id; a
                // peer the resolver cannot convert only logs a warning.
                peerResolver?.toSdkPeer(participant)?.let { sdkPeer ->
                    Logger.debug("VideoSDKManager", "onParticipantJoined: Dispatching PEER_JOINED event for ${sdkPeer.name}, customerUserID=${sdkPeer.customerUserId}, role=${sdkPeer.role.roleName}")
                    rtcManagerCallback.onPeerEvent(PeerEvent(PeerEventType.PEER_JOINED, sdkPeer))
                } ?: Logger.warn("VideoSDKManager", "onParticipantJoined: Failed to convert participant to SDKPeer")
            } else {
                Logger.verbose("VideoSDKManager", "onParticipantJoined: Skipping local participant")
            }
        }
    }

    /**
     * Listener on the local participant's streams; forwards enable/disable changes
     * to the local stream handling.
     */
    private val localStreamListener = object : ParticipantListener() {
        // Removal maps to enabled=false and addition to enabled=true; handleLocalStreamUpdate then
        // decides by role and stream type.
        override fun onStreamRemoved(stream: ParticipantStream) {
            Logger.debug("VideoSDKManager", "onStreamDisabled: ${stream.streamType}, isTutor=${rtcManagerModel.isTutor}")
            handleLocalStreamUpdate(stream, enabled = false)
        }

        override fun onStreamAdded(stream: ParticipantStream) {
            Logger.debug("VideoSDKManager", "onStreamEnabled: ${stream.streamType}, isTutor=${rtcManagerModel.isTutor}")
            handleLocalStreamUpdate(stream, enabled = true)
        }
    }
}
