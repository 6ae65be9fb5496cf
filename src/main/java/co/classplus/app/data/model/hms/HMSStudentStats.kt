package co.classplus.app.data.model.hms

/** What the stats dialog shows, as text; a null field is a row with no value. */
data class HMSStudentStats(
    val video_width: String? = null,
    val video_height: String? = null,
    val frame_rate: String? = null,
    val dropped_frames: String? = null,
    val bitrate: String? = null,
    val bitrateV: String? = null,
    val bitrateA: String? = null,
    val packetsLost: String? = null,
    val packetsLostV: String? = null,
    val packetsLostA: String? = null,
    val jitterV: String? = null,
    val jitterA: String? = null
)
