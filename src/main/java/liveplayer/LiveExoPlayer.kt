package liveplayer

import androidx.media3.exoplayer.ExoPlayer

/** Holds the session's HLS player once the host has built it. */
class LiveExoPlayer {

    private var player: ExoPlayer? = null

    fun setPlayer(player: ExoPlayer?) {
        this.player = player
    }

    fun isPlayerInitialized(): Boolean = player != null

    fun getPlayer(): ExoPlayer? = player
}
