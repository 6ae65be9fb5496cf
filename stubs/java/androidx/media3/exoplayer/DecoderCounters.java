// Stand-in for androidx.media3.exoplayer.DecoderCounters (media3 is not served here): the frame counts the stats read.
package androidx.media3.exoplayer;

public final class DecoderCounters {
    public int renderedOutputBufferCount;
    public int skippedOutputBufferCount;
    public int droppedBufferCount;
}
