/*
 * Drives LiveSessionActivity under Robolectric. It launches the node signaling script on a port it
 * reports, grants camera and microphone permissions, and registers two cameras on the shadow
 * CameraManager. It also builds the launch intent from role, room, participant and camera options,
 * and polls the main looper until a condition holds. prepare writes static SdkContext and RtcKit
 * state, including the signaling URL, so callers run it before start.
 */
package co.classplus.app.ui.antmedia.ui.session.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.os.Looper
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowCameraCharacteristics
import rtc.meeting.RtcKit
import rtc.meeting.SdkContext
import java.io.File
import java.time.Duration

/** The host of the live session screen under Robolectric: the stand-in server, permissions, cameras, the start. */
object LiveSessionHost {

    /** Starts the stand-in signaling server on a free port and returns it with its address. */
    fun startServer(): Pair<Process, String> {
        // Takes the first path that exists and throws NoSuchElementException if neither does.
        val script = listOf("stubs/server/server.js", "../stubs/server/server.js").map(::File).first { it.exists() }
        val builder = ProcessBuilder("node", script.absolutePath).redirectErrorStream(true)
        builder.environment()["SIGNALING_PORT"] = "0"
        val server = builder.start()
        val line = server.inputStream.bufferedReader().readLine()
        return server to "http://127.0.0.1:" + line.removePrefix("listening ").trim()
    }

    /** Grants camera and microphone and gives the device a back ("0") and a front ("1") camera, none selected yet. */
    fun prepare(signalingUrl: String) {
        // Clears the static handler so state from an earlier run does not carry over.
        SdkContext.mainHandler = null
        RtcKit.selectedCamera = null
        SdkContext.signalingUrl = signalingUrl
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val cameras = shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager)
        for ((id, facing) in listOf("0" to CameraMetadata.LENS_FACING_BACK, "1" to CameraMetadata.LENS_FACING_FRONT)) {
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, characteristics)
        }
    }

    /**
     * The token extra is derived from the participant, so "7" gets "token-7".
     */
    fun start(role: String, room: String, participantId: String, name: String, zeroLag: Boolean = false, facing: Int = 0):
        ActivityController<LiveSessionActivity> {
        val intent = Intent(RuntimeEnvironment.getApplication(), LiveSessionActivity::class.java)
            .putExtra(LiveSessionActivity.EXTRA_TOKEN, "token-$participantId")
            .putExtra(LiveSessionActivity.EXTRA_ROOM, room)
            .putExtra(LiveSessionActivity.EXTRA_PARTICIPANT_ID, participantId)
            .putExtra(LiveSessionActivity.EXTRA_NAME, name)
            .putExtra(LiveSessionActivity.EXTRA_ROLE, role)
            .putExtra(LiveSessionActivity.EXTRA_ZERO_LAG, zeroLag)
            .putExtra(LiveSessionActivity.EXTRA_CAMERA_FACING, facing)
        // setup() takes the activity through create, start and resume before returning.
        return Robolectric.buildActivity(LiveSessionActivity::class.java, intent).setup()
    }

    /** Runs the main looper until done() holds or the time is up; returns done(). */
    fun waitFor(millis: Long = 8000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) {
            // idleFor also advances the looper clock by 20 ms, so delayed tasks fall due. The real
            // sleep gives background threads such as the socket time to deliver.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return done()
    }
}
