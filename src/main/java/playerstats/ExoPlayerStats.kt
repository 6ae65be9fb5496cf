package playerstats

/** Bitrate in Kbps. */
data class VideoFormat(val width: Int, val height: Int, val bitrate: Float)

/** Link bandwidth in Kbps. */
data class Bandwidth(val download: Int, val upload: Int)

enum class StreamQuality(val value: String) {
    GOOD("good"),
    FAIR("fair"),
    POOR("poor")
}

/** One reading of the player; rtt (milliseconds) is null until the stream's host has answered. */
data class ExoPlayerStats(
    val videoFormat: VideoFormat?,
    val fps: Float,
    val droppedFrames: Int,
    val receivedFrames: Int,
    val bandwidth: Bandwidth,
    val rtt: Long?,
    val quality: StreamQuality
)
