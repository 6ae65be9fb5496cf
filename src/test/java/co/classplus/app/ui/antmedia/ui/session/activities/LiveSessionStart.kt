package co.classplus.app.ui.antmedia.ui.session.activities

import android.widget.TextView
import co.classplus.app.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import rtc.meeting.RtcKit

/**
 * The app's start, not a test (the normal suite leaves it out): runs the live session screen under Robolectric against
 * a running stand-in server, as -Drole=tutor|student in -Droom, for -Dseconds, and prints what the screen shows and
 * what the session reported. -Drtc.signaling.url gives the server; -Did, -Dname, -DzeroLag, -Dfacing are optional, and
 * -Dswitches=N switches the camera N times once the meeting is active, printing the camera in use after each.
 */
@RunWith(RobolectricTestRunner::class)
class LiveSessionStart {
    @Test
    fun run() {
        if (System.getProperty("verbose") != null) ShadowLog.stream = System.out
        val role = System.getProperty("role", "tutor")
        val id = System.getProperty("id", if (role == "tutor") "1_tutor" else "2_student")
        LiveSessionHost.prepare(System.getProperty("rtc.signaling.url", "http://127.0.0.1:3000"))
        val controller = LiveSessionHost.start(
            role, System.getProperty("room", "r1"), id, System.getProperty("name", role),
            System.getProperty("zeroLag", "false").toBoolean(), System.getProperty("facing", "0").toInt()
        )
        val activity = controller.get()
        val screen = activity.requireViewById<TextView>(R.id.live_session_state)
        val rtc = activity.rtcManager
        repeat(System.getProperty("switches", "0").toInt()) {
            LiveSessionHost.waitFor { rtc.isMeetingActive() }
            val before = RtcKit.getSelectedCamera()
            rtc.onSwitchCamera()
            LiveSessionHost.waitFor { RtcKit.getSelectedCamera() != before }
            println("camera: ${RtcKit.getSelectedCamera()?.label} · front ${rtc.isFrontCamera()} · back ${rtc.isBackCamera()}")
        }
        var shown = 0
        var last = ""
        val seconds = System.getProperty("seconds", "20").toLong()
        val end = System.currentTimeMillis() + 1000 * seconds
        LiveSessionHost.waitFor(1000 * seconds + 1000) {
            activity.viewModel.reports.drop(shown).forEach { println("session: $it") }
            shown = activity.viewModel.reports.size
            if (screen.text.toString() != last) println("screen: ${screen.text}".also { last = screen.text.toString() })
            System.currentTimeMillis() > end
        }
        controller.pause().stop().destroy()
        LiveSessionHost.waitFor(1500) { false }
        activity.viewModel.reports.drop(shown).forEach { println("session: $it") }
        println("after leaving: state ${activity.viewModel.sessionState.value} · meeting active: ${activity.rtcManager.isMeetingActive()}")
    }
}
