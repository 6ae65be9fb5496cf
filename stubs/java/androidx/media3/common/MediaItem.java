// Stand-in for androidx.media3.common.MediaItem (media3 is not served here): the item's uri only.
package androidx.media3.common;

import android.net.Uri;
import androidx.annotation.Nullable;

/**
 * Unlike media3's MediaItem, this one has no mediaId or mediaMetadata, and its LocalConfiguration
 * has no mimeType or other fields besides the uri.
 */
public final class MediaItem {
    public static final class LocalConfiguration {
        public final Uri uri;

        private LocalConfiguration(Uri uri) {
            this.uri = uri;
        }
    }

    @Nullable public final LocalConfiguration localConfiguration;

    private MediaItem(@Nullable LocalConfiguration localConfiguration) {
        this.localConfiguration = localConfiguration;
    }

    public static MediaItem fromUri(String uri) {
        return new MediaItem(new LocalConfiguration(Uri.parse(uri)));
    }
}
