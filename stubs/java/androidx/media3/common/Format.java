// Stand-in for androidx.media3.common.Format (media3 is not served here): the video fields the stats read.
package androidx.media3.common;

public final class Format {
    public static final int NO_VALUE = -1;

    public final int width;
    public final int height;
    public final int bitrate;
    public final float frameRate;

    private Format(Builder builder) {
        width = builder.width;
        height = builder.height;
        // bitrate is only the average bitrate here; in media3 it takes the peak bitrate when set,
        // else the average.
        bitrate = builder.averageBitrate;
        frameRate = builder.frameRate;
    }

    public static final class Builder {
        private int width = NO_VALUE;
        private int height = NO_VALUE;
        private int averageBitrate = NO_VALUE;
        private float frameRate = NO_VALUE;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setAverageBitrate(int averageBitrate) {
            this.averageBitrate = averageBitrate;
            return this;
        }

        public Builder setFrameRate(float frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        public Format build() {
            return new Format(this);
        }
    }
}
