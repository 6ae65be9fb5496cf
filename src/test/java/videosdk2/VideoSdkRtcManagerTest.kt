/*
 * Drives the live session activity under Robolectric against a signaling server process that the
 * class starts once, with Peer objects playing the other participants over a plain socket.io
 * connection. Each test gets a fresh random room, may create peers first so they are already
 * present when the screen joins, then calls start() to launch the activity as tutor or student and
 * wait until its meeting is active. Results are checked from three sides: what each peer's socket
 * receives, the strings the screen's view model reports, and lines logged under the
 * VideoSDKManager tag. Every check polls through LiveSessionHost.waitFor, and checks that a
 * message never came first wait out settle().
 */
package videosdk2

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.widget.TextView
import app.events.ConfigUtil
import app.events.ConnectionState
import co.classplus.app.R
import co.classplus.app.data.model.antmedia.RoomParticipants
import co.classplus.app.data.model.base.UserBaseModel
import co.classplus.app.data.model.hms.HMSMetaDataValues
import co.classplus.app.data.model.hms.PinnedChatData
import co.classplus.app.ui.antmedia.ui.session.activities.LiveSessionActivity
import co.classplus.app.ui.antmedia.ui.session.activities.LiveSessionHost
import androidx.media3.common.Format
import handraise.HandRaiseStatus
import hlsstats.HlsStatsCollectorTest
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowLog
import rtc.meeting.RtcKit
import rtc.meeting.SdkContext
import rtcstore.RtcSessionStore
import videosdk2.RtcMessageSender.MethodType.BROADCAST_MESSAGE
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** The live session screen as the app starts it, with the other peer speaking the protocol. */
@RunWith(RobolectricTestRunner::class)
class VideoSdkRtcManagerTest {
    /**
     * Shared by every test: the server process and its base URL are set once in startServer, and
     * TUTOR and STUDENT are the metaData objects a Peer sends when it joins.
     */
    companion object {
        private lateinit var server: Process
        private lateinit var url: String
        const val TUTOR = """{"isTutor":true,"roleName":"tutor","customerUserId":"1"}"""
        const val STUDENT = """{"isTutor":false,"roleName":"student","customerUserId":"8"}"""

        /**
         * startServer gives the process and the URL as a pair; every Peer socket and each setUp
         * call use that URL, so this must run before any test.
         */
        @BeforeClass @JvmStatic fun startServer() { LiveSessionHost.startServer().let { server = it.first; url = it.second } }

        @AfterClass @JvmStatic fun stopServer() = server.destroy()

        /**
         * Builds a NewChat action with text placed in the JSON as is; chat("hi all", false) gives
         * a public message from user id 7, the number in the student peer id 7_s that start()
         * uses.
         */
        fun chat(text: String, private: Boolean, userId: String = "7") =
            """{"action":"NewChat","chatMessage":{"message":"$text","privateChatState":$private,"user":{"userId":"$userId"}}}"""
    }

