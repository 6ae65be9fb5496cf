// Stand-in for androidx.media3.exoplayer.ExoPlayer (media3 is not served here): the player is the host part, so only
// the members that the project calls are declared; a host supplies the player.
package androidx.media3.exoplayer;

import androidx.annotation.Nullable;
import androidx.media3.common.Format;
import androidx.media3.common.Player;

public interface ExoPlayer extends Player {
    @Nullable
    Format getVideoFormat();

    @Nullable
    DecoderCounters getVideoDecoderCounters();
}
