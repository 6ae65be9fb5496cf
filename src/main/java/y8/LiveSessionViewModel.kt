package y8

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import co.classplus.app.data.model.hms.HMSStudentStats
import co.classplus.app.ui.antmedia.ui.session.rtc.models.RTCPlayerStats
import kotlin.math.roundToInt

class LiveSessionViewModel : ViewModel() {

    private val hmsStudentStats = MutableLiveData<HMSStudentStats?>()
    private val closeEvent = MutableLiveData<Boolean>()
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

    fun onPlayerStatsUpdated(rtcPlayerStats: RTCPlayerStats) {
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