    /** A peer driven over the signaling protocol with a plain socket.io client. */
    inner class Peer(val id: String, name: String, meta: String, mode: String = "SEND_AND_RECV", vararg topics: String) {
        /**
         * Every notification and newConsumer event this peer gets, in arrival order; a
         * notification is kept as its data object with its method copied in, so count can match
         * names such as peerClosed. The socket's event thread fills it while the test thread reads
         * it.
         */
        val got = CopyOnWriteArrayList<JSONObject>()
        /**
         * The query carries the peer id and display name, and the socket.io path begins with this
         * test's room, so the peers of one test join that test's room.
         */
        private val socket: Socket = IO.socket("$url/?peerId=$id&displayName=$name",
            IO.Options().apply { transports = arrayOf("websocket"); path = "/$room/socket.io" })
        /**
         * Created by the first produce call and then reused, so a peer that only receives never
         * opens a transport.
         */
        private val transport by lazy { request("createWebRtcTransport", JSONObject().put("producing", true)).getString("id") }

        init {
            socket.on("notification") { got.add((it[0] as JSONObject).getJSONObject("data").put("method", (it[0] as JSONObject).get("method"))) }
            socket.on("newConsumer") { got.add((it[0] as JSONObject).put("method", "newConsumer")); (it.getOrNull(1) as? Ack)?.call() }
            // Handlers are registered before connecting so no early message is missed, and join
            // goes through the blocking request, so the peer has joined before its constructor
            // returns.
            socket.connect()
            request("join", JSONObject().put("displayName", name).put("mode", mode).put("metaData", JSONObject(meta)))
            // Subscriptions follow the join; messages on these topics then arrive in got as
            // pubsubMessage notifications.
            topics.forEach { request("pubsubSubscribe", JSONObject().put("topic", it)) }
        }

        /**
         * Sends one request and blocks until its ack arrives, returning the answer's data object;
         * if waitFor gives up, the assertion fails with the method name as its message.
         */
        fun request(method: String, data: JSONObject = JSONObject()): JSONObject {
            var answer: JSONObject? = null
            socket.emit("request", JSONObject().put("method", method).put("data", data), Ack { answer = (it[0] as JSONObject).getJSONObject("data") })
            assertTrue(method, LiveSessionHost.waitFor { answer != null })
            return answer!!
        }

        /**
         * share in appData marks a second video as a screen share, which the student screen then
         * reports as share on.
         */
        fun produce(kind: String, share: Boolean = false) = request("produce",
            JSONObject().put("transportId", transport).put("kind", kind).put("appData", JSONObject().put("share", share)))

        /**
         * With persist true the message is kept for later joiners: the GENERAL message published
         * before the student joins still reaches it.
         */
        fun publish(topic: String, message: String, persist: Boolean = false) =
            request("pubsubPublish", JSONObject().put("topic", topic).put("message", message).put("persist", persist))

        /**
         * Counts stored messages whose JSON text contains every part. Payloads nested as JSON
         * strings print their quotes escaped, so those become plain quotes first; a message
         * holding "HR_REQ" then matches HR_REQ followed by a quote, which HR_REQ_REJ does not.
         */
        fun count(vararg parts: String) = got.count { m -> parts.all { m.toString().replace("\\\"", "\"").contains(it) } }

        /**
         * Fails with the joined parts as message unless some stored message matches them all
         * before waitFor gives up.
         */
        fun receives(vararg parts: String) = assertTrue(parts.joinToString(), LiveSessionHost.waitFor { count(*parts) > 0 })
    }

    /**
     * A new UUID for each test instance, so each test has its own room on the shared server.
     */
    private val room = UUID.randomUUID().toString()
    private lateinit var controller: ActivityController<LiveSessionActivity>
    /**
     * Read through the controller on every use, so it refers to the activity of the latest start
     * call.
     */
    private val rtc get() = controller.get().rtcManager

    @Before
    fun setUp() {
        // The participant store is a singleton, so it is emptied here; otherwise peers of an
        // earlier test would still be listed when a test checks the list.
        LiveSessionHost.prepare(url)
        RtcSessionStore.getInstance().getAllParticipants().clear()
    }

    /**
     * A tutor joins as peer 1_t named Tutor, a student as 7_s named Stu. Waiting for the
     * onOldMessagesReceived log as well means the general topic subscription is done before the
     * test goes on.
     */
    private fun start(role: String, zeroLag: Boolean = false, facing: Int = 0) {
        val tutor = role == "tutor"
        controller = LiveSessionHost.start(role, room, if (tutor) "1_t" else "7_s", if (tutor) "Tutor" else "Stu", zeroLag, facing)
        assertTrue(LiveSessionHost.waitFor { rtc.isMeetingActive() })
        logged("subscribeToVideoSdkGeneralTopic: onOldMessagesReceived")
    }

    private fun reported(text: String) =
        assertTrue(text, LiveSessionHost.waitFor { controller.get().viewModel.reports.any { it.contains(text) } })

    private fun logged(text: String) =
        assertTrue(text, LiveSessionHost.waitFor { ShadowLog.getLogsForTag("VideoSDKManager").any { it.msg.contains(text) } })

    /**
     * The condition never holds, so this only waits out the limit of 400.
     */
    private fun settle() = LiveSessionHost.waitFor(400) { false }

    @Test
    fun tutorJoinsWithCameraAndMicAndLeaves() {
        // The receiving peer exists before the tutor joins, so it must get one consumer for the
        // tutor's camera and one for the mic.
        val student = Peer("8_s", "Other", STUDENT, "RECV_ONLY")
        start("tutor")
        student.receives("newConsumer", "\"kind\":\"video\"")
        student.receives("newConsumer", "\"kind\":\"audio\"")
        reported("video on local=true")
        // Taking the activity through pause, stop and destroy is what makes the tutor leave; the
        // other peer sees the close with reason MANUAL_LEAVE_CALLED.
        controller.pause().stop().destroy()
        reported("session MeetingLeft")
        student.receives("peerClosed", "MANUAL_LEAVE_CALLED")
        assertFalse(rtc.isMeetingActive())
    }

