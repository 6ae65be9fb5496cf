/*
 * Tests VideoRenderer, which shows a WebRTC VideoTrack on a SurfaceViewRenderer and reports frames
 * through RendererEvents. Frames are pushed straight into a VideoSource's capturer observer, and
 * settle waits for render work and the main looper. The Events recorder counts first frames and
 * logs resolutions, so the tests can see which track is drawn and when the renderer is released.
 */
package rtc.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

@RunWith(RobolectricTestRunner.class)
public class VideoRendererTest {

    /**
     * Counts onFirstFrameRendered calls and records each reported resolution as WxH.
     */
    static class Events implements RendererCommon.RendererEvents {
        int firstFrames;
        final List<String> sizes = new ArrayList<>();

        @Override
        public void onFirstFrameRendered() {
            firstFrames++;
        }

        @Override
        public void onFrameResolutionChanged(int width, int height, int rotation) {
            sizes.add(width + "x" + height);
        }
    }

    private final PeerConnectionFactory factory = PeerConnectionFactory.builder().createPeerConnectionFactory();

    /**
     * Waits for an empty task on renderExecutor to finish and then drains the main looper; the
     * tests rely on this to let setTrack and clearTrack take effect before frames are sent.
     */
    private static void settle() throws Exception {
        VideoRenderer.renderExecutor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Delivers a frame as if captured, so it reaches whatever sinks the source's tracks have.
     */
    private static void frame(VideoSource source, int width, int height) {
        source.getCapturerObserver().onFrameCaptured(new VideoFrame(width, height, 0));
    }

    @Test
    public void setTrackRendersTheTrackSwapsSinksAndClearTrackReleases() throws Exception {
        VideoRenderer renderer = new VideoRenderer(new SurfaceViewRenderer(RuntimeEnvironment.getApplication()));
        VideoSource first = factory.createVideoSource(false);
        VideoSource second = factory.createVideoSource(false);
        VideoTrack firstTrack = factory.createVideoTrack("first", first);
        VideoTrack secondTrack = factory.createVideoTrack("second", second);
        Events events = new Events();

        renderer.setTrack(firstTrack, events);
        settle();
        frame(first, 640, 480);
        assertEquals(1, events.firstFrames);

        // The renderer is initialised once (a second init would throw); the old track loses the sink.
        renderer.setTrack(secondTrack, events);
        settle();
        // The 320x240 frame goes to the detached first track and is not recorded, while the second
        // track's first frame counts again and adds 1280x720.
        frame(first, 320, 240);
        frame(second, 1280, 720);
        assertEquals(2, events.firstFrames);
        assertEquals(List.of("640x480", "1280x720"), events.sizes);
        assertSame(secondTrack, renderer.videoTrack);

        // With events set, clearTrack releases the renderer, and later frames are not reported.
        renderer.clearTrack();
        settle();
        assertNull(renderer.videoTrack);
        assertFalse(renderer.rendererInitialized);
        frame(second, 640, 360);
        assertEquals(2, events.firstFrames);
    }

    @Test
    public void clearTrackWithoutEventsKeepsTheRendererInitialised() throws Exception {
        VideoRenderer renderer = new VideoRenderer(new SurfaceViewRenderer(RuntimeEnvironment.getApplication()));
        VideoSource source = factory.createVideoSource(false);
        // Without events, clearTrack detaches the track but leaves the renderer initialised.
        renderer.setTrack(factory.createVideoTrack("video", source), null);
        renderer.clearTrack();
        settle();
        assertNull(renderer.videoTrack);
        assertTrue(renderer.rendererInitialized);
    }
}
