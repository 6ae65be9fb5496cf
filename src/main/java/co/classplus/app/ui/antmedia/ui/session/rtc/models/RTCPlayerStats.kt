package co.classplus.app.ui.antmedia.ui.session.rtc.models

/** Link bandwidth in Kbps. */
data class RTCBandwidth(val download: Int, val upload: Int)

/** Bitrate in Kbps. */
data class RTCVideoInfo(val width: Int, val height: Int, val fps: Int, val bitrate: Float)

data class RTCFrameInfo(val dropped: Int, val received: Int)

/** Round-trip time in milliseconds. */
data class RTCPlayerStats(
    val bandwidth: RTCBandwidth,
    val videoInfo: RTCVideoInfo,
    val frameInfo: RTCFrameInfo,
    val quality: String,
    val rtt: Long
)