    @Test
    fun hlsStatsOfTheStudentsPlayerReachTheSessionUntilRemoved() {
        start("student")
        val screen = controller.get()
        val player = HlsStatsCollectorTest.HostPlayer().apply {
            // 854 by 480 at an average of 1,200,000 bits per second; the width is expected back as
            // the string 854.
            format = Format.Builder().setWidth(854).setHeight(480).setAverageBitrate(1_200_000).build()
        }
        screen.liveExoPlayer.setPlayer(player)
        rtc.observeHlsStats(screen.liveExoPlayer)
        // With 25 rendered and 2 dropped buffers, dropped_frames must read as the string 2.
        player.counters.renderedOutputBufferCount = 25
        player.counters.droppedBufferCount = 2
        assertTrue(LiveSessionHost.waitFor { screen.viewModel.hmsStudentStats().value?.video_width == "854" })
        assertEquals("2", screen.viewModel.hmsStudentStats().value?.dropped_frames)
        // The value is reset to null after removal; still null after settle means no stats were
        // pushed once the listener was gone.
        rtc.removeRTCObserverAndStatsListener()
        screen.viewModel.hmsStudentStats().value = null
        settle()
        assertNull(screen.viewModel.hmsStudentStats().value)
    }

    @Test
    fun zeroLagStudentSeesTutorUntilTheSessionEnds() {
        // Camera, mic and a screen share are all published before the student joins, so each is on
        // the screen from the start.
        val tutor = Peer("1_t", "Tutor", TUTOR).apply { produce("video"); produce("audio"); produce("video", share = true) }
        start("student", zeroLag = true)
        reported("video on local=false")
        reported("share on")
        reported("audio track=")
        val screen = controller.get().requireViewById<TextView>(R.id.live_session_state)
        assertTrue(LiveSessionHost.waitFor { screen.text.startsWith("joined") && screen.text.contains("Tutor") })
        tutor.request("endSession")
        reported("session MeetingLeft")
    }

    @Test
    fun muteUnmuteSkipsUnchangedStateAndSwitchesCamera() {
        val student = Peer("8_s", "Other", STUDENT, "RECV_ONLY")
        // facing = 1 starts the tutor on the back camera, which is then found as selected device
        // 0.
        start("tutor", facing = 1)
        student.receives("newConsumer", "\"kind\":\"audio\"")
        // The repeated video mute must send nothing: muting video and mic gives exactly 2 closed
        // consumers, and the count is checked again after settle.
        rtc.setAudioVideoMute(isVideo = true, isMute = true)
        rtc.setAudioVideoMute(isVideo = true, isMute = true)
        rtc.setAudioVideoMute(isVideo = false, isMute = true)
        assertTrue(LiveSessionHost.waitFor { student.count("consumerClosed") == 2 })
        rtc.setAudioVideoMute(isVideo = true, isMute = false)
        // Unmuting video produces again, so the peer sees a second video consumer.
        assertTrue(LiveSessionHost.waitFor { student.count("newConsumer", "\"kind\":\"video\"") == 2 })
        settle()
        assertEquals(2, student.count("consumerClosed"))
        assertTrue(rtc.isBackCamera())
        assertEquals("0", RtcKit.getSelectedCamera()?.deviceId)
        // Each switch flips between device 1 on the front and device 0 on the back.
        rtc.onSwitchCamera()
        assertTrue(LiveSessionHost.waitFor { RtcKit.getSelectedCamera()?.deviceId == "1" } && rtc.isFrontCamera())
        rtc.onSwitchCamera()
        assertTrue(LiveSessionHost.waitFor { RtcKit.getSelectedCamera()?.deviceId == "0" } && rtc.isBackCamera())
    }

