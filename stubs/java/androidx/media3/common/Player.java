// Stand-in for androidx.media3.common.Player (media3 is not served here): the HLS player is the host part, so only
// the members that the project calls are declared; a host supplies the player.
package androidx.media3.common;

import androidx.annotation.Nullable;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    int getPlaybackState();

    @Nullable
    MediaItem getCurrentMediaItem();
}