    @Test
    fun handRaiseRequestWithdrawAcceptReject() {
        // The tutor peer subscribes to RAISE_HAND to see requests; the student starts signaling
        // only, as its newPeer event shows.
        val tutor = Peer("1_t", "Tutor", TUTOR, "SEND_AND_RECV", "RAISE_HAND")
        start("student")
        tutor.receives("newPeer", "SIGNALLING_ONLY")
        val me = UserBaseModel().apply { id = 7; name = "Stu" }
        rtc.handleHandRaiseRequest(false, HandRaiseStatus.HR_REQ, me)
        // The trailing quote matches the request but not HR_REQ_WITHDRAW or HR_REQ_REJ.
        tutor.receives("pubsubMessage", "HR_REQ\"")
        assertEquals(HandRaiseStatus.HR_REQ, rtc.getCurrentStudentPeerMetaData()?.handleHandRaiseStatus)
        rtc.handleHandRaiseRequest(false, HandRaiseStatus.HR_REQ_WITHDRAW, me)
        reported("hand raise withdrawn true")
        assertNull(rtc.getCurrentStudentPeerMetaData())
        val self = RoomParticipants("Stu", "7", "7_s", 7, 0, null)
        // Accepting switches the student to SEND_AND_RECV, produces its mic and publishes HR_ACC.
        rtc.onHandRaiseAccepted(self, false) {}
        tutor.receives("peerModeChanged", "SEND_AND_RECV")
        tutor.receives("newConsumer", "7_s", "\"kind\":\"audio\"")
        tutor.receives("pubsubMessage", "HR_ACC")
        // Muting closes the mic consumer; a StudentMic broadcast with mic true brings a second
        // one, and muting again makes 2 closed.
        rtc.setAudioVideoMute(isVideo = false, isMute = true)
        tutor.receives("consumerClosed", "7_s")
        rtc.sendMessage(BROADCAST_MESSAGE, """{"action":"StudentMic","mic":true}""", "NewMessage")
        assertTrue(LiveSessionHost.waitFor { tutor.count("newConsumer", "7_s", "\"kind\":\"audio\"") == 2 })
        rtc.setAudioVideoMute(isVideo = false, isMute = true)
        assertTrue(LiveSessionHost.waitFor { tutor.count("consumerClosed", "7_s") == 2 })
        // Rejecting returns the student to signaling only and publishes HR_REQ_REJ.
        rtc.onHandRaiseRejected(self, false, me) {}
        tutor.receives("peerModeChanged", "SIGNALLING_ONLY")
        tutor.receives("pubsubMessage", "HR_REQ_REJ")
    }

    @Test
    fun remoteAcceptThenTutorLeavingWithdrawsTheHandRaise() {
        val tutor = Peer("1_t", "Tutor", TUTOR)
        // A second peer with tutor metadata stays in the room, yet the accepted hand raise is
        // still withdrawn when 1_t leaves.
        Peer("popout_1", "Panel", TUTOR)
        start("student")
        // The accept comes from the tutor over pubsub, not from a local call, and must still
        // switch the student to SEND_AND_RECV.
        tutor.publish("RAISE_HAND", """{"action":"HandraiseAction","handraiseStatus":"HR_ACC","user":{"userId":"7"}}""")
        assertTrue(LiveSessionHost.waitFor { rtc.getCurrentStudentPeerMetaData()?.handleHandRaiseStatus == HandRaiseStatus.HR_ACC })
        tutor.receives("peerModeChanged", "SEND_AND_RECV")
        Peer("8_s", "Other", STUDENT)
        reported("PEER_JOINED Other")
        assertEquals(HandRaiseStatus.HR_ACC, rtc.getCurrentStudentPeerMetaData()?.handleHandRaiseStatus)
        tutor.request("leave")
        reported("hand raise withdrawn true")
        assertTrue(LiveSessionHost.waitFor { rtc.getCurrentStudentPeerMetaData() == null })
    }

    @Test
    fun messagesGoToTheirTopicsAndOwnMessagesAreSkipped() {
        val tutor = Peer("1_t", "Tutor", TUTOR, "SEND_AND_RECV", "CHAT", "POLL", "GENERAL", "RAISE_HAND")
        // Published before the student joins, so the student's chat false report can only come
        // from the stored message.
        tutor.publish("GENERAL", """{"action":"ChatUpdated","chat":false}""", persist = true)
        // This student subscribes to CHAT only, so it sees public chat but must never see the
        // private message to the tutor.
        val other = Peer("8_s", "Other", STUDENT, "SIGNALLING_ONLY", "CHAT")
        start("student")
        reported("\"chat\":false")
        rtc.sendMessage(BROADCAST_MESSAGE, chat("hi all", false), "NewMessage")
        rtc.sendMessage(BROADCAST_MESSAGE, chat("to tutor", true), "NewMessage")
        // The poll submission goes to the POLL topic, while both chats go to CHAT.
        rtc.sendMessage(RtcMessageSender.MethodType.GROUP_MESSAGE, """{"action":"PollSubmitted","submitPollData":{"pollId":"p1"}}""", "NewMessage")
        tutor.receives("\"topic\":\"CHAT\"", "hi all")
        other.receives("hi all")
        tutor.receives("\"topic\":\"CHAT\"", "to tutor")
        tutor.receives("\"topic\":\"POLL\"", "p1")
        reported("chat hi all")
        tutor.publish("CHAT", chat("from tutor", false, "1"))
        reported("\"userRole\":\"tutor\"")
        // StudentMic with mic true must publish mic false on GENERAL and HANDRAISE_UNMUTED on
        // RAISE_HAND and report StudentMicUpdated(isMuted=false), but never report the raw
        // StudentMic message.
        rtc.sendMessage(BROADCAST_MESSAGE, """{"action":"StudentMic","mic":true}""", "NewMessage")
        tutor.receives("\"topic\":\"GENERAL\"", "\"mic\":false")
        tutor.receives("\"topic\":\"RAISE_HAND\"", "HANDRAISE_UNMUTED")
        reported("StudentMicUpdated(isMuted=false)")
        settle()
        assertEquals(0, other.count("to tutor"))
        assertFalse(controller.get().viewModel.reports.any { it.contains("StudentMic\"") })
    }

    @Test
    fun tutorClassSettingsReachStudentsAndTutor() {
        val student = Peer("8_s", "Other", STUDENT, "SIGNALLING_ONLY", "GENERAL")
        start("tutor")
        // One call must publish seven setting messages to the student and report each setting
        // locally.
        rtc.pushDefaultValuesToRTCStore(HMSMetaDataValues(PinnedChatData("see notes", "0"), false, arrayListOf("9"), true, false, true, true), true, true)
        for (action in listOf("PinMsgUpdated", "PrivateChatUpdated", "UserBlocked", "MicUpdated", "CamUpdated", "ChatUpdated", "HandraiseUpdated")) {
            student.receives("pubsubMessage", action)
        }
        listOf("pinned see notes", "private chat setting true", "blocked [9]", "mic setting true", "cam setting false",
            "chat setting true", "hand raise setting true", "message {\"blocked\":[\"9\"]").forEach { reported(it) }
        // A mic update with isTutor false must publish nothing more, so the count stays at 7.
        rtc.updateMicStatusToRTCStore(false, isTutor = false)
        settle()
        assertEquals(7, student.count("pubsubMessage"))
    }

    @Test
    fun peersJoinAndLeaveWithNameUserIdAndRole() {
        // The student joins first, so both peers arrive as joins with user id and role taken from
        // their metadata; Panel has no isTutor field and is still reported as tutor.
        start("student")
        val tutor = Peer("1_t", "Tutor", TUTOR)
        Peer("popout_1", "Panel", """{"roleName":"tutor","customerUserId":"1"}""")
        reported("PEER_JOINED Tutor user=1 role=tutor")
        reported("PEER_JOINED Panel user=1 role=tutor")
        // After Tutor leaves, the participant store holds only Panel.
        tutor.request("leave")
        reported("PEER_LEFT Tutor user=1 role=tutor")
        assertEquals(listOf("Panel"), RtcSessionStore.getInstance().getAllParticipants().map { it.getName() })
    }

    @Test
    fun connectionStatesAndCameraErrorForAStudent() {
        val tutor = Peer("1_t", "Tutor", TUTOR)
        start("student")
        // The room listeners are called directly, so each connection state is injected without the
        // server.
        SdkContext.getRoomListeners().forEach { it.onRoomStateChanged(ConnectionState.RECONNECTING) }
        settle()
        // A chat published while reconnecting must not be reported once the connection is back.
        tutor.publish("CHAT", chat("while away", false, "1"))
        settle()
        SdkContext.getRoomListeners().forEach { it.onRoomStateChanged(ConnectionState.CONNECTED) }
        reported("reconnected")
        assertFalse(controller.get().viewModel.reports.any { it.contains("while away") })
        SdkContext.getRoomListeners().forEach { it.onError(ConfigUtil.error(3002)) }
        logged("Camera access error for student")
        SdkContext.getRoomListeners().forEach { it.onRoomStateChanged(ConnectionState.FAILED) }
        reported("session MeetingLeft")
        assertFalse(rtc.isMeetingActive())
    }

    @Test
    fun audioDevicePrefersBluetoothThenWiredThenSpeakerOnce() {
        start("tutor")
        logged("changeMic() desiredDevice -> SPEAKER_PHONE")
        val audio = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java))
        val wired = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADSET).build()
        // The true makes the shadow notify registered audio device callbacks, so the change is
        // seen without polling.
        audio.addOutputDevice(wired, true)
        logged("changeMic() desiredDevice -> WIRED_HEADSET")
        // Bluetooth wins over the wired headset that is still attached.
        audio.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build(), true)
        logged("changeMic() desiredDevice -> BLUETOOTH")
        // With Bluetooth still present, losing the wired headset must not request Bluetooth again.
        audio.removeOutputDevice(wired, true)
        logged("Already requested BLUETOOTH")
    }
}
